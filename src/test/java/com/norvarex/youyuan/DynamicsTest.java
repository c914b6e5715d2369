/*
 * Robolectric tests for five areas: the dynamic detail screen, reporting a dynamic, one person's
 * paged dynamics, the "related to me" list, and how screens behave when their first request fails.
 * Every test starts from friends(): two registered friends, logged in as 1234567. Each test seeds
 * data through post and call, opens screens with Robolectric, and uses waitFor to poll for
 * asynchronous results. It then checks both the views and the lists kept on `server`. Those lists
 * are always read inside synchronized (server). The helpers at the end are shared by the tests:
 * openDetail, fourMoreLike, comment, replyList and replies.
 */
package com.norvarex.youyuan;

import static com.norvarex.youyuan.MainScreenTest.feed;
import static com.norvarex.youyuan.MainScreenTest.feedRow;
import static com.norvarex.youyuan.MainScreenTest.image;
import static com.norvarex.youyuan.MainScreenTest.post;
import static com.norvarex.youyuan.MainScreenTest.pull;
import static com.norvarex.youyuan.MainScreenTest.text;
import static com.norvarex.youyuan.MainScreenTest.wrapped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvarex.youyuan.activity.AllSupportActivity;
import com.norvarex.youyuan.activity.DynamicActivity;
import com.norvarex.youyuan.activity.DynamicDetailActivity;
import com.norvarex.youyuan.activity.MainActivity;
import com.norvarex.youyuan.activity.RelationMeActivity;
import com.norvarex.youyuan.activity.UserInfoActivity;
import com.norvarex.youyuan.adapter.DynamicCmtAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.base.MyApp;
import com.norvarex.youyuan.bean.CommentsDynamic;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.customview.DlgDelNormal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import uk.co.senab.photoview.ui.ImagePagerActivity;

/** A dynamic's detail, reporting it, a person's dynamics, related to me. */
public class DynamicsTest extends AppTest {

    /**
     * Runs before each test. Both accounts are registered before the addFriend call that pairs
     * them in group 1. Login comes last, so every screen opened later acts as 1234567, the account
     * later asserted as the liker, commenter and accuser.
     */
    @Before
    public void friends() throws Exception {
        register("1234567", "13800000001", "小明", "123456");
        register("7654321", "13800000002", "小红", "123456");
        call("rs/addFriend", "senderAccount", "1234567", "receiverAccount", "7654321", "groupId", "1");
        login("1234567", "123456");
    }

