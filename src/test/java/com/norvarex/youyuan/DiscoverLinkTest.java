/*
 * Drives the connection-finding screens under Robolectric against the server that AppTest starts
 * for each test. Each test seeds people, friendships, uploaded numbers and requests through
 * call(), logs in, builds an activity, clicks through it, then checks toasts, visible row text,
 * the intents that were started and the requests the server holds. The private helpers here and
 * the row, drag and textView helpers imported from DiscoverTest supply the shared setup and
 * gestures. Reads of the server's collections hold the server's monitor, as everywhere else in
 * these tests.
 */
package com.norvarex.youyuan;

import static com.norvarex.youyuan.DiscoverTest.addressBook;
import static com.norvarex.youyuan.DiscoverTest.drag;
import static com.norvarex.youyuan.DiscoverTest.row;
import static com.norvarex.youyuan.DiscoverTest.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.norvarex.youyuan.activity.LinkDetailActivity;
import com.norvarex.youyuan.activity.LinkPermissionActivity;
import com.norvarex.youyuan.activity.LinkRecordActivity;
import com.norvarex.youyuan.activity.MainActivity;
import com.norvarex.youyuan.activity.PhoneActivity;
import com.norvarex.youyuan.activity.UserInfoActivity;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.bean.youYuanRequest;
import com.norvarex.youyuan.customview.DlgDelNormal;
import com.norvarex.youyuan.utils.AHC;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Discover: finding a connection, the connection records and the connection detail. */
public class DiscoverLinkTest extends AppTest {

    /**
     * Four people; register() gives each of them three circle profiles, and the tests below
     * address those profiles by prefixed accounts such as a1000001 or m1000001.
     */
    private void people() throws Exception {
        register("1000001", "13800000001", "我", "pw");
        register("1000002", "13800000002", "老王", "pw");
        register("1000003", "13800000003", "小丙", "pw");
        register("1000004", "13800000004", "小丁", "pw");
    }

    /**
     * Makes a and b friends in the given circle id. The answer is not checked, so a refusal here
     * only shows up in the later assertions.
     */
    private void friends(String a, String b, String circle) throws Exception {
        call("rs/addFriend", "senderAccount", a, "receiverAccount", b, "groupId", circle);
    }

