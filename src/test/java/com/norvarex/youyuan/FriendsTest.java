/*
 * Robolectric tests for the contacts page, remarks, friend requests and search. Friend requests
 * travel through the Easemob contact manager: incoming ones are raised by calling its contact
 * listener, and outgoing ones are read back through sent(). The tests also show two forms for each
 * account. Circle 1 uses the plain account, circle 2 uses an "a"-prefixed one, and request
 * payloads start with the matching circle number. Received requests are stored and read back
 * through LiteOrmUtil.getMsgs. MainActivity.currentCircle is static, so the tests that rely on it
 * set it themselves.
 */
package com.norvarex.youyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.norvarex.youyuan.activity.ErDuPeopleActivity;
import com.norvarex.youyuan.activity.LinkRecordActivity;
import com.norvarex.youyuan.activity.MainActivity;
import com.norvarex.youyuan.activity.NearPersonActivity;
import com.norvarex.youyuan.activity.NewFriendActivity;
import com.norvarex.youyuan.activity.PhoneActivity;
import com.norvarex.youyuan.activity.ReqForAddActivity;
import com.norvarex.youyuan.activity.SearchActivity;
import com.norvarex.youyuan.activity.UserInfoActivity;
import com.norvarex.youyuan.bean.Msg;
import com.norvarex.youyuan.adapter.ExpandableListAdapter;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.bean.youYuanRequest;
import com.norvarex.youyuan.customview.DlgSingleEdit;
import com.norvarex.youyuan.database.LiteOrmUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Contacts, remarks, friend requests sent and received, search by account. */
public class FriendsTest extends AppTest {

    /**
     * Two registered accounts, with no friendship yet, logged in as 1234567.
     */
    @Before
    public void twoPeople() throws Exception {
        register("1234567", "13800000001", "小明", "123456");
        register("7654321", "13800000002", "小红", "123456");
        login("1234567", "123456");
    }

    @Test
    public void contactsAreSortedByPinyinLetterAndTheSideBarRowsAndHeaderRowsLeadOn() throws Exception {
        // A mix of Chinese, Latin and digit-led names is used to test sorting. Entry i becomes
        // account 2000001 + i, a friend in circle 1.
        String[] names = { "张三", "Bob", "李四", "安娜", "9号", "赵六", "阿强", "王五", "杨八", "周七", "8号" };
        for (int i = 0; i < names.length; i++) {
            friend(String.valueOf(2000001 + i), names[i], 1);
        }
        MainActivity main = contacts();
        ListView list = (ListView) main.findViewById(R.id.lv_friends);
        // 11 friends plus one header view make an adapter count of 12.
        waitFor(() -> list.getAdapter().getCount() == 12);
        // Names are grouped under their pinyin or Latin initial in A to Z order. Names starting
        // with a digit go under "#" at the end. Only the first row of each group shows its letter.
        assertEquals("A:安娜,阿强 B:Bob L:李四 W:王五 Y:杨八 Z:张三,赵六,周七 #:9号,8号", shown(list));

        // Touching W on the side bar scrolls the list so that 王五 becomes its first visible child.
        touch(main.findViewById(R.id.sidrbar), 'W');
        idleFor(100);
        assertEquals("王五", ((TextView) list.getChildAt(0).findViewById(R.id.tv_nike)).getText().toString());
        DiscoverTest.row(list, "王五").performClick();
        // 王五 is names[7], so its account is 2000001 + 7 = 2000008.
        assertEquals("2000008", shadowOf(main).getNextStartedActivity().getStringExtra("account"));

        // This friend is added after the list has loaded, so it only appears after a
        // pull-to-refresh, raising the count from 12 to 13.
        friend("2000012", "钱十", 1);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
        // The list is scrolled to the top first, since SwipeRefreshLayout starts a refresh only
        // when its child cannot scroll up.
        list.setSelection(0);
        idleFor(100);
        pullDown(swipe);
        waitFor(() -> list.getAdapter().getCount() == 13);
        // When the refresh has ended, the spinner must stop.
        assertFalse(swipe.isRefreshing());

        // The link row starts hidden. After rl_friend is tapped it can be clicked, and it hands
        // the circle-2 account a1234567 to the link record screen.
        assertEquals(View.GONE, main.findViewById(R.id.ll_search_friend_link).getVisibility());
        main.findViewById(R.id.ll_new_friend).performClick();
        next(main, NewFriendActivity.class);
        main.findViewById(R.id.rl_friend).performClick();
        main.findViewById(R.id.ll_search_friend_link).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(LinkRecordActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("a1234567", ((User) link.getSerializableExtra("curUser")).getAccount());
    }

    @Test
    public void aLongPressSetsARemarkThatTheServerKeepsAndTheListShows() throws Exception {
        call("rs/addFriend", "senderAccount", "1234567", "receiverAccount", "7654321", "groupId", "1");
        MainActivity main = contacts();
        ListView list = (ListView) main.findViewById(R.id.lv_friends);
        waitFor(() -> DiscoverTest.row(list, "小红") != null);
        remark(list, "小红", "红红");
        // A long press opens a DlgSingleEdit titled "修改备注".
        assertEquals("修改备注", MainScreenTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title));
        waitFor(() -> DiscoverTest.row(list, "红红") != null);
        synchronized (server) {
            // The server stores remarks under the key "sender>receiver".
            assertEquals("红红", server.remarks.get("1234567>7654321"));
        }

        DiscoverTest.row(list, "红红").performLongClick();
        DlgSingleEdit dlg = (DlgSingleEdit) ShadowDialog.getLatestDialog();
        // Clearing the text disables the confirm button. The click below must then close the
        // dialog without sending anything, so the stored remark stays "红红".
        dlg.et_info.setText("");
        assertFalse(dlg.bt_positive.isEnabled());
        dlg.bt_positive.performClick();
        assertFalse(dlg.isShowing());
        Thread.sleep(300); // a request, had one gone out, would have reached the server by now
        synchronized (server) {
            assertEquals("红红", server.remarks.get("1234567>7654321"));
        }
    }