    @Test
    public void theDetailLikesUnlikesCommentsAndRepliesAndOpensProfilesAndImages() throws Exception {
        String id = post("7654321", "小红的动态", image());
        // Likes from accounts 1000001 to 1000004 make the count read "4" while 小明's own like is
        // still absent, so the zan view starts unselected.
        fourMoreLike(id);
        // The feed should hold exactly this one post, so row 0 is 小红's dynamic.
        DynamicDetailActivity detail = openDetail(1);
        View zan = detail.findViewById(R.id.tv_zan);
        GridView likers = (GridView) detail.findViewById(R.id.gv_zan);
        assertEquals("4", text(detail, R.id.tv_zan));
        assertFalse(zan.isSelected());

        zan.performClick();
        waitFor(zan::isSelected);
        assertEquals("5", text(detail, R.id.tv_zan));
        // The count now reads 5, yet the liker grid still holds four entries. The server, though,
        // has recorded all five likes.
        assertEquals(4, likers.getAdapter().getCount());
        synchronized (server) {
            assertEquals(5, server.supports.size());
        }
        // Tapping any liker cell opens the screen that lists every liker, titled with the full
        // count of five.
        likers.getAdapter().getView(0, null, likers).performClick();
        AllSupportActivity all = next(detail, AllSupportActivity.class);
        assertEquals("5个人点了赞", text(all, R.id.tv_title));
        ListView allList = ((PullToRefreshListView) all.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Index 4 is the fifth row, which is 小明, whose like was recorded last. Tapping it starts a
        // profile for account 1234567.
        wrapped(allList).getView(4, null, allList).performClick();
        assertEquals("1234567", shadowOf(all).getNextStartedActivity().getStringExtra("account"));

        zan.performClick();
        waitFor(() -> !zan.isSelected());
        assertEquals("4", text(detail, R.id.tv_zan));
        synchronized (server) {
            assertEquals(4, server.supports.size());
        }

        // The first top-level comment is written by 小明, so the count of comments goes from 0 to 1.
        comment(detail, "第一条评论");
        waitFor(() -> "1".equals(text(detail, R.id.tv_cmt_num)));
        ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
        // The reply icon on a comment row sets the input hint to "回复 " plus the name of that
        // comment's writer.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.iv_reply).performClick();
        assertEquals("回复 小明", ((EditText) detail.findViewById(R.id.et_comment)).getHint().toString());
        comment(detail, "回复评论");
        // replies reads the reply list of the first comment in the adapter, so this waits for the
        // reply to show under it.
        waitFor(() -> replies(detail) == 1);
        ListView replyList = (ListView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.lv_reply);
        replyList.getAdapter().getView(0, null, replyList).performClick();
        assertEquals("回复 小明", ((EditText) detail.findViewById(R.id.et_comment)).getHint().toString());
        comment(detail, "回复回复");
        waitFor(() -> replies(detail) == 2);
        // Replies do not raise tv_cmt_num. Only the one top-level comment is counted, even though
        // the server now holds three comment records.
        assertEquals("1", text(detail, R.id.tv_cmt_num));
        synchronized (server) {
            assertEquals(3, server.comments.size());
            // The reply to a reply still points its cdId at the top-level comment (record 0), not
            // at the reply it answers.
            assertEquals(server.comments.get(0).getString("id"), server.comments.get(2).getString("cdId"));
            assertEquals("回复回复", server.comments.get(2).getString("content"));
        }

        detail.findViewById(R.id.msg_imageView1).performClick();
        assertEquals("7654321", next(detail, UserInfoActivity.class).getIntent().getStringExtra("account"));
        GridView images = (GridView) detail.findViewById(R.id.gv_item_active);
        // Tapping the one posted image opens the pager with a single URL.
        images.getAdapter().getView(0, null, images).findViewById(R.id.iv_active_images).performClick();
        ImagePagerActivity pager = next(detail, ImagePagerActivity.class);
        assertEquals(1, pager.getIntent().getStringArrayListExtra("image_urls").size());

        // 朋友1 replies to my comment; reopened, all three replies show, and my reply to 朋友1's names 朋友1.
        String cdId = server.comments.get(0).getString("id");
        // As the comment above says, this is 朋友1 replying to 小明's comment. Here commentAccount
        // names the person being answered and replyAccout the writer, which is why 小明's answer to
        // 朋友1 below stores 1000001 as commentAccount.
        call("dynamic/addCD", "udId", id, "cdId", cdId, "commentAccount", "1234567", "replyAccout", "1000001", "content", "好");
        // A new detail screen is opened so the replies are loaded from the server rather than from
        // the earlier screen's state.
        DynamicDetailActivity again = openDetail(1);
        waitFor(() -> replies(again) == 3);
        ListView shown = replyList(again);
        // getChildCount only counts rows the ListView has laid out, which is why replyList
        // measures and lays out the comment row first.
        assertEquals(3, shown.getChildCount());
        // Child 2 is 朋友1's reply, after 小明's two, so the hint names 朋友1.
        shown.getChildAt(2).performClick();
        assertEquals("回复 朋友1", ((EditText) again.findViewById(R.id.et_comment)).getHint().toString());
        comment(again, "回复朋友");
        waitFor(() -> replies(again) == 4);
        // A reply line reads as writer, "回复", the person answered, a colon, then the content.
        assertEquals("小明回复朋友1:回复朋友", text(replyList(again).getChildAt(3), R.id.tv_reply));
        synchronized (server) {
            // Records 0 to 2 are 小明's comment and two replies, record 3 is 朋友1's reply, and record
            // 4 is this answer. A relevant entry for 1000001 must point at that answer.
            String replyId = server.comments.get(4).getString("id");
            assertEquals("1000001", server.comments.get(4).getString("commentAccount"));
            assertTrue(server.relevants.stream().anyMatch(r -> "1000001".equals(r.getString("myAccount"))
                    && replyId.equals(r.getString("cdId"))));
        }
        // A third screen proves the addressed reply text comes back from the server and not only
        // from the screen that sent it.
        DynamicDetailActivity reopened = openDetail(1);
        waitFor(() -> replies(reopened) == 4);
        assertEquals("小明回复朋友1:回复朋友", text(replyList(reopened).getChildAt(3), R.id.tv_reply));
    }

    @Test
    public void aLikeAlreadyGivenShowsSelectedAndTakingItBackShowsTheNextFourLikers() throws Exception {
        String id = post("7654321", "小红的动态");
        // 小明 likes before the four friends, so he is liker 0 and the zan view opens selected.
        call("support/addSupportNumber", "type", "0", "id", id, "account", "1234567");
        fourMoreLike(id);
        DynamicDetailActivity detail = openDetail(1);
        View zan = detail.findViewById(R.id.tv_zan);
        assertTrue(zan.isSelected());
        GridView likers = (GridView) detail.findViewById(R.id.gv_zan);
        assertEquals("1234567", ((User) likers.getAdapter().getItem(0)).getAccount());

        zan.performClick();
        waitFor(() -> !zan.isSelected());
        assertEquals("4", text(detail, R.id.tv_zan));
        assertEquals(4, likers.getAdapter().getCount());
        // Taking the like back drops 小明 from the grid, and the next four likers fill it, starting
        // with 1000001.
        assertEquals("1000001", ((User) likers.getAdapter().getItem(0)).getAccount());
    }

    @Test
    public void aReportSendsTheChosenReason() throws Exception {
        post("7654321", "小红的动态");
        DynamicDetailActivity detail = openDetail(1);
        // report takes a View, which it is given as null here. It opens an AlertDialog with a list
        // of reasons.
        detail.report(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView reasons = dialog.getListView();
        // Position 2 picks the third reason, which the server receives as the report content
        // "政治敏感".
        reasons.performItemClick(reasons.getChildAt(2), 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "举报成功，我们会尽快处理".equals(lastToast()));
        synchronized (server) {
            assertEquals("政治敏感", server.reports.get(0).getString("content"));
            assertEquals("D", server.reports.get(0).getString("type"));
            assertEquals("1234567", server.reports.get(0).getString("accuser"));
            assertEquals("7654321", server.reports.get(0).getString("accused"));
        }
    }

    @Test
    public void aPersonsDynamicsArePagedAndOnlyOnesOwnOffersRelatedToMe() throws Exception {
        // Eleven posts against a first page of ten: the first load shows 10 rows, one pull brings
        // the 11th, and the next pull finds nothing and shows the no_more toast.
        for (int i = 1; i <= 11; i++) {
            post("1234567", "第" + i + "条");
        }
        DynamicActivity own = Robolectric.buildActivity(DynamicActivity.class,
                new Intent().putExtra("user", MyApp.getInstance().getUser(0))).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) own.findViewById(R.id.pull_refresh_dynamic);
        waitFor(() -> wrapped(ptr.getRefreshableView()).getCount() == 10);
        pull(ptr, false);
        waitFor(() -> wrapped(ptr.getRefreshableView()).getCount() == 11);
        pull(ptr, false);
        waitFor(() -> app.getString(R.string.no_more).equals(lastToast()));
        View related = own.findViewById(R.id.iv_base_title_right_image);
        // The title's right image shows on the logged-in user's own dynamics screen and opens
        // "related to me" for that user.
        assertEquals(View.VISIBLE, related.getVisibility());
        related.performClick();
        RelationMeActivity relationMe = next(own, RelationMeActivity.class);
        assertEquals("1234567", ((User) relationMe.getIntent().getSerializableExtra("curUser")).getAccount());

        // A User is built from the server's JSON for 7654321, giving a screen that shows someone
        // else's dynamics.
        User other = JSON.parseObject(server.userOut("7654321").toJSONString(), User.class);
        DynamicActivity others = Robolectric.buildActivity(DynamicActivity.class,
                new Intent().putExtra("user", other)).setup().get();
        assertEquals(View.GONE, others.findViewById(R.id.iv_base_title_right_image).getVisibility());
        // 7654321 has posted nothing, so the screen ends up with its empty view added.
        waitFor(() -> others.addedEmptyView);
    }

    @Test
    public void relatedToMeListsOthersLikesAndCommentsMarksThemReadOpensTheDynamicAndClearsAll() throws Exception {
        String id = post("1234567", "我的动态");
        call("support/addSupportNumber", "type", "0", "id", id, "account", "7654321");
        call("dynamic/addCD", "udId", id, "commentAccount", "7654321", "content", "写得好");
        RelationMeActivity list = Robolectric.buildActivity(RelationMeActivity.class,
                new Intent().putExtra("curUser", MyApp.getInstance().getUser(0))).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_dynamic)).getRefreshableView();
        // One like and one comment from 小红 give two rows. The comment row comes first, with the
        // text "回复了你：" plus the content.
        waitFor(() -> wrapped(rows).getCount() == 2);
        View first = wrapped(rows).getView(0, null, rows);
        assertEquals("小红", text(first, R.id.tv_nike));
        assertEquals("回复了你：写得好", text(first, R.id.tv_content));
        assertEquals("赞了你", text(wrapped(rows).getView(1, null, rows), R.id.tv_content));
        // Only opening the list is needed to set status "1" on both relevant records on the
        // server.
        waitFor(() -> {
            synchronized (server) {
                return "1".equals(server.relevants.get(0).getString("status"))
                        && "1".equals(server.relevants.get(1).getString("status"));
            }
        });

