/*
 * Robolectric tests that drive the main screen against the HTTP server that AHC.BASE_URL points
 * at, and check what it shows and what the server records. Each test starts from two registered
 * accounts with the first one logged in. It seeds data over HTTP with `post` and `call`, then
 * builds MainActivity and waits with `waitFor` until the feed has loaded. It then acts through
 * clicks, drawer settling and simulated drags. Assertions read the feed through its unwrapped
 * DynamicAdapter, and read the server's recorded lists while holding the `server` lock, because
 * the server writes them from another thread.
 */
package com.norvarex.youyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMContactManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norvarex.youyuan.activity.DynamicActivity;
import com.norvarex.youyuan.activity.DynamicDetailActivity;
import com.norvarex.youyuan.activity.LocalImgsActivity;
import com.norvarex.youyuan.activity.MainActivity;
import com.norvarex.youyuan.activity.PublishDynamicActivity;
import com.norvarex.youyuan.activity.RelationMeActivity;
import com.norvarex.youyuan.adapter.DynamicAdapter;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.bean.UserDynamic;
import com.norvarex.youyuan.fragment.ContactFrag;
import com.norvarex.youyuan.fragment.DynamicFrag;
import com.norvarex.youyuan.helper.Constants;
import com.norvarex.youyuan.utils.AHC;

import cz.msebera.android.httpclient.Header;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** The main screen and its circles, publishing, the feed, unread counts. */
public class MainScreenTest extends AppTest {

    /**
     * Runs before each test, so every test starts with both accounts present and the first one
     * logged in. Only the first and fourth arguments of `register` are reused by `login`.
     */
    @Before
    public void twoPeople() throws Exception {
        register("1234567", "13800000001", "小明", "123456");
        register("7654321", "13800000002", "小红", "123456");
        login("1234567", "123456");
    }

