/*
 * Runs the app's HTTP paths against the local test server. A location fix given to LocationHelper
 * is looked up and its result cached as JSON under the key "location" through DBHelper. A master
 * detail request for an unknown id ends in onError with the server's code and message, not in
 * onSuccess. Each test gets a fresh server that is stopped afterwards.
 */
package cn.lannenia.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.master.detail.MasterDetailApi;
import cn.lannenia.calculate.model.bean.master.MasterDetailBean;
import cn.lannenia.calculate.model.entity.DBHelper;
import cn.lannenia.calculate.util.LocationHelper;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.network.exception.ApiException;

import com.amap.api.location.AMapLocation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpStackTest {

    private ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aLocationFixIsLookedUpAndTheCityCached() throws Exception {
        AMapLocation fix = new AMapLocation("gps");
        // An error code of 0 marks the fix as usable; otherwise the helper would not look it up.
        fix.setErrorCode(0);
        fix.setCity("上海市");
        fix.setDistrict("黄浦区");
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setAddress("南京东路");

        LocationHelper.getInstance(context).onLocationChanged(fix);
        // The lookup and caching finish later than onLocationChanged returns, so the test polls
        // until the cache entry is non-empty.
        TestServer.waitFor(() -> !DBHelper.getCacheDataByKey("location").isEmpty());

        JSONObject cached = new JSONObject(DBHelper.getCacheDataByKey("location"));
        // city1 and cityKey1 come from the fix's city. city2 is the short name "上海" with its own
        // key from the lookup. lat is stored as the string "31.23", and the address is stored as
        // given.
        assertEquals("上海市", cached.getString("city1"));
        assertEquals("310000", cached.getString("cityKey1"));
        assertEquals("上海", cached.getString("city2"));
        assertEquals("101020100", cached.getString("cityKey2"));
        assertEquals("31.23", cached.getString("lat"));
        assertEquals("南京东路", cached.getString("address"));
    }

    @Test
    public void anotherStatusReachesTheCallbackAsApiException() throws Exception {
        // One-element arrays let the anonymous callback store results from its own thread while
        // the locals stay final.
        final MasterDetailBean[] detail = new MasterDetailBean[1];
        final ApiException[] error = new ApiException[1];
        // Id 999 is unknown to the server, which answers with a non-success status.
        new MasterDetailApi(context).fetchDetail(context, 999, new ResponseCallback<MasterDetailBean>() {
            @Override
            public void onSuccess(MasterDetailBean bean) {
                detail[0] = bean;
            }

            @Override
            public void onError(ApiException e) {
                error[0] = e;
            }
        });
        // Waits for either outcome, so a wrong success ends the wait too and then fails
        // assertNull.
        TestServer.waitFor(() -> error[0] != null || detail[0] != null);

        assertNull(detail[0]);
        // The server's status 2111 and its message pass through to the ApiException unchanged.
        assertEquals(2111, error[0].getCode());
        assertEquals("该大师不存在或已下线", error[0].getMessage());
    }
}
