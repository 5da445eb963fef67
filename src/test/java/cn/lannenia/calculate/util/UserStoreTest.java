/*
 * Checks two stores that outlive their objects: DBHelper's key-value cache and the login that
 * UserManager saves. Resetting UserManager's static instance forces getInstance to build a new
 * object, which must read back everything the old one saved.
 */
package cn.lannenia.calculate.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.model.entity.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppState.fresh();
    }

    @Test
    public void theCacheKeepsTheLastValueOfAKey() {
        // A missing key reads as an empty string, not null. A second insert for the same key
        // replaces the first, another key leaves it alone, and quotes and an apostrophe survive
        // storage.
        assertEquals("", DBHelper.getCacheDataByKey("home_page_bean_key"));
        DBHelper.insertCacheData("home_page_bean_key", "{\"a\":1}");
        DBHelper.insertCacheData("home_page_bean_key", "it's \"quoted\"");
        DBHelper.insertCacheData("location", "x");
        assertEquals("it's \"quoted\"", DBHelper.getCacheDataByKey("home_page_bean_key"));
    }

    @Test
    public void aSavedLoginIsReadByANewInstanceAndCleared() {
        UserManager user = UserManager.getInstance(context);
        user.setUid(42);
        user.setAcctk("token-42");
        user.setPhone("13800000000");
        user.setBirthday("1990-05-06");

        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        UserManager again = UserManager.getInstance(context);
        assertEquals(42, again.getUid());
        assertEquals("token-42", again.getToken());
        assertEquals("13800000000", again.getPhone());
        assertEquals("1990-05-06", again.getBirthday());

        // clearUser resets the uid to 0 and the token to an empty string.
        again.clearUser();
        assertEquals(0, again.getUid());
        assertEquals("", again.getToken());
    }
}
