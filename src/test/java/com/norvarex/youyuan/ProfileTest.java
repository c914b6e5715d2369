/*
 * Drives the profile screen in Robolectric against the shared test server from AppTest. Each test
 * seeds accounts and relations through register and call, then opens UserInfoActivity with only an
 * account extra. It waits for the asynchronous load before checking visible text, button
 * visibility, started intents and what the server recorded. Setup logs in as the first of two
 * registered accounts, so every profile is viewed from that session. Server lists are read inside
 * synchronized (server), holding the same monitor as any other code that locks on server.
 */
package com.norvarex.youyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.norvarex.youyuan.activity.DynamicActivity;
import com.norvarex.youyuan.activity.EditUserInfoActivity;
import com.norvarex.youyuan.activity.FeedBackActivity;
import com.norvarex.youyuan.activity.MainActivity;
import com.norvarex.youyuan.activity.ShowBigAvatarActivity;
import com.norvarex.youyuan.activity.UserInfoActivity;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.customview.DlgDelNormal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import me.kaede.tagview.TagView;

/** The profile screen, its more menu, the big avatar and the chat entry. */
public class ProfileTest extends AppTest {

    /**
     * Every test starts from these two accounts and a session for the first; any further accounts
     * are registered inside the test that needs them.
     */
    @Before
    public void twoPeople() throws Exception {
        register("1234567", "13800000001", "小明", "123456");
        register("7654321", "13800000002", "小红", "123456");
        login("1234567", "123456");
    }

