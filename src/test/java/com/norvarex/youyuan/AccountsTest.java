/*
 * Robolectric tests that drive the account screens as a user would. They type into fields, click
 * only enabled views, and follow each started activity. The test server comes from AppTest.
 * Effects are checked in the server's records, the chat manager's current user, the stored
 * preferences and the next started activity. Timeout tests point AHC.BASE_URL at a local socket
 * that listens but never answers. Password-leak checks scan access-log entries added after an
 * index taken with logged(), so that index must be read before the requests it should cover.
 */
package com.norvarex.youyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.norvarex.youyuan.activity.AlertPasswordActivity;
import com.norvarex.youyuan.activity.ConflicctActivity;
import com.norvarex.youyuan.activity.ForgetPassword_1_Activity;
import com.norvarex.youyuan.activity.ForgetPassword_2_Activity;
import com.norvarex.youyuan.activity.LoginActivity;
import com.norvarex.youyuan.activity.MainActivity;
import com.norvarex.youyuan.activity.MsgRemindSetActivity;
import com.norvarex.youyuan.activity.RegisFirstActivity;
import com.norvarex.youyuan.activity.RegisThirdActivity;
import com.norvarex.youyuan.activity.SettingActivity;
import com.norvarex.youyuan.activity.SplashActivity;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.database.LiteOrmUtil;
import com.norvarex.youyuan.helper.SharedPreferencesHelper;
import com.norvarex.youyuan.utils.AHC;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

/** The guide, auto-login, login, registration, passwords, settings, logout and the account conflict. */
public class AccountsTest extends AppTest {
    /**
     * Seven digits, the same length as the accounts the registration screen offers. The login test
     * shows that a six-digit account is refused as malformed. PHONE has the eleven digits a valid
     * phone number needs here.
     */
    private static final String ACCOUNT = "1234567";
    private static final String PHONE = "13812345678";

