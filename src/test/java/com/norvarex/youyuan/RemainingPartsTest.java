/*
 * Covers helpers outside the screen flows: the update-download service, the MsgDB chat-record
 * store, the MyDialog pickers, avatar upload and the say-hello screen. Download tests serve bytes
 * from a JDK HttpServer that serve starts on a loopback ephemeral port, and the @After method
 * stops it. Each test compares what the code wrote or showed against fixed inputs, mostly byte for
 * byte or line for line.
 */
package com.norvarex.youyuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.norvarex.youyuan.activity.SayHelloActivity;
import com.norvarex.youyuan.customview.MyDialog;
import com.norvarex.youyuan.database.MsgDB;
import com.norvarex.youyuan.helper.Constants;
import com.norvarex.youyuan.helper.UpVersionService;
import com.norvarex.youyuan.helper.UploadAvatar;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class RemainingPartsTest extends AppTest {
    /**
     * Set by serve and stopped after each test; it stays null when a test needs no HTTP server.
     */
    private HttpServer http;

    @After
    public void stopHttp() {
        if (http != null) {
            http.stop(0);
        }
    }

    private String serve(String path, HttpHandler handler) throws Exception {
        // Port 0 asks the OS for any free port, and the returned URL is built from the port
        // actually bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(path, handler);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    @Test
    public void theUpdateServiceDownloadsWithProgressThenOffersToInstall() throws Exception {
        // A fixed seed makes the 200000-byte payload reproducible for the byte-for-byte comparison
        // at the end.
        final byte[] apk = new byte[200000];
        new Random(7).nextBytes(apk);
        final CountDownLatch half = new CountDownLatch(1), rest = new CountDownLatch(1);
        // The handler declares the full length, writes exactly half (100000 bytes), then blocks on
        // rest so the test can observe the progress notification mid-download before releasing the
        // second half.
        String url = serve("/mailian.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk, 0, apk.length / 2);
                out.flush();
                half.countDown();
                rest.await(10, TimeUnit.SECONDS);
                out.write(apk, apk.length / 2, apk.length / 2);
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interrupt is wrapped.
                throw new java.io.IOException(e);
            }
        });
        ServiceController<UpVersionService> service = Robolectric.buildService(UpVersionService.class,
                new Intent().putExtra("url", url)).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(half.await(10, TimeUnit.SECONDS));
        // With a known length, half the bytes put progress near 50 of a maximum of 100; >= 49
        // leaves room for rounding.
        waitFor(() -> shadowOf(nm).getNotification(102) != null
                && shadowOf(nm).getNotification(102).extras.getInt(Notification.EXTRA_PROGRESS) >= 49);
        assertEquals(100, shadowOf(nm).getNotification(102).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        rest.countDown();
        // The service stops itself once the file is written and the final notification is posted.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        File file = new File(Constants.DIR_APP, "mailian.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Notification done = shadowOf(nm).getNotification(102);
        assertEquals("任务完成，点击安装", shadowOf(done).getContentText());
        // The completion notification's content intent is an ACTION_VIEW on the downloaded file
        // with the package-archive MIME type.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW + " " + file.getPath() + " application/vnd.android.package-archive",
                install.getAction() + " " + install.getData().getPath() + " " + install.getType());
    }

    @Test
    public void theUpdateServiceDownloadsWithoutALengthAndStopsWhenRestartedWithoutIntent() throws Exception {
        final byte[] apk = new byte[5000];
        new Random(3).nextBytes(apk);
        String url = serve("/mailian.apk", ex -> {
            // A length of 0 makes the JDK server use chunked encoding, so the client gets no
            // content length, and the download must still come out complete.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        ServiceController<UpVersionService> service = Robolectric.buildService(UpVersionService.class,
                new Intent().putExtra("url", url)).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertArrayEquals(apk, Files.readAllBytes(new File(Constants.DIR_APP, "mailian.apk").toPath()));
        UpVersionService restarted = Robolectric.buildService(UpVersionService.class).create().get();
        // A null intent, which Android passes when it restarts a sticky service, must make the
        // service stop itself at once.
        restarted.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    /**
     * The recipient and tAccount are fixed, so only the sender, fAccount and body vary across
     * records.
     */
    private static Message msg(String from, String fAccount, String body) {
        Message m = new Message();
        m.setFrom(from);
        m.setTo("me@chat");
        m.setProperty("fAccount", fAccount);
        m.setProperty("tAccount", "1000002");
        m.setBody(body);
        return m;
    }

    /**
     * Flattens each stored record to one line "from fAccount>tAccount body", in the order
     * SelectDataFromSDcard returns them.
     */
    private static List<String> read(MsgDB db) {
        List<Message> msgs = new ArrayList<Message>();
        db.SelectDataFromSDcard(msgs);
        List<String> lines = new ArrayList<String>();
        for (Message m : msgs) {
            lines.add(m.getFrom() + " " + m.getProperty("fAccount") + ">" + m.getProperty("tAccount") + " " + m.getBody());
        }
        return lines;
    }

    @Test
    public void msgDbStoresReadsUpdatesAndDeletesChatRecordsBySender() throws Exception {
        MsgDB db = new MsgDB();
        db.CreateDataBase();
        db.AddOneData(msg("a@chat", "1000001", "你好"));
        db.SaveAllData(Arrays.asList(msg("b@chat", "1000003", "在吗"), msg("a@chat", "1000001", "再见")));
        assertEquals(Arrays.asList("a@chat 1000001>1000002 你好", "b@chat 1000003>1000002 在吗", "a@chat 1000001>1000002 再见"),
                read(db));
        // The update rewrites both accounts on records whose fAccount matches the first argument;
        // the delete removes the records with the given fAccount.
        db.UpdateDataByName("1000001", "1000009", "1000008");
        db.DeleteDataByName("1000003");
        assertEquals(Arrays.asList("a@chat 1000009>1000008 你好", "a@chat 1000009>1000008 再见"), read(db));
        assertTrue(new File(MsgDB.MSG_DB_DIR, "youyuan.db").exists());
        // Creating the database again empties it, and reading with the file deleted also gives an
        // empty list.
        new MsgDB().CreateDataBase();
        assertEquals(Collections.emptyList(), read(new MsgDB()));
        new File(MsgDB.MSG_DB_DIR, "youyuan.db").delete();
        assertEquals(Collections.emptyList(), read(new MsgDB()));
        String dir = MsgDB.MSG_DB_DIR;
        // Pointing MSG_DB_DIR at a regular file makes creation fail, which is reported by a toast;
        // the finally restores the static so later code sees the real directory.
        MsgDB.MSG_DB_DIR = SquareTest.picture(app.getCacheDir() + "/plain.jpg");
        try {
            new MsgDB().CreateDataBase();
        } finally {
            MsgDB.MSG_DB_DIR = dir;
        }
        idleFor(100);
        assertTrue(lastToast().startsWith("打开或创建数据库异常"));
    }

    @Test
    public void myDialogFillsTheAreaOnCancelAndTheSexOnAChoice() {
        SayHelloActivity screen = Robolectric.buildActivity(SayHelloActivity.class).setup().get();
        TextView area = new TextView(screen), sex = new TextView(screen);
        MyDialog.selectPlaceDialog(screen, area);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancelling the place dialog still fills the view with the dialog's default selection.
        dialog.cancel();
        idleFor(100);
        assertEquals("四川 成都 锦江区", area.getText().toString());
        for (String chosen : new String[]{"女", "男"}) {
            MyDialog.selectSexDialog(screen, sex, "性别");
            // Each choice writes its label and dismisses the dialog; both options are tried in
            // turn.
            ShadowDialog.getLatestDialog().findViewById(chosen.equals("男") ? R.id.rl_man : R.id.rl_woman).performClick();
            assertEquals(chosen, sex.getText().toString());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void anAvatarUploadsToTheServerAsThatTelephonesPersonsAvatar() throws Exception {
        // The system property points the upload at the test server; the finally clears it so the
        // setting does not carry into other tests.
        System.setProperty("youyuan.upload", server.getBaseUrl() + "app/uploadAvatar.html");
        try {
            File avatar = new File(SquareTest.picture(app.getCacheDir() + "/head.jpg"));
            // The upload fails while no account owns this phone number and succeeds once one is
            // registered; the stored avatar URL must then serve the same bytes.
            assertFalse(UploadAvatar.uploadHeadImage("file", avatar));
            register("1234567", "10000000000", "小明", "123456");
            assertTrue(UploadAvatar.uploadHeadImage("file", avatar));
            String url = server.users.get("1234567").getString("avatar");
            File served = new File(app.getCacheDir(), "served.jpg");
            try (InputStream in = new URL(url).openStream()) {
                Files.copy(in, served.toPath());
            }
            assertArrayEquals(Files.readAllBytes(avatar.toPath()), Files.readAllBytes(served.toPath()));
        } finally {
            System.clearProperty("youyuan.upload");
        }
    }

    @Test
    public void sayHelloOpensWithItsTextField() {
        SayHelloActivity hello = Robolectric.buildActivity(SayHelloActivity.class).setup().get();
        EditText field = (EditText) hello.findViewById(R.id.et_info);
        assertTrue(field.isShown());
        assertEquals("说点什么打个招呼吧", field.getHint().toString());
    }
}