    @Test
    public void aFriendsProfileShowsAgePlaceSignatureLabelsAndLatestImages() throws Exception {
        // Relations and profile fields are written straight to the server before the screen opens,
        // so the first load already sees them; the lable parameter is a comma-separated list that
        // the tag view shows as separate tags.
        call("rs/addFriend", "senderAccount", "a1234567", "receiverAccount", "a7654321", "groupId", "2");
        call("user/updateUserInfo", "account", "a7654321", "birthday", "1990-05-01", "location", "上海",
                "signature", "天天向上", "lable", "篮球,电影");
        // The older post carries four images and the newer one two; the grid below is expected to
        // show three, taken newest post first.
        MainScreenTest.post("a7654321", "旧的", MainScreenTest.image(), MainScreenTest.image(), MainScreenTest.image(),
                MainScreenTest.image());
        MainScreenTest.post("a7654321", "新的", MainScreenTest.image(), MainScreenTest.image());
        UserInfoActivity profile = open("a7654321");
        GridView images = (GridView) profile.findViewById(R.id.gv_item_active);
        // The adapter only appears once the asynchronous request has answered; idleFor then runs
        // the pending main-looper work before the text is read.
        waitFor(() -> images.getAdapter() != null);
        idleFor(100);
        // Age is the difference in years only, so the month and day of the birthday never enter
        // the expected string.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        assertEquals("返回\n友好圈资料\n更多\n小红\n" + age + "岁  上海\n账号：\na7654321\n个性签名\n天天向上\n动态\n个性标签\n发消息\n找连系",
                visibleText(profile.getWindow().getDecorView()));
        assertEquals("[篮球, 电影]", Arrays.toString(((TagView) profile.findViewById(R.id.tagview)).getTagsArray()));
        assertEquals(3, images.getAdapter().getCount());
        synchronized (server) {
            // server.dynamics keeps posts in insertion order, so index 1 is the newer post; its
            // two images come first, then the older post's four, and only the first three are
            // compared.
            String newest = server.dynamics.get(1).getString("img") + "," + server.dynamics.get(0).getString("img");
            for (int i = 0; i < 3; i++) {
                assertEquals(newest.split(",")[i], images.getAdapter().getItem(i));
            }
        }
        // Tapping an image opens the dynamics screen, carrying the profile's User as the user
        // extra.
        images.performItemClick(images.getChildAt(0), 0, 0);
        DynamicActivity dynamics = next(profile, DynamicActivity.class);
        assertEquals("a7654321", ((User) dynamics.getIntent().getSerializableExtra("user")).getAccount());
    }

    @Test
    public void theCircleDecidesWhetherAgeLabelsAndTheSquareRowShow() throws Exception {
        // The unprefixed account gets a location and a label, and the m-prefixed one an empty
        // label; the assertions show which of these each profile renders.
        call("user/updateUserInfo", "account", "7654321", "birthday", "1990-05-01", "location", "上海", "lable", "篮球");
        call("user/updateUserInfo", "account", "m7654321", "lable", "");
        UserInfoActivity close = open("7654321");
        waitFor(() -> close.findViewById(R.id.rl_send_or_add).isShown());
        // Here the location fills tv_more, while the label row and the square row stay hidden even
        // though a label was set.
        assertEquals("上海", MainScreenTest.text(close.getWindow().getDecorView(), R.id.tv_more));
        assertFalse(close.findViewById(R.id.ll_lable).isShown());
        assertFalse(close.findViewById(R.id.ll_square).isShown());

        // The m-prefixed profile has its own title and shows the no-label placeholder for the
        // empty lable; its square row starts an activity carrying that same User.
        UserInfoActivity world = open("m7654321");
        waitFor(() -> world.findViewById(R.id.rl_send_or_add).isShown());
        assertEquals("脉连圈资料", MainScreenTest.text(world.getWindow().getDecorView(), R.id.tv_user_info_title));
        assertTrue(world.findViewById(R.id.tv_lable_unadd).isShown());
        world.findViewById(R.id.ll_square).performClick();
        assertEquals("m7654321", ((User) shadowOf(world).getNextStartedActivity().getSerializableExtra("user")).getAccount());
    }

    @Test
    public void ownStrangerPhoneAndOfficialProfilesOfferTheirOwnButtons() throws Exception {
        // The avatar in the main screen's left panel opens the logged-in user's own profile, which
        // shows the edit block and hides both the send/add row and the more menu.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fl_main_left).findViewById(R.id.iv_avatar).performClick();
        UserInfoActivity own = next(main, UserInfoActivity.class);
        assertTrue(own.findViewById(R.id.ll_edit_info).isShown());
        assertFalse(own.findViewById(R.id.rl_send_or_add).isShown());
        assertFalse(own.findViewById(R.id.rl_title_right_layout).isShown());
        own.findViewById(R.id.bt_edit).performClick();
        // The edit screen is started for a result, so it is read from
        // getNextStartedActivityForResult and not from getNextStartedActivity.
        assertEquals(EditUserInfoActivity.class.getName(),
                shadowOf(own).getNextStartedActivityForResult().intent.getComponent().getClassName());

        UserInfoActivity stranger = open("7654321");
        waitFor(() -> stranger.findViewById(R.id.rl_send_or_add).isShown());
        assertEquals("加好友", MainScreenTest.text(stranger.getWindow().getDecorView(), R.id.bt_search_link));

        // An unregistered phone number gets a reduced profile whose one button sends an SMS
        // invitation, an ACTION_SENDTO intent with an smsto: URI for that number.
        UserInfoActivity phone = open("13900000000");
        assertEquals("返回\n人脉详情\n手机号：\n13900000000\n邀请加入美连", visibleText(phone.getWindow().getDecorView()));
        phone.findViewById(R.id.bt_edit).performClick();
        Intent sms = shadowOf(phone).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000000", sms.getDataString());

        // Registering this account yields a profile with no more menu whose link button opens
        // feedback; the submitted report is stored with type F, the logged-in account as accuser
        // and the typed text as content.
        register("1000000", "13800000009", "官方", "123456");
        UserInfoActivity official = open("1000000");
        waitFor(() -> official.findViewById(R.id.rl_send_or_add).isShown());
        assertFalse(official.findViewById(R.id.rl_title_right_layout).isShown());
        assertEquals("意见反馈", MainScreenTest.text(official.getWindow().getDecorView(), R.id.bt_search_link));
        official.findViewById(R.id.bt_search_link).performClick();
        FeedBackActivity feedback = next(official, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("希望多些功能");
        feedback.findViewById(R.id.tv_base_title_right_text).performClick();
        waitFor(feedback::isFinishing);
        synchronized (server) {
            assertEquals("F", server.reports.get(0).getString("type"));
            assertEquals("1234567", server.reports.get(0).getString("accuser"));
            assertEquals("希望多些功能", server.reports.get(0).getString("content"));
        }
    }

    @Test
    public void deletingAFriendFromTheMoreMenuEndsTheFriendshipAndClosesTheProfile() throws Exception {
        call("rs/addFriend", "senderAccount", "1234567", "receiverAccount", "7654321", "groupId", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView contacts = (ListView) main.findViewById(R.id.lv_friends);
        // The main screen is built first so its contact list can be seen dropping from two entries
        // to one, which shows that the deletion refreshes a screen other than the profile.
        waitFor(() -> contacts.getAdapter().getCount() == 2);
        UserInfoActivity profile = open("7654321");
        waitFor(() -> profile.findViewById(R.id.rl_send_or_add).isShown());
        assertEquals("找连系", MainScreenTest.text(profile.getWindow().getDecorView(), R.id.bt_search_link));
        Dialog menu = menu(profile);
        // For this relation the menu hides the add-closeness row.
        assertFalse(menu.findViewById(R.id.rl_dg_add_close).isShown());
        menu.findViewById(R.id.rl_dg_delete_friend).performClick();
        DlgDelNormal confirm = (DlgDelNormal) ShadowDialog.getLatestDialog();
        // Confirming sends the request; the profile finishes and shows a toast, and only then is
        // the server's relation list checked empty.
        confirm.bt_positive.performClick();
        waitFor(profile::isFinishing);
        assertEquals("删除成功", lastToast());
        waitFor(() -> contacts.getAdapter().getCount() == 1);
        synchronized (server) {
            assertTrue(server.relations.isEmpty());
        }
    }

    @Test
    public void raisingClosenessSendsALevelAndReportingSendsTheChosenReason() throws Exception {
        call("rs/addFriend", "senderAccount", "1234567", "receiverAccount", "7654321", "groupId", "3");
        UserInfoActivity profile = open("m7654321");
        waitFor(() -> profile.findViewById(R.id.rl_send_or_add).isShown());
        Dialog menu = menu(profile);
        assertTrue(menu.findViewById(R.id.rl_dg_delete_friend).isShown());
        // Each closeness row sends one message recorded by FriendsTest.sent(); the second field is
        // a comma-joined record whose last two numbers are 2,2 for the add row and 1,1 for the
        // close row.
        menu.findViewById(R.id.rl_dg_add_friend).performClick();
        waitFor(() -> FriendsTest.sent().size() == 1);
        assertEquals("7654321", FriendsTest.sent().get(0)[0]);
        assertEquals("3,m1234567,m7654321,req,2,2", FriendsTest.sent().get(0)[1]);
        // The menu is opened anew through the helper for each action, and the helper asserts that
        // it is showing.
        menu(profile).findViewById(R.id.rl_dg_add_close).performClick();
        waitFor(() -> FriendsTest.sent().size() == 2);
        assertEquals("3,m1234567,m7654321,req,1,1", FriendsTest.sent().get(1)[1]);

        menu(profile).findViewById(R.id.rl_dg_report).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        // Item index 1 of the reason list is the text expected as the report content; the toast
        // appears only after the server answers, hence the waitFor.
        shadowOf(report).clickOnItem(1);
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "举报成功，我们会尽快处理".equals(lastToast()));
        synchronized (server) {
            assertEquals("广告骚扰", server.reports.get(0).getString("content"));
            assertEquals("m7654321", server.reports.get(0).getString("accused"));
        }
    }

    @Test
    public void theAvatarOpensBigAndChatOpensForAFriendOfTheCircleOrATemporaryRelationOnly() throws Exception {
        call("rs/addFriend", "senderAccount", "1234567", "receiverAccount", "7654321", "groupId", "1");
        UserInfoActivity friend = open("7654321");
        waitFor(() -> friend.findViewById(R.id.rl_send_or_add).isShown());
        friend.findViewById(R.id.iv_avatar).performClick();
        next(friend, ShowBigAvatarActivity.class);
        // Send on a friend's profile opens ChatActivity with the account in both the userId and
        // tAccount extras.
        friend.findViewById(R.id.bt_send).performClick();
        ChatActivity chat = next(friend, ChatActivity.class);
        assertEquals("7654321", chat.getIntent().getStringExtra("userId"));
        assertEquals("7654321", chat.getIntent().getStringExtra("tAccount"));

        // The a-prefixed id of the same person refuses chat with a toast and starts nothing.
        UserInfoActivity otherCircle = open("a7654321");
        waitFor(() -> otherCircle.findViewById(R.id.rl_send_or_add).isShown());
        otherCircle.findViewById(R.id.bt_send).performClick();
        assertEquals("你们是其他圈好友", lastToast());
        assertNull(shadowOf(otherCircle).getNextStartedActivity());

        // A freshly registered account with no relation can still be chatted with under its
        // a-prefixed id.
        register("2000001", "13800000003", "小刚", "123456");
        UserInfoActivity temporary = open("a2000001");
        waitFor(() -> temporary.findViewById(R.id.rl_send_or_add).isShown());
        temporary.findViewById(R.id.bt_send).performClick();
        assertEquals("a2000001", next(temporary, ChatActivity.class).getIntent().getStringExtra("tAccount"));
    }

    UserInfoActivity open(String account) {
        // Runs the full create, start and resume lifecycle with just the account extra.
        return Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("account", account)).setup().get();
    }

    /** Opens the more menu from the title bar. */
    static Dialog menu(UserInfoActivity profile) {
        profile.findViewById(R.id.rl_title_right_layout).performClick();
        // getLatestDialog returns the most recently shown dialog, so the click must have opened
        // the menu synchronously.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }
}
