package com.norvarex.youyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvarex.youyuan.activity.DynamicActivity;
import com.norvarex.youyuan.activity.DynamicDetailActivity;
import com.norvarex.youyuan.activity.LocalImgsActivity;
import com.norvarex.youyuan.activity.MainActivity;
import com.norvarex.youyuan.activity.PublishDynamicActivity;
import com.norvarex.youyuan.activity.RelationMeActivity;
import com.norvarex.youyuan.adapter.DynamicAdapter;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.fragment.DynamicFrag;
import com.norvarex.youyuan.bean.UserDynamic;
import com.norvarex.youyuan.helper.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Issue 9, jobs 1 to 3 and 8: the main screen, its circles, publishing and the feed. */
public class MainScreenTest extends AppTest {

    @Before
    public void twoPeople() throws Exception {
        register("1234567", "13800000001", "小明", "123456");
        register("7654321", "13800000002", "小红", "123456");
        login("1234567", "123456");
    }

    @Test
    public void theMenuShowsTheCircleUserAndChoosingACircleSwitchesHeaderFeedAndContacts() throws Exception {
        call("rs/addFriend", "senderAccount", "a1234567", "receiverAccount", "a7654321", "groupId", "2");
        post("1234567", "熟识圈的动态");
        post("a7654321", "友好圈的动态");
        MainActivity main = openMain(1);
        View left = main.findViewById(R.id.fl_main_left);
        assertEquals("小明", text(left, R.id.tv_nike));
        assertEquals("1234567", text(left, R.id.tv_le_account));
        assertEquals("熟识圈的动态", feedContent(main, 0));
        ListView contacts = (ListView) main.findViewById(R.id.lv_friends);
        waitFor(() -> contacts.getAdapter().getCount() == 0);

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.iv_main_menu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        left.findViewById(R.id.rl_friend).performClick();
        settle(drawer);
        assertEquals(2, MainActivity.currentCircle);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("a1234567", text(left, R.id.tv_le_account));
        assertTrue(left.findViewById(R.id.iv_left_friend).isSelected());
        assertEquals(R.drawable.bg_user_you, shadowOf(((ImageView) main.findViewById(R.id.iv_dynamic_header))
                .getDrawable()).getCreatedFromResId());
        waitFor(() -> feed(main).getCount() == 1 && "友好圈的动态".equals(feedContent(main, 0)));
        waitFor(() -> contacts.getAdapter().getCount() == 1);
        assertEquals("小红", text(contacts.getAdapter().getView(0, null, contacts), R.id.tv_nike));

        // the circle already shown only opens and closes the menu
        left.findViewById(R.id.rl_friend).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        left.findViewById(R.id.rl_friend).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(2, MainActivity.currentCircle);
    }

    @Test
    public void aPublishedDynamicGoesToTheTopOfTheFeedAndToTheServer() throws Exception {
        post("1234567", "旧的动态");
        MainActivity main = openMain(1);
        main.findViewById(R.id.tv_base_title_right_text).performClick();
        IntentForResult publish = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST_CODE_PUBLISH_DYNAMIC, publish.requestCode);
        PublishDynamicActivity pub = org.robolectric.Robolectric.buildActivity(PublishDynamicActivity.class,
                publish.intent).setup().get();
        GridView images = (GridView) pub.findViewById(R.id.gv_item_active);
        images.getAdapter().getView(0, null, images).findViewById(R.id.iv_active_images).performClick();
        IntentForResult pick = shadowOf(pub).getNextStartedActivityForResult();
        assertEquals(LocalImgsActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(9, pick.intent.getIntExtra("maxNum", 0));
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(image().getPath());
        shadowOf(pub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        assertEquals(2, images.getAdapter().getCount());
        ((EditText) pub.findViewById(R.id.et_content)).setText("今天天气很好");
        pub.findViewById(R.id.tv_base_title_right_text).performClick();
        waitFor(pub::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pub).getResultCode());
        shadowOf(main).receiveResult(publish.intent, Activity.RESULT_OK, shadowOf(pub).getResultIntent());

        assertEquals(2, feed(main).getCount());
        View row = feedRow(main, 0);
        assertEquals("今天天气很好", text(row, R.id.tv_content));
        assertEquals("小明", text(row, R.id.tv_nike));
        assertEquals(1, ((GridView) row.findViewById(R.id.gv_item_active)).getAdapter().getCount());
        synchronized (server) {
            assertEquals(2, server.dynamics.size());
            assertEquals("今天天气很好", server.dynamics.get(1).getString("content"));
            assertEquals("1234567", server.dynamics.get(1).getString("account"));
            assertTrue(server.dynamics.get(1).getString("img").startsWith("http"));
        }
    }

