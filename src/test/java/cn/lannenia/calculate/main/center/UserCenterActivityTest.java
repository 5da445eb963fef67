/*
 * Tests UserCenterActivity end to end against a test API server. setUp resets state, starts the
 * server and signs in a phone user; the tests reuse that login answer to change the profile on the
 * server with Backstage.updateProfile. Each test opens the screen, waits until UserManager holds
 * the server's phone, drives dialogs and child activities, then checks the screen, UserManager and
 * the server's profile. The avatar tests chain the real picture picker, a scripted crop step and
 * the upload. The WeChat test replays the SDK's answer path, and the logout test checks the
 * session, the IM status and the server-side token. tearDown stops the server and closes the media
 * provider if a test installed one.
 */
package cn.lannenia.calculate.main.center;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.util.SpHelper;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.calculate.view.wheel.WheelView;
import cn.lannenia.calculate.wxapi.WXEntryActivity;
import cn.lannenia.common.network.exception.ApiException;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    /**
     * The answer from AppState.signedIn, needed to update the server profile as this user.
     */
    private JsonObject login;
    private UserManager user;
    /**
     * Set only by the avatar tests; null otherwise, which tearDown checks before shutting it down.
     */
    private MediaStoreStandIn media;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        server = TestServer.start();
        login = AppState.signedIn(server, "13800001111");
        user = UserManager.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
        if (media != null) {
            media.shutdown();
        }
    }

    private UserCenterActivity open(Intent intent) throws Exception {
        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        // The phone stays empty until the profile request returns, so a nonempty phone marks the
        // screen as showing server data.
        TestServer.waitFor(() -> !user.getPhone().isEmpty());
        return activity;
    }

    private UserCenterActivity open() throws Exception {
        return open(new Intent(app, UserCenterActivity.class));
    }

    private String text(UserCenterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(UserCenterActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so that dialogs or activity starts posted by the click exist before the caller
        // reads ShadowDialog or the started intents.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCachedProfileIsShownThenTheServers() throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("birth", "1990-05-06");
        fields.put("is_normal", 0);
        fields.put("birth_time", "0700");
        fields.put("sex", 0);
        // Puts a lunar birth (is_normal 0) of 1990-05-06 at 0700 and sex 0 on the server, and a
        // different nickname in the local cache, so the two sources can be told apart.
        Backstage.updateProfile(server, login, fields);
        user.setNickName("缓存昵称");

        // Only create runs, so the first asserts see the cached values before the server answers.
        // Waiting for the phone number then marks that the answer has arrived.
        ActivityController<UserCenterActivity> controller =
                Robolectric.buildActivity(UserCenterActivity.class, new Intent(app, UserCenterActivity.class)).create();
        UserCenterActivity activity = controller.get();
        assertEquals("缓存昵称", text(activity, R.id.tv_nickName));
        assertEquals("去绑定", text(activity, R.id.tv_bind_phone_state));

        TestServer.waitFor(() -> text(activity, R.id.tv_bind_phone_state).equals("13800001111"));
        assertEquals("用户1111", text(activity, R.id.tv_nickName));
        // Worked example: sex 0 shows 女, is_normal 0 shows 农历, and birth 1990-05-06 with
        // birth_time 0700 renders as 1990年五月初六 07时.
        assertEquals("女", text(activity, R.id.tv_sex));
        assertEquals("农历", text(activity, R.id.tv_normal));
        assertEquals("1990年五月初六 07时", text(activity, R.id.tv_birthday));
        assertEquals("未绑定", text(activity, R.id.tv_bind_weixin_state));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_account).getVisibility());
    }

    /**
     * Fills the latest dialog's text field and presses its confirm button. The dialog stays the
     * latest recorded even after it is dismissed.
     */
    private void confirmName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content1)).setText(name);
        dialog.findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNewNicknameIsSavedAndShownAnUnchangedOneJustClosesTheDialog() throws Exception {
        UserCenterActivity activity = open();
        click(activity, R.id.ll_nickName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("用户1111", ((EditText) dialog.findViewById(R.id.et_content1)).getText().toString());
        // Confirming the unchanged name only closes the dialog. The new name below updates the
        // label at once and reaches the server later.
        confirmName("用户1111");
        assertFalse(dialog.isShowing());

        click(activity, R.id.ll_nickName);
        confirmName("小明");
        assertFalse(dialog.isShowing());
        assertEquals("小明", text(activity, R.id.tv_nickName));
        TestServer.waitFor(() -> Backstage.profile(app).getString("nick_name").equals("小明"));
    }

    @Test
    public void aRealNameTooLongOrEmptyIsRefusedInTheOpenDialog() throws Exception {
        UserCenterActivity activity = open();
        click(activity, R.id.ll_real_name);
        Dialog dialog = ShadowDialog.getLatestDialog();

        confirmName("欧阳司马长风大");   // 14 GBK bytes
        // In GBK each of these characters takes 2 bytes against a 12-byte limit. Seven characters
        // make 14 and are refused with the dialog left open; six make 12 and pass.
        assertEquals("姓名不能超过6个汉字或12个字符", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        confirmName("");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Neither refused value reached the server, so real_name there is still empty.
        assertEquals("", Backstage.profile(app).getString("real_name"));

        confirmName("欧阳司马长风");     // 12 GBK bytes
        assertFalse(dialog.isShowing());
        assertEquals("欧阳司马长风", text(activity, R.id.tv_real_name));
        TestServer.waitFor(() -> Backstage.profile(app).getString("real_name").equals("欧阳司马长风"));
    }

    @Test
    public void sexIsPickedFromTheListAndSaved() throws Exception {
        UserCenterActivity activity = open();
        click(activity, R.id.ll_sex);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Picking row 1 must show 女 and store sex 0, so the row index and the stored value differ.
        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper();

        assertEquals("女", text(activity, R.id.tv_sex));
        TestServer.waitFor(() -> Backstage.profile(app).getInt("sex") == 0);
    }

    @Test
    public void aLunarBirthdayWithItsHourIsSavedAndShown() throws Exception {
        UserCenterActivity activity = open();
        click(activity, R.id.ll_birthday);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Switches to lunar before setting the wheels, which take zero-based indexes. Year index
        // 88 from 1900 gives 1988, month 1 gives the second month, day 14 gives the 15th, and hour
        // index 24 gives 23时.
        dialog.findViewById(R.id.tv_nongli).performClick();
        ((WheelView) dialog.findViewById(R.id.wheel_year)).setCurrentItem(1988 - 1900);
        ((WheelView) dialog.findViewById(R.id.wheel_month)).setCurrentItem(1);
        ((WheelView) dialog.findViewById(R.id.wheel_day)).setCurrentItem(14);
        ((WheelView) dialog.findViewById(R.id.wheel_hour)).setCurrentItem(24);
        dialog.findViewById(R.id.btn_date_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("农历", text(activity, R.id.tv_normal));
        assertEquals("1988年二月十五 23时", text(activity, R.id.tv_birthday));
        // Saved as birth 1988-02-15, with is_normal 0 and birth_time 2300.
        TestServer.waitFor(() -> Backstage.profile(app).getString("birth").equals("1988-02-15"));
        JSONObject saved = Backstage.profile(app);
        assertEquals(0, saved.getInt("is_normal"));
        assertEquals("2300", saved.getString("birth_time"));
    }

    @Test
    public void openedFromACompleteInfoCardItHidesTheAccountRows() throws Exception {
        // The isFromCompleteInfo extra must hide both the account rows and the logout button.
        UserCenterActivity activity = open(new Intent(app, UserCenterActivity.class).putExtra("isFromCompleteInfo", true));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_account).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_logout).getVisibility());
    }

    /** Picks the picture in the real picker the screen starts and hands its result back. */
    private void pickAvatar(UserCenterActivity activity) throws Exception {
        // The avatar row starts the picker for a result. The test builds that picker from the same
        // intent, selects grid position 1 of its two cells, confirms, and feeds the picker's
        // result code and intent back into the centre.
        click(activity, R.id.ll_touxiang);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        SelectLocalPicturesActivity picker =
                Robolectric.buildActivity(SelectLocalPicturesActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridView1);
        TestServer.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 1);
        picker.findViewById(R.id.tv_sure).performClick();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Plays the crop app: writes the cropped picture (size 0: an empty file) where asked. */
    private File crop(UserCenterActivity activity, String picture, int size) throws Exception {
        // The crop request's data path starts with /external. Stripping that prefix and resolving
        // the rest against external storage must give the picked file:
        // /external/DCIM/Camera/me.jpg maps to the storage directory's DCIM/Camera/me.jpg.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture, new File(Environment.getExternalStorageDirectory(),
                crop.intent.getData().getPath().substring("/external".length())).getPath());
        // The output file is the one named by the request's EXTRA_OUTPUT uri. A size above 0
        // writes a real JPEG of size by size; 0 leaves an empty file, which the failure test uses
        // to make the upload fail.
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        if (size > 0) {
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", out);
        } else {
            out.createNewFile();
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return out;
    }

    @Test
    public void aPickedAndCroppedPictureIsUploadedAndBecomesTheAvatar() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = MediaStoreStandIn.install();
        String picture = media.addPicture(
                Environment.getExternalStorageDirectory() + "/DCIM/Camera/me.jpg", "Camera", 0, 100, 80, 60);
        UserCenterActivity activity = open();

        pickAvatar(activity);
        File cropped = crop(activity, picture, 400);
        // Waits for the new avatar address in UserManager, then for the server profile to hold the
        // same address.
        TestServer.waitFor(() -> !user.getAvatar().isEmpty());
        String avatar = user.getAvatar();
        TestServer.waitFor(() -> Backstage.profile(app).getString("avatar").equals(avatar));
        // The address answers the uploaded picture, fetched as the image loader does.
        try (Response fetched = new OkHttpClient().newCall(new Request.Builder().url(avatar).build()).execute()) {
            // Byte equality proves the server serves the 400 by 400 cropped file unchanged, not
            // the 80 by 60 original.
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), fetched.body().bytes());
        }
        assertShowsAvatar(activity, avatar);
    }

    @Test
    public void aFailedUploadIsShownAndTheOldAvatarStays() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = MediaStoreStandIn.install();
        String picture = media.addPicture(
                Environment.getExternalStorageDirectory() + "/DCIM/Camera/me.jpg", "Camera", 0, 100, 80, 60);
        Map<String, Object> fields = new HashMap<>();
        // An avatar address on the test server, set in the profile so the screen shows it before
        // the upload attempt.
        String old = server.getUrl() + "static/avatar/old.png";
        fields.put("avatar", old);
        Backstage.updateProfile(server, login, fields);
        UserCenterActivity activity = open();
        assertShowsAvatar(activity, old);

        pickAvatar(activity);
        // The empty cropped file makes the upload fail. The toast appears, and neither
        // UserManager, the server nor the view changes avatar.
        crop(activity, picture, 0);
        TestServer.waitFor(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(old, user.getAvatar());
        assertEquals(old, Backstage.profile(app).getString("avatar"));
        assertShowsAvatar(activity, old);
    }

    /** The avatar view's picture has loaded from the address. */
    private void assertShowsAvatar(UserCenterActivity activity, String address) throws Exception {
        ImageView shown = (ImageView) activity.findViewById(R.id.img_touxiang);
        // A TransitionDrawable marks a finished load. The view's tag holds the image loader's
        // request, whose model field is the address that was loaded.
        TestServer.waitFor(() -> shown.getDrawable() instanceof TransitionDrawable);
        assertEquals(address, ReflectionHelpers.getField(shown.getTag(), "model"));
    }

    @Test
    public void theWechatAuthAnswerBindsWechatAndShowsItsName() throws Exception {
        // The device has WeChat: its package, signed with WeChat's certificate.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Signs the package with the signature the SDK expects, read from the SDK by reflection,
        // so the SDK treats WeChat as installed and starts it.
        wechat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        UserCenterActivity activity = open();
        click(activity, R.id.layout_bind_weixin);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The SDK's request must target the WeChat package and ask for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));

        // WeChat answers the auth request through the SDK's channel to the app's entry.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // The server issues an auth code tied to the given id and nickname; the response carries
        // it with errCode 0 for success.
        resp.code = server.wxCode("o-wx-1111", "微信小明");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The bundle carries the token key the SDK's channel sends along with the response.
        // Sending with this app as target makes the SDK start the app's WXEntryActivity, asserted
        // next, which the test builds so it handles the answer.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();

        TestServer.waitFor(() -> text(activity, R.id.tv_bind_weixin_state).equals("微信小明"));
        assertEquals("微信小明", Backstage.profile(app).getString("wx_nick_name"));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAfterTheConfirmClearsTheSessionAndOpensTheLogin() throws Exception {
        // Initialises the IM client with a login so that logout's effect on its status is visible.
        // The dialog key is stored as false first, so the later assert shows that logout set it to
        // true.
        NIMClient.init(app, new LoginInfo("user_1", "im-token"), null);
        SpHelper.getInstance(app).put("self_start_dialog_key", false);
        UserCenterActivity activity = open();
        String token = user.getToken();

        click(activity, R.id.btn_logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录吗？", ((TextView) confirm.findViewById(R.id.tv_dialog_message)).getText().toString());
        confirm.findViewById(R.id.btn_dialog_positive).performClick();

        TestServer.waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, user.getUid());
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
        assertEquals(true, SpHelper.getInstance(app).get("self_start_dialog_key", false));
        // Puts the old token back into UserManager so Backstage.profile sends it. The server must
        // refuse it with code 1004, proving logout left the token unusable.
        user.setAcctk(token);
        try {
            Backstage.profile(app);
            fail("the token still works");
        } catch (ApiException e) {
            assertEquals(1004, e.getCode());
        }
    }
}
