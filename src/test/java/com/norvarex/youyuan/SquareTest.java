/*
 * Exercises the square feature: list paging and pull-to-refresh, category and per-person lists,
 * publishing with images from a local picker or the camera, and liking, reporting and deleting.
 * Screens started for a result are rebuilt from a parcelled copy of their intent by open, and
 * their result is fed back to the caller by returnTo, following the round trip Android makes
 * between screens. ScanningMediaStore is placed in front of Robolectric's media provider so camera
 * output files can be resolved. deviceImage seeds the store with real JPEG files that the picker
 * then lists.
 */
package com.norvarex.youyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvarex.youyuan.activity.AllSupportActivity;
import com.norvarex.youyuan.activity.LocalImgsActivity;
import com.norvarex.youyuan.activity.MainActivity;
import com.norvarex.youyuan.activity.SquareActivity;
import com.norvarex.youyuan.activity.SquareCategoryActivity;
import com.norvarex.youyuan.activity.SquareDetailActivity;
import com.norvarex.youyuan.activity.SquarePersonActivity;
import com.norvarex.youyuan.activity.SquarePublishActivity;
import com.norvarex.youyuan.activity.UserInfoActivity;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.helper.LocalImagesHelper;
import com.norvarex.youyuan.utils.AHC;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A 4000dp-tall screen lets a ListView lay out every loaded row at once, so rows() sees all of
 * them among its children.
 */
@Config(qualifiers = "w360dp-h4000dp")
public class SquareTest extends AppTest {

    /**
     * The static image list in LocalImagesHelper is cleared so each test's picker reads the media
     * store afresh.
     */
    @Before
    public void people() throws Exception {
        register("1000001", "13800000001", "小明", "pw1");
        register("1000002", "13800000002", "小红", "pw2");
        login("1000001", "pw1");
        LocalImagesHelper.imageList = null;
        ScanningMediaStore.install();
    }

    @After
    public void forgetDeviceImages() {
        LocalImagesHelper.imageList = null;
    }

    /** Posts a square for the circle-3 account of main, as the publish screen sends it. */
    private void post(String main, String type, String lable, String content) throws Exception {
        // Posts go to the m-prefixed account, and demand is the content prefixed with 需求, which is
        // why rows read 需求： 需求内容N.
        call("square/addSquare", "account", "m" + main, "type", type, "lable", lable, "content", content,
                "demand", "需求" + content);
    }

    /** Puts a picture into the device's media store, added at the given time (s); returns its row. */
    static Uri deviceImage(Context c, String name, long added) throws Exception {
        // The provider picks the DATA path on insert; the added time is set in a second update,
        // and a JPEG is then written to that path so the row points at a real file.
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        v = new ContentValues();
        v.put(MediaStore.Images.Media.DATE_ADDED, added);
        c.getContentResolver().update(uri, v, null, null);
        picture(path(c, uri));
        return uri;
    }