    @Test
    public void aRemarkChangedAgainShowsTheNewOneBeforeAndAfterAReload() throws Exception {
        call("rs/addFriend", "senderAccount", "1234567", "receiverAccount", "7654321", "groupId", "1");
        call("user/updateRemark", "senderAccount", "1234567", "receiverAccount", "7654321", "remark", "红红");
        MainActivity main = contacts();
        ListView list = (ListView) main.findViewById(R.id.lv_friends);
        waitFor(() -> DiscoverTest.row(list, "红红") != null);
        // The old remark "红红" is the row being pressed, so the row must be found under the name it
        // currently shows.
        remark(list, "红红", "小红同学");
        waitFor(() -> DiscoverTest.row(list, "小红同学") != null);
        // After a reload from the server, the changed remark must still show.
        pullDown((SwipeRefreshLayout) main.findViewById(R.id.swipe_container));
        idleFor(500);
        waitFor(() -> DiscoverTest.row(list, "小红同学") != null);
    }

    @Test
    public void aFriendRequestGoesToTheMainAccountWithTheEditedText() throws Exception {
        // An a-prefixed account opens the profile in its circle-2 form.
        UserInfoActivity profile = profile("a7654321");
        waitFor(() -> profile.findViewById(R.id.rl_send_or_add).isShown());
        assertEquals("加好友", MainScreenTest.text(profile.getWindow().getDecorView(), R.id.bt_search_link));
        profile.findViewById(R.id.bt_search_link).performClick();
        ReqForAddActivity req = next(profile, ReqForAddActivity.class);
        EditText text = (EditText) req.findViewById(R.id.et_indentifyinfo);
        // The request text starts out as "我是" plus my name and can be edited.
        assertEquals("我是小明", text.getText().toString());
        text.setText("我是小明，同学");
        DiscoverTest.textView(req.getWindow().getDecorView(), "发送").performClick();
        waitFor(() -> "请求已发送".equals(lastToast()));
        assertTrue(req.isFinishing());
        String[] sent = sent().get(0);
        assertEquals("7654321", sent[0]);
        // The request goes to the plain account 7654321. Its payload begins with circle 2 and the
        // a-prefixed pair, followed by "req", a 0 field, and the edited text.
        assertEquals("2,a1234567,a7654321,req,0,我是小明，同学", sent[1]);
    }