    @Test
    public void theFeedPagesUpToNoMoreAndReloadsPageOneOnPullDown() throws Exception {
        for (int i = 1; i <= 12; i++) {
            post("1234567", "第" + i + "条");
        }
        MainActivity main = openMain(10);
        assertEquals("第12条", feedContent(main, 0));
        pull(main, false);
        waitFor(() -> feed(main).getCount() == 12);
        assertEquals("第1条", feedContent(main, 11));
        pull(main, false);
        waitFor(() -> "没有更多了".equals(lastToast()));
        assertEquals(12, feed(main).getCount());

        post("1234567", "第13条");
        pull(main, true);
        waitFor(() -> feed(main).getCount() == 10 && "第13条".equals(feedContent(main, 0)));

        main.findViewById(R.id.iv_avatar_bg_dynamic).performClick();
        Intent own = shadowOf(main).getNextStartedActivity();
        assertEquals(DynamicActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("1234567", ((User) own.getSerializableExtra("user")).getAccount());
    }

    @Test
    public void likesAndCommentsMadeInTheDetailShowInTheFeedRowOnReturn() throws Exception {
        post("1234567", "一条动态");
        MainActivity main = openMain(1);
        feedRow(main, 0).performClick();
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DynamicDetailActivity.class.getName(), open.intent.getComponent().getClassName());
        DynamicDetailActivity detail = org.robolectric.Robolectric.buildActivity(DynamicDetailActivity.class,
                open.intent).setup().get();
        detail.findViewById(R.id.tv_zan).performClick();
        waitFor(() -> detail.findViewById(R.id.tv_zan).isSelected());
        ((EditText) detail.findViewById(R.id.et_comment)).setText("沙发");
        detail.findViewById(R.id.bt_dis_dynamic).performClick();
        waitFor(() -> "1".equals(text(detail.getWindow().getDecorView(), R.id.tv_cmt_num)));
        detail.onBackPressed();
        shadowOf(main).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

        View row = feedRow(main, 0);
        assertEquals("赞 1", text(row, R.id.tv_zan));
        assertEquals("评论 1", text(row, R.id.tv_cmt_num));
    }

    // ---------------------------------------------------------------- helpers

    /** Publishes as the server takes it from the app; returns the new dynamic's id. */
    String post(String account, String content) throws Exception {
        return call("dynamic/addDynamic", "account", account, "content", content).getJSONObject("ud").getString("id");
    }

    /** Opens the main screen and waits for the current circle's first page. */
    MainActivity openMain(int expected) throws Exception {
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> feed(main).getCount() == expected);
        return main;
    }

    static DynamicAdapter feed(Activity a) {
        return (DynamicAdapter) ((HeaderViewListAdapter) feedList(a).getAdapter()).getWrappedAdapter();
    }

    static DynamicFrag frag(Activity a) {
        return (DynamicFrag) ((MainActivity) a).getSupportFragmentManager().findFragmentByTag("dynamic");
    }

    static ListView feedList(Activity a) {
        return frag(a).getPullToRefreshListView().getRefreshableView();
    }

    static View feedRow(Activity a, int position) {
        return feed(a).getView(position, null, feedList(a));
    }

    static String feedContent(Activity a, int position) {
        return ((UserDynamic) feed(a).getItem(position)).getContent();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    File image() throws Exception {
        File img = File.createTempFile("pic", ".jpg");
        Files.write(img.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        return img;
    }

    void settle(DrawerLayout drawer) {
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            idleFor(20);
        }
    }

    /** Drags the feed down from its top, or up from its end, as a finger would, and lets the delay pass. */
    void pull(Activity a, boolean down) {
        ListView list = feedList(a);
        PullToRefreshListView ptr = frag(a).getPullToRefreshListView();
        if (!down) {
            list.setSelection(list.getCount() - 1);
            idleFor(50);
        }
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, dy = down ? 600 : -600;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        idleFor(1100);
    }
}