    /**
     * Sets the text directly, which still fires the field's text watchers. It needs neither focus
     * nor an enabled field, unlike click.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks a view as a user can: only while it is enabled. */
    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /**
     * Fails the test on a disabled view instead of clicking it. performClick would run the
     * listener even when the view is disabled, which no user could do.
     */
    private static void click(View view) {
        assertTrue(view.isEnabled());
        view.performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the activity starts another one, then builds that one. */
    private <T extends Activity> T opened(final Activity from, Class<T> type) throws Exception {
        // peekNextStartedActivity leaves the started intent queued, so next can still take it
        // after the wait.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    private void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(lastToast()));
    }

    /**
     * The password the server holds for ACCOUNT. Like every read of the server's maps here, it is
     * taken while holding the server's lock.
     */
    private String password() {
        synchronized (server) {
            return server.persons.get(ACCOUNT).getString("password");
        }
    }

    /**
     * Size of the access log so far. Tests record it before the requests they want notInAccessLog
     * to scan.
     */
    private int logged() {
        synchronized (server) {
            return server.accessLog.size();
        }
    }

    /** The server's access log from entry `from` on shows none of these passwords: they go in request bodies. */
    private void notInAccessLog(int from, String... passwords) {
        // Scans each entry from index from to the end, against each password. With from 12 and 15
        // entries, it checks entries 12, 13 and 14.
        synchronized (server) {
            for (String line : server.accessLog.subList(from, server.accessLog.size())) {
                for (String password : passwords) {
                    assertFalse(line, line.contains(password));
                }
            }
        }
    }

    /** Registered, past the guide and logged in once. */
    private void loggedIn() throws Exception {
        // Later tests type or expect exactly this account, phone and password secret1.
        register(ACCOUNT, PHONE, "小明", "secret1");
        login(ACCOUNT, "secret1");
        // Clears the first-login flag after the login, so later launches in the test are not
        // treated as first logins.
        SharedPreferencesHelper.putFirstLogin(app, false);
    }

    private MainActivity mainScreen() throws Exception {
        loggedIn();
        // Builds the main screen directly after the login, without going through the splash.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A setting of the chat stand-in's options (they have no getters: the app only sets them). */
    private static boolean option(String name) throws Exception {
        // The field name must match a field declared on the options' class. Otherwise
        // getDeclaredField throws and the test fails.
        Field f = EMChatManager.getInstance().getChatOptions().getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getBoolean(EMChatManager.getInstance().getChatOptions());
    }

    /**
     * Android has the media store scan a camera's file output; Robolectric has none, so this
     * scanner answers with the file itself.
     */
    private void mediaScanner() {
        // Whatever method name call receives, it answers with a Bundle whose EXTRA_STREAM is a
        // file URI for the path argument.
        ContentProvider scanner = new ContentProvider() {
            public Bundle call(String method, String path, Bundle extras) {
                Bundle found = new Bundle();
                found.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                return found;
            }
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        scanner.attachInfo(app, info);
        // Registering under the media-store authority routes the app's calls to that authority
        // into this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
    }

    @Test
    public void firstLaunchShowsFourGuidePagesWithLoginAndRegisterOnlyOnTheLast() throws Exception {
        // setup creates, starts, resumes and shows the splash. The guide pager appears only later,
        // hence the wait.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.findViewById(R.id.ll_pager).isShown());
        assertTrue(splash.findViewById(R.id.indicator).isShown());
        ViewPager pager = (ViewPager) splash.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i, false);
            // Idling the main looper lets the pager lay out the newly selected page before its
            // visible text is read.
            shadowOf(Looper.getMainLooper()).idle();
            String shown = visibleText(pager);
            // Only page index 3, the fourth page, may show both 登录 and 注册. Every earlier page must
            // lack at least one of them.
            assertEquals(i == 3, shown.contains("登录") && shown.contains("注册"));
        }
        // The tag follows the android:switcher:<pager id>:<position> form a fragment pager adapter
        // gives its pages, so this finds the last page's view.
        View page = splash.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView();
        click(page.findViewById(R.id.bt_first_open));
        next(splash, LoginActivity.class);
        // The login button also finishes the splash. The register button is then clicked on the
        // same page view.
        assertTrue(splash.isFinishing());
        click(page.findViewById(R.id.bt_first_regis));
        next(splash, RegisFirstActivity.class);
    }

    @Test
    public void launchWithSavedAccountLogsInToServerThenChatAndOpensMain() throws Exception {
        loggedIn();
        // Only the chat session is ended. The account and password the login kept stay, so the
        // splash has something to log in with.
        EMChatManager.getInstance().logout();
        // Recorded after the earlier login, so only the splash's auto-login requests are scanned
        // for secret1.
        int from = logged();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        opened(splash, MainActivity.class);
        assertEquals(ACCOUNT, EMChatManager.getInstance().getCurrentUser());
        assertEquals(ACCOUNT, MyApp.getInstance().getUserName());
        notInAccessLog(from, "secret1");
    }

    @Test
    public void autoLoginRefusedOrUnansweredInTimeOpensTheLoginScreen() throws Exception {
        loggedIn();
        EMChatManager.getInstance().logout();
        // Resetting the password on the server makes the kept secret1 stale, so the auto-login is
        // refused with 密码错误.
        call("user/resetPasswd", "telephone", PHONE, "password", "other22");

        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        opened(refused, LoginActivity.class);
        assertEquals("密码错误", lastToast());
        // A refused auto-login must not leave a chat session behind.
        assertNull(EMChatManager.getInstance().getCurrentUser());

        // Port 0 takes a free port. Nothing ever accepts on this socket, so requests sent there
        // get no answer.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            AHC.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            long start = SystemClock.uptimeMillis();
            SplashActivity waiting = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Idles until 2.9 s after the splash was built, and by then no activity may have
            // started. Another 1.2 s, reaching about 4.1 s, must bring up the login screen. So the
            // wait for an answer gives up between those two times.
            idleFor(start + 2900 - SystemClock.uptimeMillis());
            assertNull(shadowOf(waiting).peekNextStartedActivity());
            idleFor(1200);
            next(waiting, LoginActivity.class);
            assertTrue(waiting.isFinishing());
        }
    }

    @Test
    public void loginWithAccountOrPhoneOpensMainAndStoresTheThreeCircleUsers() throws Exception {
        register(ACCOUNT, PHONE, "小明", "secret1");
        int from = logged();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.et_accont, ACCOUNT);
        type(screen, R.id.et_password, "secret1");
        click(screen, R.id.bt_login);
        opened(screen, MainActivity.class);
        // A login stores three users: the account itself, then its a- and m-prefixed forms, with
        // group ids 1, 2 and 3 in that order. For ACCOUNT that is 1234567, a1234567 and m1234567.
        String[] circles = {ACCOUNT, "a" + ACCOUNT, "m" + ACCOUNT};
        for (int i = 0; i < 3; i++) {
            assertEquals(circles[i], MyApp.getInstance().getUser(i).getAccount());
            assertEquals(i + 1, (int) LiteOrmUtil.query(circles[i]).getGroupId());
        }
        assertEquals(ACCOUNT, EMChatManager.getInstance().getCurrentUser());

