package com.norvarex.youyuan;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.litesuits.orm.LiteOrm;
import com.loopj.android.http.AsyncHttpClient;
import com.norvarex.youyuan.activity.MainActivity;
import com.norvarex.youyuan.database.LiteOrmUtil;
import com.norvarex.youyuan.helper.AppDataHelper;
import com.norvarex.youyuan.helper.BaiduMapUtil;
import com.norvarex.youyuan.utils.AHC;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Shared helpers: a fresh stand-in server per test, the app pointed at it, and ways to wait for the
 * app's asynchronous answers. Static state that a real process restart would clear is reset here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        AHC.BASE_URL = server.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        LiteOrmUtil.liteOrm = LiteOrm.newSingleInstance(app, "liteorm.db");
        EMChatManager.getInstance().logout();
        EMContactManager.getInstance().getSentInvitations().clear();
    }

    @After
    public void stopServer() throws Exception {
        // A request still under way would answer into the next test; loopj posts nothing from an interrupted thread.
        Field field = AHC.class.getDeclaredField("client");
        field.setAccessible(true);
        AsyncHttpClient client = (AsyncHttpClient) field.get(null);
        ExecutorService pending = client.getThreadPool();
        client.setThreadPool(Executors.newCachedThreadPool());
        pending.shutdownNow();
        server.stop();
        pending.awaitTermination(10, TimeUnit.SECONDS);
        BaiduMapUtil.haveStarted = false;
        MainActivity.currentCircle = 1;
    }

    /** Points the app at a local port where nothing listens: each request then fails without an answer. */
    protected void serverGone() throws Exception {
        try (ServerSocket closed = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            AHC.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
    }

    /** Idles the main looper until the condition holds, or fails after 10 s. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Lets the main looper's clock run on by ms (delayed posts, timers). */
    protected void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Calls the stand-in server as the app would, with key, value pairs; returns its JSON answer. */
    protected JSONObject call(String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path + query).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JSON.parseObject(s.hasNext() ? s.next() : "{}");
        }
    }

    /** Registers a person (three circle profiles) on the server. */
    protected void register(String account, String phone, String nickname, String password) throws Exception {
        JSONObject r = call("user/register", "account", account, "telephone", phone, "nickname", nickname,
                "password", password);
        assertTrue(r.toJSONString(), "0".equals(r.getString("code")));
    }

    /** Logs in as the app does after a successful login: users cached and stored, chat connected. */
    protected void login(String account, String password) throws Exception {
        JSONObject r = call("user/login", "account", account, "password", password);
        assertTrue(AppDataHelper.initUsers(app, new org.json.JSONObject(r.toJSONString()), account, password));
        EMChatManager.getInstance().login(account, password, null);
    }

    /** Builds and shows the activity that the given one started last. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the launcher activity and follows the screens it starts until none opens for 3 s. */
    protected Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = open(intent);
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            idleFor(100);
            Thread.sleep(20);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) {
                current = open(next);
                quietSince = System.currentTimeMillis();
            }
        }
        return current;
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown.length() == 0) {
                shown = ((TextView) view).getHint();
            }
            if (shown != null && shown.length() > 0) {
                text.append(shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