    @Test
    public void withoutChatARequestIsNotSentAndTheAppSaysItIsConnecting() throws Exception {
        UserInfoActivity profile = profile("7654321");
        waitFor(() -> profile.findViewById(R.id.rl_send_or_add).isShown());
        assertEquals("加好友", MainScreenTest.text(profile.getWindow().getDecorView(), R.id.bt_search_link));
        profile.findViewById(R.id.bt_search_link).performClick();
        ReqForAddActivity req = next(profile, ReqForAddActivity.class);
        // Logging out of chat before sending must block the request. A toast is shown, the screen
        // stays open, and no invitation is recorded.
        EMChatManager.getInstance().logout();
        DiscoverTest.textView(req.getWindow().getDecorView(), "发送").performClick();
        idleFor(500);
        assertEquals("正在连接聊天服务器，请稍后再试", lastToast());
        assertFalse(req.isFinishing());
        assertTrue(sent().isEmpty());
    }

    @Test
    public void anIncomingFriendRequestIsStoredListedAndAgreedToMakingTheTwoFriends() throws Exception {
        MainActivity main = contacts();
        View badge = main.findViewById(R.id.iv_req_close);
        assertEquals(View.GONE, badge.getVisibility());
        // This payload is a circle-1 request from 小红, given straight to the contact listener as
        // the chat SDK would deliver it.
        EMContactManager.getInstance().getContactListener().onContactInvited("7654321", "1,7654321,1234567,req,0,我是小红");
        idleFor(100);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The request is stored as an unread circle-1 message, and the new-friend badge shows.
        assertEquals(Msg.STATUS_UNREAD, LiteOrmUtil.getMsgs(1).get(0).getStatus());

        main.findViewById(R.id.ll_new_friend).performClick();
        NewFriendActivity reqs = next(main, NewFriendActivity.class);
        ListView lv = (ListView) reqs.findViewById(R.id.lv_reqs);
        waitFor(() -> DiscoverTest.row(lv, "同意") != null
                && "小红".equals(MainScreenTest.text(DiscoverTest.row(lv, "同意"), R.id.tv_nike)));
        View row = DiscoverTest.row(lv, "同意");
        assertEquals("小红\n请求加为好友\n我是小红\n同意", visibleText(row));
        // Showing the request on the list marks the stored message as read.
        assertEquals(Msg.STATUS_READED, LiteOrmUtil.getMsgs(1).get(0).getStatus());

        row.findViewById(R.id.button1).performClick();
        waitFor(() -> !sent().isEmpty());
        synchronized (server) {
            // Agreeing creates one relation on the server in group 1. It also turns the stored
            // message into "res" and sends a reply to 7654321.
            assertEquals(1, server.relations.size());
            assertEquals(1, server.relations.get(0).getIntValue("groupId"));
        }
        assertEquals("res", LiteOrmUtil.getMsgs(1).get(0).getType());
        assertEquals("已同意", MainScreenTest.text(row, R.id.button1));
        assertEquals("7654321", sent().get(0)[0]);
        // The reply payload swaps sender and receiver, turns "req" into "res", and keeps the
        // request's fields and text.
        assertEquals("1,1234567,7654321,res,0,我是小红", sent().get(0)[1]);
        ListView contacts = (ListView) main.findViewById(R.id.lv_friends);
        waitFor(() -> DiscoverTest.row(contacts, "小红") != null);
    }