    /**
     * Builds the profile screen for one account. It waits until the button text 找连系 is drawn,
     * because that text only appears once the asynchronous profile load has finished.
     */
    private UserInfoActivity profile(String account) throws Exception {
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("account", account)).setup().get();
        waitFor(() -> visibleText(info.getWindow().getDecorView()).contains("找连系"));
        return info;
    }

    /**
     * Clicks the button and waits until some activity start is queued. peekNextStartedActivity
     * leaves the intent in place, so next() or getNextStartedActivity can still consume it
     * afterwards.
     */
    private void searchLink(UserInfoActivity info) throws Exception {
        info.findViewById(R.id.bt_search_link).performClick();
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
    }

    /**
     * Taps a third of the way across the row at its vertical middle. The looper clock is advanced
     * by 1000 ms between DOWN and UP, past the long-press timeout, so the list sees a long press
     * and not a click; the UP event carries the matching time t + 1000.
     */
    private void longPress(View list, View row) {
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 3f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idleFor(1000);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(100);
    }

    /**
     * Asserts that the server holds exactly one connection request and returns it. Tests use this
     * to prove that a screen added or removed nothing beyond what they expect.
     */
    private JSONObject onlyRequest() {
        synchronized (server) {
            assertEquals(1, server.yyRequests.size());
            return server.yyRequests.get(0);
        }
    }

    /**
     * With no phone book uploaded, the first search only shows a toast and opens the permission
     * screen. Uploading 小丙's number from the contact list unlocks the search, and the second
     * search then sends one request with status "1", which the record row shows as 等待验证.
     */
    @Test
    public void findConnectionAsksForThePhoneBookFirstThenSendsTheRequest() throws Exception {
        people();
        friends("a1000001", "a1000002", "2");
        login("1000001", "pw");
        addressBook(app, "小丙", "13800000003");
        UserInfoActivity info = profile("a1000002");

        searchLink(info);
        assertEquals("请先上传手机通讯录", lastToast());
        LinkPermissionActivity permission = next(info, LinkPermissionActivity.class);
        permission.findViewById(R.id.bt_add_phone).performClick();
        PhoneActivity phone = next(permission, PhoneActivity.class);
        final ListView contacts = (ListView) phone.findViewById(R.id.lv_1);
        row(contacts, "小丙").findViewById(R.id.tv_add).performClick();
        waitFor(() -> visibleText(row(contacts, "小丙")).endsWith("已添加"));

        searchLink(info);
        assertEquals("请求已发送", lastToast());
        LinkRecordActivity records = next(info, LinkRecordActivity.class);
        final ListView lv = (ListView) records.findViewById(R.id.lv_link_record);
        waitFor(() -> row(lv, "老王") != null);
        assertEquals("我\n→\n老王\n等待验证", visibleText(row(lv, "老王")));
        JSONObject sent = onlyRequest();
        assertEquals("a1000001>a1000002:1", sent.getString("senderAccount") + ">"
                + sent.getString("receiverAccount") + ":" + sent.getString("status"));
    }

    /**
     * An existing request from m1000002 to m1000001 makes the search open the records directly: no
     * toast appears and no second request is added. Once the server forgets m1000002, the same
     * click only shows the server's refusal message.
     */
    @Test
    public void findConnectionAlreadyAskedOpensTheRecordsAndOtherRefusalsShowTheirMessage() throws Exception {
        people();
        friends("m1000001", "m1000002", "3");
        call("upphone/addPhone", "account", "1000001", "telephone", "13800000003");
        call("upphone/addPhone", "account", "1000002", "telephone", "13800000004");
        call("link/addYyReq", "senderAccount", "m1000002", "receiverAccount", "m1000001");
        login("1000001", "pw");
        UserInfoActivity info = profile("m1000002");

        searchLink(info);
        assertNull(lastToast());
        // The records screen receives the logged-in user's own profile as curUser, here the
        // m1000001 profile of the circle being searched.
        assertEquals("m1000001", ((User) shadowOf(info).getNextStartedActivity().getSerializableExtra("curUser")).getAccount());
        assertEquals("m1000002", onlyRequest().getString("senderAccount"));

        synchronized (server) {
            // Removing the user from the server's map is what makes the next search fail with
            // 用户不存在.
            server.users.remove("m1000002");
        }
        info.findViewById(R.id.bt_search_link).performClick();
        waitFor(() -> "用户不存在".equals(lastToast()));
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    /**
     * Logged in as the receiver 1000002. An unanswered incoming row only toasts on click; agreeing
     * sets the server status to "0" and makes the row open the detail screen. A pull to refresh
     * loads a second request, and a long press deletes the first one through the confirm dialog.
     */
    @Test
    public void connectionRecordsAgreeWaitReloadAndDelete() throws Exception {
        people();
        friends("a1000001", "a1000002", "2");
        friends("a1000003", "a1000002", "2");
        call("upphone/addPhone", "account", "1000001", "telephone", "13800000004");
        call("upphone/addPhone", "account", "1000003", "telephone", "13800000004");
        call("link/addYyReq", "senderAccount", "a1000001", "receiverAccount", "a1000002");
        login("1000002", "pw");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_friend).performClick();
        main.findViewById(R.id.tv_tab_contact).performClick();
        idleFor(100);
        main.findViewById(R.id.ll_search_friend_link).performClick();
        LinkRecordActivity records = next(main, LinkRecordActivity.class);
        final ListView lv = (ListView) records.findViewById(R.id.lv_link_record);
        waitFor(() -> row(lv, "我") != null);
        assertEquals("我\n→\n老王\n同意", visibleText(row(lv, "我")));

        lv.performItemClick(row(lv, "我"), 0, 0);
        assertEquals("等待验证", lastToast());
        row(lv, "我").findViewById(R.id.bt_agree_see_link).performClick();
        waitFor(() -> visibleText(row(lv, "我")).endsWith("已同意"));
        assertEquals("0", onlyRequest().getString("status"));
        lv.performItemClick(row(lv, "我"), 0, 0);
        youYuanRequest opened = (youYuanRequest) shadowOf(records).getNextStartedActivity().getSerializableExtra("yy");
        assertEquals("a1000001", opened.getSender().getAccount());

        call("link/addYyReq", "senderAccount", "a1000003", "receiverAccount", "a1000002");
        SwipeRefreshLayout pull = (SwipeRefreshLayout) records.findViewById(R.id.srl_link);
        // Drags straight down by 600 px, starting 20 px from the top of the list, which is far
        // enough to trigger the refresh.
        drag(pull, lv.getWidth() / 2f, 20, 0, 600);
        assertTrue(pull.isRefreshing());
        // The spinner's move ends in this listener; Robolectric draws no frames that would end it.
        Field spun = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spun.setAccessible(true);
        ((Animation.AnimationListener) spun.get(pull)).onAnimationEnd(null);
        // Lets the refresh's delayed work run before polling for the newly loaded 小丙 row.
        idleFor(2000);
        waitFor(() -> row(lv, "小丙") != null);

        // A long press asks to delete and opens nothing else.
        longPress(lv, row(lv, "我"));
        assertNull(shadowOf(records).getNextStartedActivity());
        DlgDelNormal dialog = (DlgDelNormal) ShadowDialog.getLatestDialog();
        assertEquals("确定要删除这条内容吗？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.bt_positive.performClick();
        waitFor(() -> row(lv, "我") == null);
        // After the delete, only the a1000003 request added by the refresh is left on the server.
        assertEquals("a1000003", onlyRequest().getString("senderAccount"));
    }

    /**
     * Two paths lead from a1000001 to a1000002, one through a1000003 (小丙) and one through a1000004
     * (小丁). The detail pager shows one page per path, and its indicator reads 1/2, then 2/2.
     * Tapping a middle person, the own avatar or the other avatar opens that account's profile.
     */
    @Test
    public void connectionDetailShowsOnePagePerPathAndOpensTheProfiles() throws Exception {
        people();
        friends("a1000001", "a1000002", "2");
        friends("a1000001", "a1000003", "2");
        friends("a1000003", "a1000002", "2");
        friends("a1000001", "a1000004", "2");
        friends("a1000004", "a1000002", "2");
        call("upphone/addPhone", "account", "1000001", "telephone", "13800000003");
        call("link/addYyReq", "senderAccount", "a1000001", "receiverAccount", "a1000002");
        call("link/updateYyReq", "senderAccount", "a1000001", "receiverAccount", "a1000002", "status", "0");
        login("1000001", "pw");

        LinkRecordActivity records = Robolectric.buildActivity(LinkRecordActivity.class,
                new Intent().putExtra("curUser", MyApp.getInstance().getUser(1))).setup().get();
        final ListView lv = (ListView) records.findViewById(R.id.lv_link_record);
        waitFor(() -> row(lv, "老王") != null);
        lv.performItemClick(row(lv, "老王"), 0, 0);
        final LinkDetailActivity detail = next(records, LinkDetailActivity.class);
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        waitFor(() -> visibleText(detail.getWindow().getDecorView()).contains("1/2"));
        // The header shows the request's sender and receiver; only the current page's intermediate
        // person is inside the pager.
        assertTrue(visibleText(detail.getWindow().getDecorView()).startsWith("返回\n连系详情\n我\n→\n老王"));
        assertEquals("小丙", visibleText(pager));

        // Switches to the second page without animation; the idle then lets the pager lay that
        // page out.
        pager.setCurrentItem(1, false);
        idleFor(1000);
        assertEquals("小丁", visibleText(pager));
        assertEquals("2/2", ((TextView) detail.findViewById(R.id.indicator)).getText().toString());
        ((View) textView(pager, "小丁").getParent()).performClick();
        assertEquals("a1000004", shadowOf(detail).getNextStartedActivity().getStringExtra("account"));
        detail.findViewById(R.id.iv_me).performClick();
        assertEquals("a1000001", shadowOf(detail).getNextStartedActivity().getStringExtra("account"));
        detail.findViewById(R.id.iv_other).performClick();
        assertEquals("a1000002", shadowOf(detail).getNextStartedActivity().getStringExtra("account"));

        // A failed query (here a 404 without a body) closes the loading dialog.
        AHC.BASE_URL = server.getBaseUrl() + "files/";
        // Rebuilds the records screen with the same intent, so only the broken base URL differs
        // from the successful run above.
        records = Robolectric.buildActivity(LinkRecordActivity.class, records.getIntent()).setup().get();
        waitFor(() -> app.getString(R.string.request_fail).equals(lastToast()));
        assertFalse(records.loadingDialog.isShowing());
    }
}