    static String path(Context c, Uri uri) {
        // Reads back the DATA column, the file path the provider chose for the row.
        try (Cursor cursor = c.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private String deviceImage(String name, long added) throws Exception {
        return path(app, deviceImage(app, name, added));
    }

    static String picture(String path) throws Exception {
        // Writes a 300x200 JPEG after creating the parent directories, and returns the same path
        // so calls can be nested.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    /**
     * Robolectric's fake media store can't scan a file, which Android does for a camera intent with a
     * file output; this one hands the rest on to it and answers a scan with the file's own address.
     */
    static class ScanningMediaStore extends ContentProvider {
        /**
         * Taken while the object is constructed, before install registers this provider under the
         * same authority, so delegation reaches the original store and not this object.
         */
        private final ContentProvider media = ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        static void install() {
            Robolectric.buildContentProvider(ScanningMediaStore.class).create(MediaStore.AUTHORITY);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return media.query(uri, projection, selection, args, order);
        }

        @Override
        public String getType(Uri uri) {
            return media.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return media.insert(uri, values);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return media.delete(uri, selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return media.update(uri, values, selection, args);
        }
    }

    private SquareActivity openSquare() {
        // Reaches the square through the find tab, the same taps a user makes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_find).performClick();
        main.findViewById(R.id.rl_find_square).performClick();
        return next(main, SquareActivity.class);
    }

    private static ListView list(Activity a) {
        // PullToRefreshListView wraps the real ListView, and rows live in getRefreshableView.
        return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Drags the list as a finger would: down (from the top) or up (from the bottom), then lets go. */
    private void pull(Activity a, boolean down) {
        View ptr = a.findViewById(R.id.pull_refresh_list);
        long t = SystemClock.uptimeMillis();
        // Twenty moves of 40px drag 800px from the centre, far enough to pass the pull threshold;
        // the idle afterwards runs the release handling queued on the main looper.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            y += down ? 40 : -40;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 21, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(1100);
    }

    static List<View> rowViews(ListView lv) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Only children containing tv_content are kept, which drops the pull list's header and
            // footer views.
            if (lv.getChildAt(i).findViewById(R.id.tv_content) != null) {
                rows.add(lv.getChildAt(i));
            }
        }
        return rows;
    }

    /** The post rows shown (the screen is tall enough for all loaded ones), one line each. */
    static String rows(ListView lv) {
        StringBuilder s = new StringBuilder();
        for (View row : rowViews(lv)) {
            // Each row's visible text is joined by spaces, so every post becomes one line ending
            // in its like count.
            s.append(visibleText(row).replace('\n', ' ')).append('\n');
        }
        return s.toString();
    }

    static View byText(View root, String text) {
        // Depth-first search for the first TextView whose text equals the string exactly; returns
        // null when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = byText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View byText(Activity a, String text) {
        return byText(a.getWindow().getDecorView(), text);
    }

    static String text(Activity a, int id) {
        TextView tv = (TextView) a.findViewById(id);
        // An empty field falls back to its hint, so an untouched field reads as its prompt; a
        // missing hint comes out as "null".
        return tv.getText().length() > 0 ? tv.getText().toString() : String.valueOf(tv.getHint());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The intent as the other screen gets it: Android hands it over parcelled, not shared. */
    static Intent parcelled(Intent intent) {
        // Writing to a Parcel and reading back gives the receiving screen a separate copy, so
        // changes it makes to extras don't reach the caller's object.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    static <T extends Activity> T open(IntentForResult started, Class<T> type) {
        // The target class is asserted before building, so a wrong screen fails here and not
        // later.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, parcelled(started.intent)).setup().get();
    }

    static void returnTo(Activity caller, IntentForResult started, Activity done) {
        // Delivers the finished screen's result code and a parcelled copy of its result intent to
        // the caller, then runs 100ms of main-looper work so the effects of onActivityResult
        // become visible.
        shadowOf(caller).receiveResult(started.intent, shadowOf(done).getResultCode(),
                parcelled(shadowOf(done).getResultIntent()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<View> cells(LocalImgsActivity picker) {
        List<View> cells = new ArrayList<View>();
        ViewGroup grid = (ViewGroup) picker.findViewById(R.id.gv_local_images);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Grid children without an image view are month headers and are skipped.
            if (grid.getChildAt(i).findViewById(R.id.image) != null) {
                cells.add(grid.getChildAt(i).findViewById(R.id.image));
            }
        }
        return cells;
    }

    private static boolean marked(View cell) {
        // A cell counts as selected when the isselected view in its parent is visible.
        return ((View) cell.getParent()).findViewById(R.id.isselected).getVisibility() == View.VISIBLE;
    }

    @Test
    public void squareListsAllPostsNewestFirstPagesRefreshesAndOpensCategories() throws Exception {
        // Even i gets one type and odd i the other, so six of the twelve posts land in each of the
        // two categories.
        for (int i = 1; i <= 12; i++) {
            post("1000001", i % 2 == 0 ? "情感" : "创业", "标签" + i, "内容" + i);
        }
        SquareActivity square = openSquare();
        final ListView lv = list(square);
        waitFor(() -> rows(lv).startsWith("小明 刚刚 标签12 内容12 需求： 需求内容12 0\n小明 刚刚 标签11 内容11"));
        // The first page holds ten rows; one pull up adds the remaining two, and a second pull up
        // reports that there is no more data.
        assertEquals(10, rowViews(lv).size());
        pull(square, false);
        waitFor(() -> rows(lv).endsWith("小明 刚刚 标签1 内容1 需求： 需求内容1 0\n"));
        assertEquals(12, rowViews(lv).size());
        pull(square, false);
        waitFor(() -> "没有更多数据了".equals(lastToast()));
        // A refresh after a new post brings it to the top and resets the list to a single page of
        // ten.
        post("1000002", "商务", "新", "最新的");
        pull(square, true);
        waitFor(() -> rows(lv).startsWith("小红 刚刚 新 最新的"));
        assertEquals(10, rowViews(lv).size());

        square.findViewById(R.id.iv_emotion).performClick();
        SquareCategoryActivity emotion = next(square, SquareCategoryActivity.class);
        assertEquals("情感", text(emotion, R.id.tv_title));
        final ListView elv = list(emotion);
        // The category keeps only its own type: six of twelve, with post 12 first and no
        // odd-numbered post such as 11.
        waitFor(() -> rowViews(elv).size() == 6);
        assertTrue(rows(elv).startsWith("小明 刚刚 标签12 内容12"));
        assertFalse(rows(elv).contains("内容11"));
        square.findViewById(R.id.iv_talent).performClick();
        final SquareCategoryActivity talent = next(square, SquareCategoryActivity.class);
        assertEquals("人才", text(talent, R.id.tv_title));
        // A category with no posts shows the empty placeholder.
        waitFor(() -> byText(talent, "暂无数据") != null && byText(talent, "暂无数据").isShown());
    }

    /** Pulls up twice while the server holds its answers, then lets both come. */
    private void pullUpTwice(Activity a) throws Exception {
        final ListView lv = list(a);
        waitFor(() -> rowViews(lv).size() == 10);
        // Both pulls are issued while this thread holds the server's lock, before either request
        // can be answered under it.
        synchronized (server) {
            pull(a, false);
            pull(a, false);
        }
        waitFor(() -> rowViews(lv).size() >= 12);
        // The sleep and idle give any duplicate page time to arrive; exactly twelve rows means the
        // second page was added once.
        Thread.sleep(500);
        idleFor(100);
        assertEquals(12, rowViews(lv).size());
    }

    @Test
    public void aSecondPullUpBeforeTheFirstAnswersAddsTheNextPageOnceAndFailuresCloseTheDialog() throws Exception {
        for (int i = 1; i <= 12; i++) {
            post("1000001", "创业", "标签" + i, "内容" + i);
        }
        SquareActivity square = openSquare();
        pullUpTwice(square);
        square.findViewById(R.id.iv_startup).performClick();
        pullUpTwice(next(square, SquareCategoryActivity.class));
        Intent mine = new Intent().putExtra("user", MyApp.getInstance().getUser(2));
        pullUpTwice(Robolectric.buildActivity(SquarePersonActivity.class, mine).setup().get());

        // With AHC.BASE_URL pointed under files/, every list request fails; each of the three
        // screens must toast the failure and dismiss its loading dialog.
        AHC.BASE_URL = server.getBaseUrl() + "files/";
        for (Class<?> c : new Class<?>[]{SquareActivity.class, SquareCategoryActivity.class, SquarePersonActivity.class}) {
            ShadowToast.reset();
            final BaseActivity a = (BaseActivity) Robolectric.buildActivity(c.asSubclass(Activity.class), mine).setup().get();
            waitFor(() -> app.getString(R.string.request_fail).equals(lastToast()) && !a.loadingDialog.isShowing());
        }
    }

    private void addImage(Activity pub, GridView images, int button) {
        idleFor(100);
        // The last grid cell is the add button; its popup offers the album or camera entry passed
        // as button.
        images.getChildAt(images.getChildCount() - 1).findViewById(R.id.iv_active_images).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    private void shoot(Activity pub) throws Exception {
        IntentForResult camera = shadowOf(pub).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent carries an EXTRA_OUTPUT file Uri; a picture is written there before
        // success is reported, as a camera app would do.
        picture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(pub).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void aRewardPostWithinRangeAndWithoutSensitiveWordsGoesToTheTopOfItsCategoryWithItsImages() throws Exception {
        for (int i = 0; i < 4; i++) {
            // Four device images with increasing added times give the picker something to list.
            deviceImage("p" + i, 1714000000L + i);
        }
        SquareActivity square = openSquare();
        square.findViewById(R.id.iv_offer_a_reward).performClick();
        SquareCategoryActivity category = next(square, SquareCategoryActivity.class);
        byText(category, "发布").performClick();
        IntentForResult publishing = shadowOf(category).getNextStartedActivityForResult();
        SquarePublishActivity pub = open(publishing, SquarePublishActivity.class);
        // The reward category preloads its prompts as hints, which text() reads back.
        assertEquals("说说你需要什么帮助 赏金 赏金金额（50～10000元）", text(pub, R.id.et_content) + " "
                + text(pub, R.id.tv_square_tag) + " " + text(pub, R.id.et_tag_content));
        View send = pub.findViewById(R.id.tv_base_title_right_text);
        type(pub, R.id.et_content, "谁能帮我找点毒品");
        type(pub, R.id.et_tag_content, "49");
        // Send stays disabled until content, amount and demand are all filled.
        assertFalse(send.isEnabled());
        type(pub, R.id.et_demand, "一周内");
        assertTrue(send.isEnabled());
        send.performClick();
        // The sensitive-word check wins over the amount check: 49 is also out of range here, yet
        // the sensitive-word toast is the one shown.
        assertEquals("发言中包含了敏感词", lastToast());
        type(pub, R.id.et_content, "帮我找个好律师");
        // 49 and 10001 lie just outside 50 to 10000; the eleven-digit value, too big for an int,
        // is refused with the same toast.
        for (String money : new String[]{"49", "10001", "99999999999"}) {
            type(pub, R.id.et_tag_content, money);
            send.performClick();
            assertEquals("金额超限", lastToast());
        }
        type(pub, R.id.et_tag_content, "10000");

        GridView images = (GridView) pub.findViewById(R.id.gv_item_active);
        addImage(pub, images, R.id.item_popupwindows_Photo);
        // A cancelled album pick leaves only the add cell in the grid.
        shadowOf(pub).receiveResult(shadowOf(pub).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, images.getAdapter().getCount());
        addImage(pub, images, R.id.item_popupwindows_Photo);
        IntentForResult picking = shadowOf(pub).getNextStartedActivityForResult();
        // The picker is asked for at most five images, the room still left.
        assertEquals(5, picking.intent.getIntExtra("maxNum", 0));
        LocalImgsActivity picker = open(picking, LocalImgsActivity.class);
        for (View cell : cells(picker)) {
            cell.performClick();
        }
        byText(picker, "完成").performClick();
        returnTo(pub, picking, picker);
        // Four picked images plus the add cell make five; one shot makes six, that is five images
        // plus the add cell, and a further shot is refused with the limit toast.
        assertEquals(5, images.getAdapter().getCount());
        addImage(pub, images, R.id.item_popupwindows_camera);
        shoot(pub);
        assertEquals(6, images.getAdapter().getCount());
        addImage(pub, images, R.id.item_popupwindows_camera);
        shoot(pub);
        assertEquals("最多上传5张图片", lastToast());
        assertEquals(6, images.getAdapter().getCount());

        send.performClick();
        waitFor(pub::isFinishing);
        assertEquals("发布成功", lastToast());
        returnTo(category, publishing, pub);
        ListView lv = list(category);
        // After the publish result returns, the category list shows the new reward post on top
        // with its amount, demand and a location string, and its row grid shows three images.
        assertTrue(rows(lv), rows(lv).startsWith("小明 刚刚 赏金10000元 帮我找个好律师 需求： 一周内 31.2304,121.4737 0\n"));
        assertEquals(3, ((GridView) rowViews(lv).get(0).findViewById(R.id.gv_item_active)).getAdapter().getCount());
        JSONObject saved;
        synchronized (server) {
            assertEquals(1, server.squares.size());
            saved = server.squares.get(0);
        }
        // The server stores the reward type as 求助, with the amount as lable.
        assertEquals("m1000001 求助 10000 一周内", saved.getString("account") + " " + saved.getString("type") + " "
                + saved.getString("lable") + " " + saved.getString("demand"));
        String[] urls = saved.getString("imgUrl").split(",");
        // Five image URLs are saved, and the last one must be fetchable, so the camera image was
        // uploaded too.
        assertEquals(5, urls.length);
        try (InputStream in = new URL(urls[4]).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void localPickerGroupsDeviceImagesByMonthAndStopsAtTheLimit() throws Exception {
        // Two images fall in one month and two in a later month; the first image is preselected
        // through the paths extra.
        String april = deviceImage("a1", 1713900000L);
        deviceImage("a2", 1713990000L);
        String may1 = deviceImage("m1", 1716000000L), may2 = deviceImage("m2", 1716090000L);
        Intent intent = new Intent(app, LocalImgsActivity.class).putExtra("maxNum", 2)
                .putStringArrayListExtra("paths", new ArrayList<String>(Arrays.asList(april)));
        LocalImgsActivity picker = Robolectric.buildActivity(LocalImgsActivity.class, intent).setup().get();
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) picker.findViewById(R.id.gv_local_images);
        List<String> headers = new ArrayList<String>();
        // Sticky headers repeat across children, so only the first occurrence of each month is
        // kept.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View header = grid.getHeaderAt(i);
            String month = header == null ? "" : ((TextView) header.findViewById(R.id.header)).getText().toString();
            if (!month.isEmpty() && !headers.contains(month)) {
                headers.add(month);
            }
        }
        assertEquals(Arrays.asList("2024年05月", "2024年04月"), headers);
        List<View> cells = cells(picker);
        assertEquals(4, cells.size());
        // Cells run newest first, so the preselected oldest image is the last cell.
        assertTrue(marked(cells.get(3)) && !marked(cells.get(0)));

        // With a limit of 2 and one image preselected, the first tap selects and the second is
        // refused with a toast; deselecting the preselected cell then frees room for the refused
        // one.
        cells.get(0).performClick();
        cells.get(1).performClick();
        assertEquals("最多不能超过2张图片", lastToast());
        cells.get(3).performClick();
        cells.get(1).performClick();
        idleFor(100);
        cells = cells(picker);
        assertTrue(marked(cells.get(0)) && marked(cells.get(1)) && !marked(cells.get(3)));
        picker.onBackPressed();
        // Back returns the selection in cell order, newest first.
        assertEquals(Arrays.asList(may2, may1), shadowOf(picker).getResultIntent().getStringArrayListExtra("paths"));
    }

    @Test
    public void squareDetailLikesReportsAndDeletesAndTheListFollows() throws Exception {
        post("1000002", "创业", "奶茶店", "找合伙人");
        post("1000001", "商务", "外贸", "我的帖子");
        SquareActivity square = openSquare();
        final ListView lv = list(square);
        waitFor(() -> rowViews(lv).size() == 2);

        rowViews(lv).get(1).findViewById(R.id.tv_content).performClick();
        IntentForResult opened = shadowOf(square).getNextStartedActivityForResult();
        SquareDetailActivity other = open(opened, SquareDetailActivity.class);
        // Delete is hidden on another user's post.
        assertEquals(View.GONE, other.findViewById(R.id.tv_delete).getVisibility());
        final TextView zan = (TextView) other.findViewById(R.id.tv_zan);
        // Each tap flips the count and the selected state; after like, unlike and like, the server
        // holds exactly one support, by the logged-in account.
        zan.performClick();
        waitFor(() -> "1".equals(zan.getText().toString()) && zan.isSelected());
        ((GridView) other.findViewById(R.id.gv_zan)).getChildAt(0).performClick();
        assertEquals(AllSupportActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        zan.performClick();
        waitFor(() -> "0".equals(zan.getText().toString()) && !zan.isSelected());
        zan.performClick();
        waitFor(zan::isSelected);
        synchronized (server) {
            assertEquals("m1000001", server.supports.get(0).getString("account"));
            assertEquals(1, server.supports.size());
        }

        byText(other, "举报").performClick();
        AlertDialog reasons = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Reason item 3 is chosen; the report records type S, the logged-in account as accuser,
        // the poster as accused and the chosen reason.
        shadowOf(reasons).clickOnItem(3);
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "举报成功，我们会尽快处理".equals(lastToast()));
        synchronized (server) {
            JSONObject r = server.reports.get(0);
            assertEquals("S m1000001 m1000002 欺诈骗钱", r.getString("type") + " " + r.getString("accuser") + " "
                    + r.getString("accused") + " " + r.getString("content"));
        }
        other.onBackPressed();
        returnTo(square, opened, other);
        // Returning from the detail screen updates the square row to count 1 with the like
        // selected.
        assertTrue(rows(lv).endsWith("找合伙人 需求： 需求找合伙人 1\n"));
        assertTrue(rowViews(lv).get(1).findViewById(R.id.tv_zan).isSelected());

        rowViews(lv).get(0).findViewById(R.id.tv_content).performClick();
        opened = shadowOf(square).getNextStartedActivityForResult();
        SquareDetailActivity mine = open(opened, SquareDetailActivity.class);
        mine.findViewById(R.id.tv_delete).performClick();
        // Confirming the delete on one's own post removes it both from the list and from the
        // server.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        waitFor(mine::isFinishing);
        returnTo(square, opened, mine);
        assertEquals("小红 刚刚 奶茶店 找合伙人 需求： 需求找合伙人 1\n", rows(lv));
        synchronized (server) {
            assertEquals(1, server.squares.size());
        }
    }

    @Test
    public void listRowsLikeAndUnlikeAndRewardPostsShowTheAmount() throws Exception {
        post("1000002", "求助", "300", "求推荐医生");
        SquareActivity square = openSquare();
        final ListView lv = list(square);
        // A 求助 post shows its lable in the row as a reward amount.
        waitFor(() -> rows(lv).equals("小红 刚刚 赏金300元 求推荐医生 需求： 需求求推荐医生 0\n"));
        rowViews(lv).get(0).findViewById(R.id.tv_zan).performClick();
        // Liking from the row updates the count in place and adds one server support; a second tap
        // removes both.
        waitFor(() -> rows(lv).endsWith(" 1\n") && rowViews(lv).get(0).findViewById(R.id.tv_zan).isSelected());
        synchronized (server) {
            assertEquals(1, server.supports.size());
        }
        rowViews(lv).get(0).findViewById(R.id.tv_zan).performClick();
        waitFor(() -> rows(lv).endsWith(" 0\n") && !rowViews(lv).get(0).findViewById(R.id.tv_zan).isSelected());
        synchronized (server) {
            assertTrue(server.supports.isEmpty());
        }
    }

    @Test
    public void aPersonsPostsOpenFromTheSquareRowOfTheProfile() throws Exception {
        post("1000001", "创业", "咖啡", "我的第一帖");
        post("1000002", "情感", "心情", "别人的帖子");
        // The square row of the m-prefixed profile lists only that account's posts.
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("account", "m1000001")).setup().get();
        profile.findViewById(R.id.ll_square).performClick();
        final ListView lv = list(next(profile, SquarePersonActivity.class));
        waitFor(() -> rows(lv).equals("小明 刚刚 咖啡 我的第一帖 需求： 需求我的第一帖 0\n"));
    }
}