        EMChatManager.getInstance().logout();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen is pre-filled with the last account used.
        assertEquals(ACCOUNT, text(screen, R.id.et_accont));
        type(screen, R.id.et_accont, PHONE);
        type(screen, R.id.et_password, "secret1");
        click(screen, R.id.bt_login);
        opened(screen, MainActivity.class);
        // Logging in by phone keeps the phone as the stored account. The chat session still uses
        // the numeric account.
        assertEquals(PHONE, SharedPreferencesHelper.getAccount(app));
        assertEquals(ACCOUNT, EMChatManager.getInstance().getCurrentUser());
        notInAccessLog(from, "secret1");
    }

    @Test
    public void loginRefusesBadAccountEmptyOrWrongPasswordAndNoNetwork() throws Exception {
        register(ACCOUNT, PHONE, "小明", "secret1");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds the account typed, the password typed and the toast expected. Each toast
        // is awaited before the next row runs.
        String[][] cases = {
                {"123456", "secret1", "请输入正确的账号或手机号"},
                {ACCOUNT, "", "请输入密码"},
                {PHONE, "wrong99", "密码错误"},
        };
        for (String[] c : cases) {
            type(screen, R.id.et_accont, c[0]);
            type(screen, R.id.et_password, c[1]);
            click(screen, R.id.bt_login);
            waitForToast(c[2]);
        }
        // After the refusals, the latest dialog shown must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        serverGone();
        type(screen, R.id.et_password, "secret1");
        click(screen, R.id.bt_login);
        waitForToast("请求失败，请检查网络");
        // An unreachable server gives the request-failure toast and also leaves no dialog open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        type(screen, R.id.et_password, "secret1");
        click(screen, R.id.bt_login);
        // With no active network, the refusal toast is there right after the click, without
        // waiting.
        assertEquals("网络不可用，请检查网络设置", lastToast());
        // A second later nothing has been started, no chat user is logged in and no account is
        // stored.
        idleFor(1000);
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertNull(SharedPreferencesHelper.getAccount(app));
    }

    @Test
    public void registrationWithPhoneCodeAccountNicknameAndAvatarThenLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_regis_new);
        RegisFirstActivity first = next(login, RegisFirstActivity.class);
        type(first, R.id.et_phone, PHONE);
        click(first, R.id.bt_sendcode);
        waitForToast("验证码已发送，请注意查收");
        // Reads back the code the server generated for the phone and types it in.
        type(first, R.id.et_idenfnum, server.smsCode(PHONE));
        type(first, R.id.et_password, "secret1");
        type(first, R.id.et_password_again, "secret1");
        click(first, R.id.bt_next);
        final RegisThirdActivity third = opened(first, RegisThirdActivity.class);

        // The third screen fills in its seven-digit offered account asynchronously.
        waitFor(() -> text(third, R.id.tv_account_3).length() == 7);
        final String offered = text(third, R.id.tv_account_3);
        // After four seconds of idle time the auto button must be enabled, since click asserts it.
        // It must then offer a different account.
        idleFor(4000);
        click(third, R.id.bt_auto);
        waitFor(() -> !offered.equals(text(third, R.id.tv_account_3)));
        String account = text(third, R.id.tv_account_3);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(third, R.id.iv_avatar);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.item_popupwindows_Photo));
        // The gallery request is answered with a content URI. Its bytes are a 300 by 300 JPEG
        // registered on the resolver.
        Intent pick = shadowOf(third).getNextStartedActivity();
        Uri picture = Uri.parse("content://media/external/images/media/7");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(third).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The picked image leads to a crop request, and the crop result returns a 200 by 200
        // bitmap in "data".
        Intent crop = shadowOf(third).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(third).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        type(third, R.id.et_nike, "小红");
        click(third, R.id.bt_done);
        LoginActivity back = opened(third, LoginActivity.class);
        assertEquals("注册成功", lastToast());
        // Each field is kept on a different server record. Telephone is on the account's person,
        // the nickname on the m-prefixed user, and the avatar on the plain account's user.
        synchronized (server) {
            assertEquals(PHONE, server.persons.get(account).getString("telephone"));
            assertEquals("小红", server.users.get("m" + account).getString("nickname"));
            assertNotNull(server.users.get(account).getString("avatar"));
        }
        // After registering, the login screen is pre-filled with the new account and password, so
        // clicking login alone opens main.
        assertEquals(account, text(back, R.id.et_accont));
        assertEquals("secret1", text(back, R.id.et_password));
        click(back, R.id.bt_login);
        opened(back, MainActivity.class);
        assertEquals(account, EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void cameraAvatarIsTurnedUprightCroppedAndUploadedWithTheRegistration() throws Exception {
        final RegisThirdActivity third = Robolectric.buildActivity(RegisThirdActivity.class,
                new Intent().putExtra("phone", PHONE).putExtra("password", "secret1")).setup().get();
        waitFor(() -> text(third, R.id.tv_account_3).length() == 7);
        String account = text(third, R.id.tv_account_3);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Lets the media-store call return the camera's output file, which the crop request later
        // points at.
        mediaScanner();
        click(third, R.id.iv_avatar);
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera));
        Intent camera = shadowOf(third).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 400 by 300 JPEG at the output path the app chose for the camera, then tags it
        // ROTATE_90.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(third).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(third).getNextStartedActivity();
        // The crop request must point at the camera file itself.
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The crop returns a bitmap 200 wide and 100 high. The uploaded avatar must come back 100
        // wide and 200 high, with the sides swapped, as a 90° turn of the crop gives.
        shadowOf(third).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));

        type(third, R.id.et_nike, "小红");
        click(third, R.id.bt_done);
        opened(third, LoginActivity.class);
        String avatar;
        synchronized (server) {
            avatar = server.users.get(account).getString("avatar");
        }
        // The stored avatar value is a URL the test can open and decode.
        try (InputStream in = new URL(avatar).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(100, uploaded.getWidth());
            assertEquals(200, uploaded.getHeight());
        }
    }

    @Test
    public void registrationRefusedForATakenAccountSucceedsLaterWithAnother() throws Exception {
        final RegisThirdActivity third = Robolectric.buildActivity(RegisThirdActivity.class,
                new Intent().putExtra("phone", PHONE).putExtra("password", "secret1")).setup().get();
        waitFor(() -> text(third, R.id.tv_account_3).length() == 7);
        final String taken = text(third, R.id.tv_account_3);
        // Registers the offered account with another phone first, so the screen's own registration
        // is refused as taken.
        register(taken, "13900000000", "别人", "other22");
        type(third, R.id.et_nike, "小红");
        click(third, R.id.bt_done);
        waitForToast("该账号已被注册");
        // After ten seconds of idle time the auto button must be enabled, since click asserts it.
        idleFor(10000);
        click(third, R.id.bt_auto);
        waitFor(() -> !taken.equals(text(third, R.id.tv_account_3)));
        String account = text(third, R.id.tv_account_3);
        // The nickname typed earlier is still there, so done now succeeds with the new account.
        click(third, R.id.bt_done);
        LoginActivity back = opened(third, LoginActivity.class);
        assertEquals(account, text(back, R.id.et_accont));
        synchronized (server) {
            assertEquals(PHONE, server.persons.get(account).getString("telephone"));
        }
    }

    @Test
    public void registrationUnansweredForTenSecondsClosesItsDialogAndShowsLogin() throws Exception {
        final RegisThirdActivity third = Robolectric.buildActivity(RegisThirdActivity.class,
                new Intent().putExtra("phone", PHONE).putExtra("password", "secret1")).setup().get();
        waitFor(() -> text(third, R.id.tv_account_3).length() == 7);
        // With a server that never answers, ten seconds of idle time must close the dialog and
        // open the login screen.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            AHC.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            type(third, R.id.et_nike, "小红");
            click(third, R.id.bt_done);
            idleFor(10000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            next(third, LoginActivity.class);
        }
    }

    @Test
    public void registrationRefusesARegisteredPhoneAndAWrongSmsCode() throws Exception {
        register(ACCOUNT, PHONE, "小明", "secret1");
        RegisFirstActivity first = Robolectric.buildActivity(RegisFirstActivity.class).setup().get();
        // Ten digits, refused at once with a toast, so no wait is needed.
        type(first, R.id.et_phone, "1381234567");
        click(first, R.id.bt_sendcode);
        assertEquals("请输入正确的手机号码", lastToast());
        type(first, R.id.et_phone, PHONE);
        click(first, R.id.bt_sendcode);
        waitForToast("该手机号已被注册");
        // A phone refused as registered gets no SMS code on the server.
        assertNull(server.smsCode(PHONE));

        type(first, R.id.et_phone, "13900000000");
        click(first, R.id.bt_sendcode);
        waitForToast("验证码已发送，请注意查收");
        // Picks a code that surely differs from the one sent: 222222 when the sent code is 111111,
        // otherwise 111111.
        String wrong = "111111".equals(server.smsCode("13900000000")) ? "222222" : "111111";
        type(first, R.id.et_idenfnum, wrong);
        type(first, R.id.et_password, "secret1");
        type(first, R.id.et_password_again, "secret1");
        click(first, R.id.bt_next);
        waitForToast("验证码错误");
        // A wrong code keeps the user on the first screen.
        assertNull(shadowOf(first).peekNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCodeAndOnlyTheNewOneLogsIn() throws Exception {
        register(ACCOUNT, PHONE, "小明", "secret1");
        int from = logged();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forgetpassword);
        ForgetPassword_1_Activity forget = next(login, ForgetPassword_1_Activity.class);
        type(forget, R.id.et_phone, "1390000000");
        // A ten-digit phone keeps the send button disabled, so click would fail here.
        assertFalse(forget.findViewById(R.id.bt_sendcode).isEnabled());
        type(forget, R.id.et_phone, "13900000000");
        click(forget, R.id.bt_sendcode);
        waitForToast("该手机号尚未注册");
        type(forget, R.id.et_phone, PHONE);
        click(forget, R.id.bt_sendcode);
        ForgetPassword_2_Activity reset = opened(forget, ForgetPassword_2_Activity.class);
        // The reset screen can open before the server has a code for the phone, hence the wait.
        waitFor(() -> server.smsCode(PHONE) != null);

        type(reset, R.id.et_idenfnum, server.smsCode(PHONE));
        type(reset, R.id.et_password, "newpass1");
        type(reset, R.id.et_password_again, "newpass2");
        click(reset, R.id.bt_done);
        waitForToast("两次输入的密码不一致");
        // Mismatched new passwords leave the server's password unchanged.
        assertEquals("secret1", password());
        type(reset, R.id.et_password_again, "newpass1");
        click(reset, R.id.bt_done);
        LoginActivity back = opened(reset, LoginActivity.class);
        assertEquals("newpass1", password());

        type(back, R.id.et_accont, PHONE);
        type(back, R.id.et_password, "secret1");
        click(back, R.id.bt_login);
        // Only newpass1 logs in after the reset, and the old secret1 is refused.
        waitForToast("密码错误");
        type(back, R.id.et_password, "newpass1");
        click(back, R.id.bt_login);
        opened(back, MainActivity.class);
        notInAccessLog(from, "newpass1");
    }

    @Test
    public void changePasswordFromSettingsThenReloginWithTheNewOne() throws Exception {
        MainActivity main = mainScreen();
        int from = logged();
        // The rl_exit row on the main screen opens the settings.
        click(main, R.id.rl_exit);
        SettingActivity settings = next(main, SettingActivity.class);
        click(settings, R.id.rl_alert_password);
        AlertPasswordActivity alert = next(settings, AlertPasswordActivity.class);

        type(alert, R.id.et_old_password, "wrong99");
        type(alert, R.id.et_new_password, "newpass1");
        type(alert, R.id.et_new_password_again, "newpass1");
        click(alert, R.id.tv_base_title_right_text);
        waitForToast("原密码错误");
        type(alert, R.id.et_old_password, "secret1");
        type(alert, R.id.et_new_password_again, "newpass2");
        click(alert, R.id.tv_base_title_right_text);
        // The mismatch toast is read without waiting, so it is shown on the click itself, and the
        // server's password stays secret1.
        assertEquals("两次输入的新密码不一致", lastToast());
        assertEquals("secret1", password());

        type(alert, R.id.et_new_password_again, "newpass1");
        click(alert, R.id.tv_base_title_right_text);
        // A successful change starts the login screen from main. Main is finishing, the chat
        // session has ended, and the new password is both on the server and in preferences.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("newpass1", password());
        assertEquals("newpass1", SharedPreferencesHelper.getPassword(app));
        assertTrue(main.isFinishing());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        LoginActivity login = next(main, LoginActivity.class);
        // The login screen comes pre-filled with the new password, so clicking login alone reaches
        // main.
        assertEquals("newpass1", text(login, R.id.et_password));
        click(login, R.id.bt_login);
        opened(login, MainActivity.class);
        notInAccessLog(from, "secret1", "wrong99", "newpass1");
    }

    @Test
    public void logoutFromSettingsEndsTheChatSessionAndShowsLogin() throws Exception {
        MainActivity main = mainScreen();
        click(main, R.id.rl_exit);
        SettingActivity settings = next(main, SettingActivity.class);
        click(settings, R.id.rl_logout);
        // Logout ends the chat session and its connection before any waiting.
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertFalse(EMChatManager.getInstance().isConnected());
        LoginActivity login = next(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertEquals(ACCOUNT, text(login, R.id.et_accont));
    }

    @Test
    public void accountConflictDialogReloginsOrExitsToLogin() throws Exception {
        MainActivity main = mainScreen();
        // Reports a login from another device. The main screen must then open the conflict screen
        // with its alert.
        EMChatManager.getInstance().notifyConflict();
        ConflicctActivity conflict = opened(main, ConflicctActivity.class);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("你的账号在其他设备上登陆", dialog.getMessage().toString());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button goes through the splash, which logs in again and reopens main.
        SplashActivity splash = opened(conflict, SplashActivity.class);
        main = opened(splash, MainActivity.class);
        assertEquals(ACCOUNT, EMChatManager.getInstance().getCurrentUser());

        EMChatManager.getInstance().notifyConflict();
        conflict = opened(main, ConflicctActivity.class);
        // The negative button leads to the login screen, ends the chat session and clears the
        // stored password.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        opened(conflict, LoginActivity.class);
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertNull(SharedPreferencesHelper.getPassword(app));
    }

    @Test
    public void messageReminderSwitchesAreKeptAndReachTheChatOptions() throws Exception {
        // Built directly, with no login, since the reminder switches are checked only locally and
        // in the chat options.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.rl_msg_remind);
        MsgRemindSetActivity remind = next(settings, MsgRemindSetActivity.class);
        int[] boxes = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5};
        for (int id : boxes) {
            // All five boxes start checked.
            assertTrue(((CheckBox) remind.findViewById(id)).isChecked());
        }
        click(remind, R.id.checkBox2);
        click(remind, R.id.checkBox4);
        click(remind, R.id.checkBox1);
        // After unchecking 2, 4 and then 1, boxes 2 and 3 are disabled. The options show
        // notifications and sound off, vibration on and the speaker off.
        assertFalse(remind.findViewById(R.id.checkBox2).isEnabled());
        assertFalse(remind.findViewById(R.id.checkBox3).isEnabled());
        assertFalse(option("notificationEnable"));
        assertFalse(option("noticeBySound"));
        assertTrue(option("noticedByVibrate"));
        assertFalse(option("useSpeaker"));
        remind.finish();

        click(settings, R.id.rl_msg_remind);
        remind = next(settings, MsgRemindSetActivity.class);
        // A reopened screen restores the saved states: boxes 1, 2 and 4 unchecked, boxes 3 and 5
        // checked, with 2 and 3 still disabled.
        boolean[] kept = {false, false, true, false, true};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(kept[i], ((CheckBox) remind.findViewById(boxes[i])).isChecked());
        }
        assertFalse(remind.findViewById(R.id.checkBox2).isEnabled());
        assertFalse(remind.findViewById(R.id.checkBox3).isEnabled());
        // Checking box 1 again re-enables boxes 2 and 3 and turns notifications back on.
        click(remind, R.id.checkBox1);
        assertTrue(remind.findViewById(R.id.checkBox2).isEnabled());
        assertTrue(remind.findViewById(R.id.checkBox3).isEnabled());
        assertTrue(option("notificationEnable"));
    }
}