    @Test
    public void agreeingToACloserCircleMovesThePairAndASwipeDeletesARequest() throws Exception {
        // The pair already has a circle-2 relation, group 2, between their a-prefixed accounts.
        call("rs/addFriend", "senderAccount", "a1234567", "receiverAccount", "a7654321", "groupId", "2");
        MainActivity main = contacts();
        main.findViewById(R.id.rl_friend).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.iv_req_friend).getVisibility());
        // This circle-2 request carries "1,1" as its last fields, and its row reads "请求提升为熟识圈好友".
        // The second call is a plain circle-1 request.
        EMContactManager.getInstance().getContactListener().onContactInvited("7654321", "2,a7654321,a1234567,req,1,1");
        EMContactManager.getInstance().getContactListener().onContactInvited("7654321", "1,7654321,1234567,req,0,我是小红");
        idleFor(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_req_friend).getVisibility());
        main.findViewById(R.id.ll_new_friend).performClick();
        NewFriendActivity reqs = next(main, NewFriendActivity.class);
        ListView lv = (ListView) reqs.findViewById(R.id.lv_reqs);
        waitFor(() -> DiscoverTest.row(lv, "请求提升为熟识圈好友") != null);
        // After rl_friend is tapped, the list holds only the circle-2 request, not the circle-1
        // one delivered with it.
        assertEquals(1, lv.getAdapter().getCount());
        DiscoverTest.row(lv, "请求提升为熟识圈好友").findViewById(R.id.button1).performClick();
        waitFor(() -> !sent().isEmpty());
        synchronized (server) {
            // Agreeing to this request moves the existing relation from group 2 to group 1.
            assertEquals(1, server.relations.get(0).getIntValue("groupId"));
        }
        assertEquals("2,a1234567,a7654321,res,1,1", sent().get(0)[1]);

        View row = DiscoverTest.row(lv, "已同意");
        // A 200-pixel leftward drag on the agreed row reveals its "删除" button.
        DiscoverTest.drag(lv, row.getRight() - 10, row.getTop() + 10, -200, 0);
        idleFor(100);
        DiscoverTest.textView(lv, "删除").performClick();
        idleFor(100);
        assertEquals(0, lv.getAdapter().getCount());
        // Deleting removes the row and the stored circle-2 message.
        assertTrue(LiteOrmUtil.getMsgs(2).isEmpty());
    }

    @Test
    public void theNewFriendsScreenSearchesAndItsTagIconOpensThePeopleScreenOfTheCircle() throws Exception {
        Class<?>[] screens = { PhoneActivity.class, ErDuPeopleActivity.class, NearPersonActivity.class };
        // Circles 1 to 3 map in order to the phone, ErDu people and nearby people screens. The
        // search field opens SearchActivity in each circle.
        for (int circle = 1; circle <= 3; circle++) {
            MainActivity.currentCircle = circle;
            NewFriendActivity reqs = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
            reqs.findViewById(R.id.iv_new_friend_tag).performClick();
            assertEquals(screens[circle - 1].getName(), shadowOf(reqs).getNextStartedActivity().getComponent().getClassName());
            reqs.findViewById(R.id.et_search_account_tag).performClick();
            next(reqs, SearchActivity.class);
        }
    }

    @Test
    public void searchingAnAccountOfTheCircleShowsItsRowWhichOpensTheProfile() throws Exception {
        MainActivity.currentCircle = 2;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView lv = (ListView) search.findViewById(R.id.lv_search);
        View empty = search.findViewById(R.id.iv_search_null);
        EditText et = (EditText) search.findViewById(R.id.et_search);
        et.setText("a765432");
        // The partial account "a765432" matches nothing, which shows the empty image.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        et.setText("a7654321");
        waitFor(() -> DiscoverTest.row(lv, "小红") != null);
        assertEquals(View.GONE, empty.getVisibility());
        DiscoverTest.row(lv, "小红").performClick();
        assertEquals("a7654321", next(search, UserInfoActivity.class).getIntent().getStringExtra("account"));
        // Opening a result also finishes the search screen.
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchFindsOnlyAccountsOfTheCurrentCircleAndClearingEmptiesIt() throws Exception {
        MainActivity.currentCircle = 2;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView lv = (ListView) search.findViewById(R.id.lv_search);
        View empty = search.findViewById(R.id.iv_search_null);
        EditText et = (EditText) search.findViewById(R.id.et_search);
        // In circle 2 the plain account 7654321 is not found. Only the a-prefixed form matches.
        et.setText("7654321");
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, lv.getAdapter().getCount());
        et.setText("a7654321");
        waitFor(() -> lv.getAdapter().getCount() == 1);
        // Clearing empties the results and hides the empty image. The clear button becomes
        // INVISIBLE rather than GONE.
        search.findViewById(R.id.search_clear).performClick();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_clear).getVisibility());
    }

    @Test
    public void theRequestListDrawsItsGroupTitlesAndEachRequestsState() {
        youYuanRequest agreed = new youYuanRequest();
        // Status "0" is drawn as "同意" and status "1" as "等待验证", in the child row's textView2.
        agreed.setStatus("0");
        youYuanRequest waiting = new youYuanRequest();
        waiting.setStatus("1");
        ExpandableListView list = new ExpandableListView(app);
        ExpandableListAdapter adapter = new ExpandableListAdapter(app, new String[] { "我的请求", "别人的请求" },
                Arrays.asList(Arrays.asList(agreed), Arrays.asList(waiting)));
        list.setAdapter(adapter);
        assertEquals("别人的请求", ((TextView) adapter.getGroupView(1, true, null, list)).getText().toString());
        assertEquals("同意", MainScreenTest.text(adapter.getChildView(0, 0, false, null, list), R.id.textView2));
        assertEquals("等待验证", MainScreenTest.text(adapter.getChildView(1, 0, false, null, list), R.id.textView2));
    }

    // ---------------------------------------------------------------- helpers

    /** Registers a person and makes them my friend in the circle, as agreeing to a request does. */
    void friend(String account, String name, int circle) throws Exception {
        // The phone number is "139" + account + "0". For example, 2000001 gives 13920000010.
        register(account, "139" + account + "0", name, "123456");
        call("rs/addFriend", "senderAccount", "1234567", "receiverAccount", account, "groupId", String.valueOf(circle));
    }

    /** Opens the main screen on its contacts page. */
    MainActivity contacts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the contacts tab is what brings lv_friends and the side bar into use.
        main.findViewById(R.id.tv_tab_contact).performClick();
        return main;
    }

    UserInfoActivity profile(String account) {
        return Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("account", account)).setup().get();
    }

    /** Each row's letter header (where shown) and name. */
    static String shown(ListView list) {
        StringBuilder s = new StringBuilder();
        // Header views are skipped, so the first entry is the first friend row.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView letter = (TextView) row.findViewById(R.id.tv_catalog);
            // A row with a visible letter starts a new group as " X:name", and other rows add
            // ",name". trim drops the leading space, giving "A:安娜,阿强 B:Bob".
            s.append(letter.getVisibility() == View.VISIBLE ? " " + letter.getText() + ":" : ",")
                    .append(((TextView) row.findViewById(R.id.tv_nike)).getText());
        }
        return s.toString().trim();
    }

    void remark(ListView list, String row, String remark) {
        DiscoverTest.row(list, row).performLongClick();
        DlgSingleEdit dlg = (DlgSingleEdit) ShadowDialog.getLatestDialog();
        dlg.et_info.setText(remark);
        dlg.bt_positive.performClick();
        assertFalse(dlg.isShowing());
    }

    /** A finger on the side bar's letter. */
    static void touch(View side, char letter) {
        // The bar is split into 27 equal bands, A to Z then "#", and the touch lands in a band's
        // middle. 'W' is index 22, so y = height × 22.5 / 27.
        float y = side.getHeight() * ((letter == '#' ? 26 : letter - 'A') + 0.5f) / 27;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same spot, 5 pixels from the left edge, select the letter.
        side.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        side.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
    }

    /** Drags the list down; the spinner's move ends in mRefreshListener, as Robolectric draws no frames. */
    void pullDown(SwipeRefreshLayout swipe) throws Exception {
        DiscoverTest.drag(swipe, swipe.getWidth() / 2f, 20, 0, 600);
        // The 600-pixel drag must already have started refreshing before the listener is ended by
        // hand.
        assertTrue(swipe.isRefreshing());
        // The private field name is read by reflection, so this only works while
        // SwipeRefreshLayout keeps a field of that name.
        Field spun = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spun.setAccessible(true);
        ((Animation.AnimationListener) spun.get(swipe)).onAnimationEnd(null);
        // This gives the refresh time to reload the list after the listener fires.
        idleFor(1000);
    }

    static List<String[]> sent() {
        // Each entry is used as [receiver account, payload].
        return EMContactManager.getInstance().getSentInvitations();
    }
}