        first.performClick();
        DynamicDetailActivity detail = next(list, DynamicDetailActivity.class);
        // rl_body becomes visible only once the detail has loaded, so the text and counts are
        // checked after it shows.
        waitFor(() -> detail.findViewById(R.id.rl_body).getVisibility() == View.VISIBLE);
        assertEquals("我的动态", text(detail, R.id.tv_content));
        assertEquals("1", text(detail, R.id.tv_zan));
        assertEquals("1", text(detail, R.id.tv_cmt_num));
        comment(detail, "谢谢");
        waitFor(() -> "2".equals(text(detail, R.id.tv_cmt_num)));
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv_comment)).getAdapter().getCount());

        // delRelevant(null) opens a DlgDelNormal. Confirming it empties both the list and the
        // server's relevant records.
        list.delRelevant(null);
        ((DlgDelNormal) ShadowDialog.getLatestDialog()).bt_positive.performClick();
        waitFor(() -> wrapped(rows).getCount() == 0);
        synchronized (server) {
            assertTrue(server.relevants.isEmpty());
        }
    }

    @Test
    public void aFailedFirstRequestClosesTheLoadingDialog() throws Exception {
        // With the server gone, each of the three screens below must still close its loading
        // dialog once its first request fails.
        serverGone();
        BaseActivity[] screens = {
                Robolectric.buildActivity(DynamicActivity.class,
                        new Intent().putExtra("user", MyApp.getInstance().getUser(0))).setup().get(),
                Robolectric.buildActivity(RelationMeActivity.class,
                        new Intent().putExtra("curUser", MyApp.getInstance().getUser(0))).setup().get(),
                Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("account", "7654321")).setup().get() };
        for (BaseActivity screen : screens) {
            waitFor(() -> !screen.loadingDialog.isShowing());
        }
        // Each failure shows the same network toast, so the last toast is checked once after all
        // three screens.
        assertEquals("请求失败，请检查网络", lastToast());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the main screen, waits for the feed, and opens the first row's detail as a tap would. */
    DynamicDetailActivity openDetail(int expected) throws Exception {
        // A new MainActivity per call, so the feed is fetched afresh and reflects the latest
        // server data.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> feed(main).getCount() == expected);
        feedRow(main, 0).performClick();
        // Robolectric records the started intent without launching anything, so the detail is
        // built from the intent that tapping the row passed to startActivityForResult.
        return Robolectric.buildActivity(DynamicDetailActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Four more people like the dynamic, as their phones would ask the server. */
    void fourMoreLike(String id) throws Exception {
        // For i = 1 this registers account 1000001 with phone 13900000001 and name 朋友1, then likes
        // the dynamic as that account. Type "0" is the same value the tests use for every dynamic
        // like.
        for (int i = 1; i <= 4; i++) {
            register("100000" + i, "1390000000" + i, "朋友" + i, "123456");
            call("support/addSupportNumber", "type", "0", "id", id, "account", "100000" + i);
        }
    }

    static void comment(DynamicDetailActivity detail, String text) {
        ((EditText) detail.findViewById(R.id.et_comment)).setText(text);
        // The text is set before tapping send. The reply target, if any, comes from a reply tap
        // made earlier on the screen.
        detail.findViewById(R.id.bt_dis_dynamic).performClick();
    }

    /** The first comment's reply list as its row lays out in the comment list. */
    static ListView replyList(DynamicDetailActivity detail) {
        ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
        View row = comments.getAdapter().getView(0, null, comments);
        // The row is given an exact width of 480 and an unbounded height, then laid out, so its
        // nested reply ListView creates child views that can be counted and clicked.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return (ListView) row.findViewById(R.id.lv_reply);
    }

    static int replies(DynamicDetailActivity detail) {
        DynamicCmtAdapter adapter = (DynamicCmtAdapter) ((ListView) detail.findViewById(R.id.lv_comment)).getAdapter();
        List<CommentsDynamic> replies = ((CommentsDynamic) adapter.getItem(0)).getrList();
        // A comment with no replies may have a null reply list, which counts as zero.
        return replies == null ? 0 : replies.size();
    }
}