    @Test
    public void theMenuShowsTheCircleUserAndChoosingACircleSwitchesHeaderFeedAndContacts() throws Exception {
        // Groups the two prefixed accounts as friends in group "2" only. The contact should
        // therefore appear in the second circle and not in the first.
        call("rs/addFriend", "senderAccount", "a1234567", "receiverAccount", "a7654321", "groupId", "2");
        post("1234567", "熟识圈的动态");
        post("a7654321", "友好圈的动态");
        // The argument 1 means the first circle's feed must hold exactly the one post made above
        // before the test goes on.
        MainActivity main = openMain(1);
        View left = main.findViewById(R.id.fl_main_left);
        assertEquals("小明", text(left, R.id.tv_nike));
        assertEquals("1234567", text(left, R.id.tv_le_account));
        assertEquals(View.VISIBLE, left.findViewById(R.id.iv_notify_nike).getVisibility());
        assertEquals("熟识圈的动态", feedContent(main, 0));
        ListView contacts = (ListView) main.findViewById(R.id.lv_friends);
        // Index 1 of `allList` is waited on before asserting the shown list is empty. Without the
        // wait, a count of 0 would also pass while contacts were still loading.
        waitFor(() -> ContactFrag.allList.get(1).size() == 1);
        assertEquals(0, wrapped(contacts).getCount());

        // The drawer animates in simulated time, so every open or close is followed by `settle`
        // before its state is checked.
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.iv_main_menu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // Choosing the friend circle does several things at once. It sets `currentCircle` to 2,
        // closes the menu, shows the prefixed account, selects the circle icon, swaps the header
        // drawable, and reloads both the feed and the contacts.
        left.findViewById(R.id.rl_friend).performClick();
        settle(drawer);
        assertEquals(2, MainActivity.currentCircle);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("a1234567", text(left, R.id.tv_le_account));
        assertTrue(left.findViewById(R.id.iv_left_friend).isSelected());
        assertEquals(R.drawable.bg_user_you, shadowOf(((ImageView) main.findViewById(R.id.iv_dynamic_header))
                .getDrawable()).getCreatedFromResId());
        // The feed reload is asynchronous, so the wait checks both the row count and the content.
        // The old first-circle row would satisfy the count of 1 on its own.
        waitFor(() -> feed(main).getCount() == 1 && "友好圈的动态".equals(feedContent(main, 0)));
        assertEquals(1, wrapped(contacts).getCount());
        // Passing a null convertView makes the adapter inflate a fresh row, so its text is read
        // from newly bound data.
        assertEquals("小红", text(wrapped(contacts).getView(0, null, contacts), R.id.tv_nike));

        // the circle already shown only opens and closes the menu
        left.findViewById(R.id.rl_friend).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // A second click on the same circle closes the drawer again and leaves `currentCircle` at
        // 2, so no reload is triggered.
        left.findViewById(R.id.rl_friend).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(2, MainActivity.currentCircle);

        // an unread request marks its circle only
        EMContactManager.getInstance().getContactListener().onContactInvited("7654321", "3,m7654321,m1234567,req,0,你好");
        // The invitation is delivered straight to the contact listener. Only the world badge may
        // turn visible, while the close and friend badges stay GONE.
        waitFor(() -> main.findViewById(R.id.iv_req_world).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.iv_req_close).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_req_friend).getVisibility());
    }

    @Test
    public void aPublishedDynamicGoesToTheTopOfTheFeedAndToTheServer() throws Exception {
        // An older post already exists, so the published one has to be inserted above it to show
        // at index 0.
        post("1234567", "旧的动态");
        MainActivity main = openMain(1);
        main.findViewById(R.id.tv_base_title_right_text).performClick();
        IntentForResult publish = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constants.REQUEST_CODE_PUBLISH_DYNAMIC, publish.requestCode);
        // The activity is built from the intent captured at 120, so it receives the same extras
        // the main screen sent.
        PublishDynamicActivity pub = Robolectric.buildActivity(PublishDynamicActivity.class, publish.intent).setup().get();
        GridView images = (GridView) pub.findViewById(R.id.gv_item_active);
        // With no images picked, position 0 of the grid is the tile that starts LocalImgsActivity,
        // capped by the `maxNum` extra at 9.
        images.getAdapter().getView(0, null, images).findViewById(R.id.iv_active_images).performClick();
        IntentForResult pick = shadowOf(pub).getNextStartedActivityForResult();
        assertEquals(LocalImgsActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(9, pick.intent.getIntExtra("maxNum", 0));
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(image().getPath());
        shadowOf(pub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        // One picked path gives a count of 2, so the grid holds one cell beyond the images.
        assertEquals(2, images.getAdapter().getCount());
        ((EditText) pub.findViewById(R.id.et_content)).setText("今天天气很好");
        pub.findViewById(R.id.tv_base_title_right_text).performClick();
        // Publishing uploads over HTTP before the activity finishes, so the wait guards the result
        // code read next.
        waitFor(pub::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pub).getResultCode());
        // Robolectric does not pass results between separately built activities, so the publish
        // result is handed to the main screen by hand.
        shadowOf(main).receiveResult(publish.intent, Activity.RESULT_OK, shadowOf(pub).getResultIntent());

        // The new row is added at the top from the returned result, making 2 rows with the older
        // post at index 1.
        assertEquals(2, feed(main).getCount());
        View row = feedRow(main, 0);
        assertEquals("今天天气很好", text(row, R.id.tv_content));
        assertEquals("小明", text(row, R.id.tv_nike));
        assertEquals(1, ((GridView) row.findViewById(R.id.gv_item_active)).getAdapter().getCount());
        // Index 1 is the second dynamic recorded, the one just published. An `img` value starting
        // with "http" shows the image was uploaded and stored as a URL.
        synchronized (server) {
            assertEquals(2, server.dynamics.size());
            assertEquals("今天天气很好", server.dynamics.get(1).getString("content"));
            assertEquals("1234567", server.dynamics.get(1).getString("account"));
            assertTrue(server.dynamics.get(1).getString("img").startsWith("http"));
        }
    }

    @Test
    public void publishingNeedsTextOrAnImageAndSendsOnlyTheImagesKept() throws Exception {
        PublishDynamicActivity pub = Robolectric.buildActivity(PublishDynamicActivity.class).setup().get();
        // Empty content with no image only shows the toast. The check at 169 confirms nothing
        // reached the server.
        pub.findViewById(R.id.tv_base_title_right_text).performClick();
        assertEquals("说点什么吧", lastToast());

        GridView images = (GridView) pub.findViewById(R.id.gv_item_active);
        images.getAdapter().getView(0, null, images).findViewById(R.id.iv_active_images).performClick();
        IntentForResult pick = shadowOf(pub).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(image().getPath());
        paths.add(image().getPath());
        shadowOf(pub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        // Deleting the cell at position 0 drops one of the two picked images. The count of 2 left
        // is one image plus the extra cell.
        images.getAdapter().getView(0, null, images).findViewById(R.id.iv_delete).performClick();
        assertEquals(2, images.getAdapter().getCount());
        // A post with no text is accepted because an image remains.
        pub.findViewById(R.id.tv_base_title_right_text).performClick();
        waitFor(pub::isFinishing);
        synchronized (server) {
            assertEquals(1, server.dynamics.size());
            // `img` is a comma-separated list, so a single element means only the kept image was
            // sent.
            assertEquals(1, server.dynamics.get(0).getString("img").split(",").length);
        }
    }

    @Test
    public void theFeedPagesUpToNoMoreAndReloadsPageOneOnPullDown() throws Exception {
        for (int i = 1; i <= 12; i++) {
            post("1234567", "第" + i + "条");
        }
        // Twelve posts with a first page of 10 leave 2 rows for the second page. The newest post
        // comes first.
        MainActivity main = openMain(10);
        assertEquals("第12条", feedContent(main, 0));
        pull(frag(main).getPullToRefreshListView(), false);
        waitFor(() -> feed(main).getCount() == 12);
        assertEquals("第1条", feedContent(main, 11));
        // A further upward pull finds nothing left, shows the no_more toast, and keeps the count
        // at 12.
        pull(frag(main).getPullToRefreshListView(), false);
        waitFor(() -> app.getString(R.string.no_more).equals(lastToast()));
        assertEquals(12, feed(main).getCount());

        post("1234567", "第13条");
        // Pulling down reloads only page one, so the count drops back from 12 to 10 and the new
        // thirteenth post leads.
        pull(frag(main).getPullToRefreshListView(), true);
        waitFor(() -> feed(main).getCount() == 10 && "第13条".equals(feedContent(main, 0)));

        // Tapping the header avatar opens the logged-in user's own dynamics, with the user passed
        // under the "user" extra.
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
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, open.intent).setup().get();
        detail.findViewById(R.id.tv_zan).performClick();
        // The like is confirmed by the server before the button turns selected, so the test waits
        // rather than asserting at once.
        waitFor(() -> detail.findViewById(R.id.tv_zan).isSelected());
        ((EditText) detail.findViewById(R.id.et_comment)).setText("沙发");
        detail.findViewById(R.id.bt_dis_dynamic).performClick();
        waitFor(() -> "1".equals(text(detail, R.id.tv_cmt_num)));
        detail.onBackPressed();
        // The detail screen's result from the back press is relayed to the main screen, which
        // updates the row to show 1 like and 1 comment.
        shadowOf(main).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());

        View row = feedRow(main, 0);
        assertEquals("赞 1", text(row, R.id.tv_zan));
        assertEquals("评论 1", text(row, R.id.tv_cmt_num));
    }

    @Test
    public void unreadRelatedToMeCountsShowInTheFeedHeaderAndBadgesAndClearOnceOpened() throws Exception {
        // `post` returns the server id, which is used to target the likes and comments. `close` is
        // in the first circle and `friend` is in the second.
        String close = post("1234567", "熟识圈");
        String friend = post("a1234567", "友好圈");
        // The first circle gets one like, while the second gets a like and a comment. The counts
        // shown are therefore 1 and 2, and only the close and friend badges light.
        call("support/addSupportNumber", "type", "0", "id", close, "account", "7654321");
        call("support/addSupportNumber", "type", "0", "id", friend, "account", "a7654321");
        call("dynamic/addCD", "udId", friend, "commentAccount", "a7654321", "content", "不错");
        // The controller is kept so the main screen can later be paused, stopped, restarted and
        // resumed around the related-to-me screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View newRow = main.findViewById(R.id.ll_new_dynamic);
        waitFor(() -> newRow.getVisibility() == View.VISIBLE);
        assertEquals("1条新消息", text(newRow, R.id.tv_num_new_dynamic));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_req_close).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_req_friend).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_req_world).getVisibility());

        // The count switches to 2 right after the click, without a wait, so it comes from counts
        // already loaded rather than from a new request.
        main.findViewById(R.id.rl_friend).performClick();
        assertEquals("2条新消息", text(newRow, R.id.tv_num_new_dynamic));
        main.findViewById(R.id.rl_close).performClick();

        call("dynamic/addCD", "udId", close, "commentAccount", "7654321", "content", "真好");
        // Pulling down also recounts the unread items. The comment added at 238 raises the first
        // circle from 1 to 2.
        pull(frag(main).getPullToRefreshListView(), true);
        waitFor(() -> "2条新消息".equals(text(newRow, R.id.tv_num_new_dynamic)));

        newRow.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RelationMeActivity.class.getName(), open.getComponent().getClassName());
        // The main screen is stopped before RelationMeActivity opens, so the return at 252 goes
        // through restart and resume as a real return would.
        controller.pause().stop();
        Robolectric.buildActivity(RelationMeActivity.class, open).setup();
        waitFor(() -> {
            synchronized (server) {
                // Index 3 is the fourth related record the server holds. A status of "1" there is
                // the sign that the opened screen marked items read on the server.
                return "1".equals(server.relevants.get(3).getString("status"));
            }
        });
        controller.restart().resume();
        // After resuming, the first circle's row and badge clear. The friend badge stays visible
        // because only the first circle's items were opened.
        waitFor(() -> newRow.getVisibility() == View.GONE
                && main.findViewById(R.id.iv_req_close).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_req_friend).getVisibility());
    }

    // ---------------------------------------------------------------- helpers, shared with DynamicsTest

    /** Publishes a dynamic the way the app posts it (multipart, images as "file"); returns its id. */
    static String post(String account, String content, File... images) throws Exception {
        // Account and content always go as form fields. Images are added under "file" only when
        // any are given.
        RequestParams params = new RequestParams("account", account, "content", content);
        if (images.length > 0) {
            params.put("file", images);
        }
        // A one-element array lets the anonymous handler hand the body back to this method.
        final String[] answer = new String[1];
        // SyncHttpClient runs the handler before `post` returns, so `answer[0]` is already set
        // when it is parsed.
        new SyncHttpClient().post(AHC.BASE_URL + "dynamic/addDynamic", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                answer[0] = body;
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable error) {
                // The body is also stored on failure, so the id is read from whatever the server
                // answered.
                answer[0] = body;
            }
        });
        // The id is read from the "ud" object of the JSON reply.
        return JSON.parseObject(answer[0]).getJSONObject("ud").getString("id");
    }

    /** Opens the main screen and waits for the current circle's first page. */
    MainActivity openMain(int expected) throws Exception {
        // `setup()` runs the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait is for an exact count, so `expected` must equal the size of the circle's first
        // page, or the wait never ends.
        waitFor(() -> feed(main).getCount() == expected);
        return main;
    }

    static DynamicFrag frag(MainActivity main) {
        return (DynamicFrag) main.getSupportFragmentManager().findFragmentByTag("dynamic");
    }

    static ListAdapter wrapped(ListView list) {
        // The list carries header views, so its adapter is a HeaderViewListAdapter. Unwrapping it
        // gives item positions without the header offset.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static DynamicAdapter feed(MainActivity main) {
        // The feed's inner ListView is the refreshable view of the PullToRefreshListView in the
        // fragment tagged "dynamic".
        return (DynamicAdapter) wrapped(frag(main).getPullToRefreshListView().getRefreshableView());
    }

    static View feedRow(MainActivity main, int position) {
        return feed(main).getView(position, null, frag(main).getPullToRefreshListView().getRefreshableView());
    }

    static String feedContent(MainActivity main, int position) {
        return ((UserDynamic) feed(main).getItem(position)).getContent();
    }

    static String text(Activity a, int id) {
        // The decor view covers the whole window, so any id in the activity's layout can be found.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static File image() throws Exception {
        File img = File.createTempFile("pic", ".jpg");
        // A temp file is created per call and is removed when the JVM exits. The fixed four bytes
        // keep the upload body non-empty.
        img.deleteOnExit();
        Files.write(img.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        return img;
    }

    void settle(DrawerLayout drawer) {
        // 50 rounds of 20 ms each advance 1 second of simulated time. `computeScroll` is called
        // every round so the drawer's slide can reach its end.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            idleFor(20);
        }
    }

    /** Drags the list down from its top, or up from its end, as a finger would, and lets the delay pass. */
    static void pull(PullToRefreshListView ptr, boolean down) {
        ListView list = ptr.getRefreshableView();
        // Selecting index 0 puts the list at its top. Selecting count minus 2 puts it at its end,
        // so the drag can trigger the pull for that direction.
        list.setSelection(down ? 0 : list.getCount() - 2);
        // 50 ms of idle time lets the selection lay out before the touch starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The drag starts at the centre and moves 600 px, downward for a pull down and upward for
        // a pull up.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, dy = down ? 600 : -600;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms apart, each advance a tenth of `dy`, for example 60 px per step. The up
        // event then comes at 110 ms, at the full 600 px.
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        // 1100 ms lets the refresh delay pass and the request's posted callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
