/*
 * Checks the Discover features: the phone-contact list and its upload, second-degree people, and
 * nearby people. Each test builds activities under Robolectric, feeds them data through the server
 * and a fake device address book, then reads back visible text, toasts, started intents and the
 * server's recorded uploads. AddressBook and addressBook() fill the contacts provider that the app
 * queries. row, textView and drag find shown list rows and send finger gestures; DiscoverLinkTest
 * reuses them. Before each test the location helper's stored fix is cleared and location is
 * stopped, so location-dependent screens start without a position.
 */
package com.norvarex.youyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.norvarex.youyuan.activity.ErDuPeopleActivity;
import com.norvarex.youyuan.activity.MainActivity;
import com.norvarex.youyuan.activity.NearPersonActivity;
import com.norvarex.youyuan.activity.NewFriendActivity;
import com.norvarex.youyuan.activity.PhoneActivity;
import com.norvarex.youyuan.activity.PhoneDetailActivity;
import com.norvarex.youyuan.bean.UploadPhone;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.database.LiteOrmUtil;
import com.norvarex.youyuan.helper.BaiduMapUtil;
import com.norvarex.youyuan.helper.UploadPhoneComparator;
import com.norvarex.youyuan.utils.AHC;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Discover: phone contacts, second-degree people and nearby people. */
public class DiscoverTest extends AppTest {

    /** The device address book: rows inserted through the ContentResolver, read back by column. */
    public static class AddressBook extends ContentProvider {
        /**
         * Rows in insertion order. query returns all of them in that order, so the order of the
         * name, number pairs passed to addressBook() is the order the app reads.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores selection, arguments and sort order, and returns every stored row. Columns
         * follow the caller's projection, and a column that a row never set reads as null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (ContentValues v : rows) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = v.get(projection[i]);
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts the given name, number pairs into the device address book. */
    static void addressBook(Context context, String... nameNumber) {
        // Registers AddressBook under the contacts authority, so inserts and queries on
        // Phone.CONTENT_URI reach it.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // Arguments alternate name, number; for example, ("张三", "139 0000 0002") becomes one row.
        // Numbers are stored as written, spaces and dashes included.
        for (int i = 0; i < nameNumber.length; i += 2) {
            ContentValues v = new ContentValues();
            v.put(Phone.DISPLAY_NAME, nameNumber[i]);
            v.put(Phone.NUMBER, nameNumber[i + 1]);
            context.getContentResolver().insert(Phone.CONTENT_URI, v);
        }
    }

    /** The shown list row (not a header) holding the given text, or null. */
    static View row(ListView lv, String text) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            View child = lv.getChildAt(i);
            // Comparing the adapter position with the header count skips header views. visibleText
            // only reads views that are shown and on screen, so a row scrolled out of view counts
            // as absent.
            if (lv.getPositionForView(child) >= lv.getHeaderViewsCount() && visibleText(child).contains(text)) {
                return child;
            }
        }
        return null;
    }

    /** The TextView under v showing exactly the given text, or null. */
    static View textView(View v, String text) {
        // contentEquals compares the whole text, so "删除" does not match a longer label that
        // contains it.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Depth-first, in child order, and it stops at the first match.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = textView(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger drag on v from (x0, y0) by (dx, dy). */
    static void drag(View v, float x0, float y0, float dx, float dy) {
        // Ten MOVE events 20 ms apart cover the distance in equal steps; for dx = -200, each step
        // moves 20 px left. UP comes at t + 300 at the end point.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + dx * i / 10, y0 + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x0 + dx, y0 + dy, 0));
    }

    /**
     * The chat library's record of friend invitations sent so far. AppTest clears it before each
     * test.
     */
    private static List<String[]> sentRequests() {
        return EMContactManager.getInstance().getSentInvitations();
    }

    /**
     * Consumes the next started intent and returns its account extra. It fails with a
     * NullPointerException if nothing was started.
     */
    private static String startedAccount(Activity from) {
        return shadowOf(from).getNextStartedActivity().getStringExtra("account");
    }

    /**
     * Builds the main screen and switches to the find tab; the short idle lets the tab switch
     * settle.
     */
    private MainActivity findPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_find).performClick();
        idleFor(100);
        return main;
    }

    @Before
    public void noLocationYet() throws Exception {
        // bdLocation is private and static, so reflection is the only way to clear it. Without
        // this, a fix left by an earlier test would leak into the location tests.
        Field location = BaiduMapUtil.class.getDeclaredField("bdLocation");
        location.setAccessible(true);
        location.set(null, null);
        BaiduMapUtil.stop();
    }

    /**
     * The number 13700000003 is uploaded before the list opens, so 李四, whose entry "+86
     * 137-0000-0003" reduces to that number, already shows 已添加. 张三's "139 0000 0002" matches 王五's
     * registered phone, so uploading it also sends him a friend request. A swipe then deletes 李四's
     * upload.
     */
    @Test
    public void phoneContactsAreSortedMarkedUploadedAndDeletedBySwipe() throws Exception {
        register("1000001", "13800000001", "我", "pw");
        register("1000002", "13900000002", "王五", "pw");
        login("1000001", "pw");
        call("upphone/addPhone", "account", "1000001", "telephone", "13700000003");
        addressBook(app, "张三", "139 0000 0002", "李四", "+86 137-0000-0003", "Anna", "13600000004");

        NewFriendActivity newFriend = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        newFriend.findViewById(R.id.iv_new_friend_tag).performClick();
        PhoneActivity phone = next(newFriend, PhoneActivity.class);
        final ListView lv = (ListView) phone.findViewById(R.id.lv_1);
        waitFor(() -> visibleText(row(lv, "李四")).endsWith("已添加"));
        // Sections are sorted A, L, Z. Each row reads its section letter, then the last character
        // of the name (a, 四, 三), then the name and its add state.
        assertTrue(visibleText(lv).endsWith("A\na\nAnna\n添加\nL\n四\n李四\n已添加\nZ\n三\n张三\n添加"));
        // Two entries with the same sort letter "#" must compare as equal.
        UploadPhone one = new UploadPhone(), other = new UploadPhone();
        one.setSortLetters("#");
        other.setSortLetters("#");
        assertEquals(0, new UploadPhoneComparator().compare(one, other));

        // 张三's number belongs to 王五, not yet a friend: the upload sends him a friend request.
        row(lv, "张三").findViewById(R.id.tv_add).performClick();
        waitFor(() -> !sentRequests().isEmpty());
        // The invitation goes to 王五's account 1000002, and its reason string is checked verbatim.
        assertEquals("1000002", sentRequests().get(0)[0]);
        assertEquals("1,1000001,1000002,req,0,来自通讯录:13800000001", sentRequests().get(0)[1]);
        assertTrue(visibleText(row(lv, "张三")).endsWith("已添加"));

        // Swipes left by 200 px from 80 % of the list width, 20 px into 李四's row, which reveals
        // that row's delete button.
        drag(lv, lv.getWidth() * 0.8f, row(lv, "李四").getTop() + 20, -200, 0);
        idleFor(100);
        textView(row(lv, "李四"), "删除").performClick();
        waitFor(() -> visibleText(row(lv, "李四")).endsWith("\n添加"));
        assertEquals("删除成功", lastToast());
        synchronized (server) {
            // Of the two uploads, 13700000003 and then 13900000002, only the second is left after
            // 李四's number is deleted.
            assertEquals("[13900000002]", server.phoneUploads.get("1000001").toString());
        }
    }

    /**
     * The filter matches the start of a name or a number: "李" finds 李四 and "136" finds Anna's
     * 13600000004, but "四", which only ends a name, finds nothing. Opening a detail from the
     * filtered list and uploading there marks that contact's row once the result comes back.
     */
    @Test
    public void phoneSearchFiltersByPrefixAndTheDetailMarksTheRowItUploaded() throws Exception {
        register("1000001", "13800000001", "我", "pw");
        login("1000001", "pw");
        addressBook(app, "张三", "13900000002", "李四", "13700000003", "Anna", "13600000004");
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        ListView lv = (ListView) phone.findViewById(R.id.lv_1);
        EditText query = (EditText) phone.findViewById(R.id.et_search);

        query.setText("李");
        idleFor(100);
        assertTrue(row(lv, "李四") != null && row(lv, "张三") == null && row(lv, "Anna") == null);
        query.setText("136");
        idleFor(100);
        assertTrue(row(lv, "Anna") != null && row(lv, "李四") == null);
        query.setText("四");
        idleFor(100);
        assertNull(row(lv, "李四"));
        phone.findViewById(R.id.search_clear).performClick();
        idleFor(100);
        assertTrue(row(lv, "Anna") != null && row(lv, "李四") != null && row(lv, "张三") != null);
        // After clearing, the clear button is hidden again but still takes up its space.
        assertEquals(View.INVISIBLE, phone.findViewById(R.id.search_clear).getVisibility());

        // Opened from a filtered list, the detail's upload marks that row on return.
        query.setText("张");
        idleFor(100);
        View row = row(lv, "张三");
        // The position is taken from the filtered list, so the detail must open the contact shown
        // at that position, 张三, and not the one at that index of the full list.
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        ShadowActivity.IntentForResult opened = shadowOf(phone).getNextStartedActivityForResult();
        PhoneDetailActivity detail = Robolectric.buildActivity(PhoneDetailActivity.class, opened.intent).setup().get();
        assertTrue(visibleText(detail.getWindow().getDecorView()).contains("张三\n手机号\n13900000002"));
        detail.findViewById(R.id.bt_send_sms).performClick();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000002", sms.getDataString());

        detail.findViewById(R.id.bt_add_cell).performClick();
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Robolectric does not link the two built activities, so the OK result is handed back to
        // the list by hand.
        shadowOf(phone).receiveResult(opened.intent, Activity.RESULT_OK, null);
        phone.findViewById(R.id.search_clear).performClick();
        idleFor(100);
        assertTrue(visibleText(row(lv, "张三")).endsWith("已添加"));
        // Anna was never uploaded, so her row keeps the plain 添加.
        assertTrue(visibleText(row(lv, "Anna")).endsWith("添加") && !visibleText(row(lv, "Anna")).endsWith("已添加"));
        synchronized (server) {
            assertEquals("[13900000002]", server.phoneUploads.get("1000001").toString());
        }
    }

    /**
     * 王五 is already a circle 1 friend, so his upload only toasts and sends no invitation. With
     * chat logged out, 赵六's upload shows the connecting toast and sends nothing either. Both
     * numbers are still uploaded, and 赵六's row is marked.
     */
    @Test
    public void phoneUploadSendsNoRequestToACircleOneFriendNorWhileChatIsDown() throws Exception {
        register("1000001", "13800000001", "我", "pw");
        register("1000002", "13900000002", "王五", "pw");
        register("1000003", "13700000003", "赵六", "pw");
        call("rs/addFriend", "senderAccount", "1000001", "receiverAccount", "1000002", "groupId", "1");
        login("1000001", "pw");
        addressBook(app, "王五", "13900000002", "赵六", "13700000003");
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        ListView lv = (ListView) phone.findViewById(R.id.lv_1);

        row(lv, "王五").findViewById(R.id.tv_add).performClick();
        // The click's network round trip is asynchronous, so the test polls until the toast
        // appears.
        waitFor(() -> "已经是亲密圈好友".equals(lastToast()));
        EMChatManager.getInstance().logout();
        row(lv, "赵六").findViewById(R.id.tv_add).performClick();
        waitFor(() -> app.getString(R.string.connecting).equals(lastToast()));
        assertTrue(sentRequests().isEmpty());
        assertTrue(visibleText(row(lv, "赵六")).endsWith("已添加"));
        synchronized (server) {
            assertEquals("[13900000002, 13700000003]", server.phoneUploads.get("1000001").toString());
        }
    }

    /**
     * 1000001 is a circle 1 friend of 1000002, whose a and m profiles are friends of a1000003 and
     * m1000004. Those two therefore appear as second-degree people, are stored locally, and can be
     * filtered by the start of a label.
     */
    @Test
    public void secondDegreePeopleAreFetchedStoredAndFilteredByLabel() throws Exception {
        register("1000001", "13800000001", "我", "pw");
        register("1000002", "13800000002", "老王", "pw");
        register("1000003", "13800000003", "小丙", "pw");
        register("1000004", "13800000004", "小丁", "pw");
        call("rs/addFriend", "senderAccount", "1000001", "receiverAccount", "1000002", "groupId", "1");
        // Friendships between the a profiles use group 2, and those between the m profiles use
        // group 3.
        call("rs/addFriend", "senderAccount", "a1000002", "receiverAccount", "a1000003", "groupId", "2");
        call("rs/addFriend", "senderAccount", "m1000002", "receiverAccount", "m1000004", "groupId", "3");
        call("user/updateUserInfo", "account", "a1000003", "lable", "篮球,旅行");
        call("user/updateUserInfo", "account", "a1000004", "lable", "读书");
        login("1000001", "pw");

        MainActivity main = findPage();
        main.findViewById(R.id.rl_find_erdu).performClick();
        ErDuPeopleActivity erdu = next(main, ErDuPeopleActivity.class);
        final ListView lv = (ListView) erdu.findViewById(android.R.id.list);
        waitFor(() -> row(lv, "小丁") != null);
        // Labels are split at commas and each is followed by a space, so "篮球,旅行" shows as "篮球 旅行
        // ". The trailing space after the last row's "读书" is lost to the trim in visibleText.
        assertTrue(visibleText(lv).endsWith("小丙\n篮球 旅行 \n小丁\n读书"));
        assertEquals("小丙", LiteOrmUtil.query("a1000003").getNickname());
        assertEquals("读书", LiteOrmUtil.query("a1000004").getLable());

        EditText query = (EditText) erdu.findViewById(R.id.et_search);
        query.setText("旅");
        idleFor(100);
        assertTrue(row(lv, "小丙") != null && row(lv, "小丁") == null);
        query.setText("球");
        idleFor(100);
        // "球" only ends the label 篮球, so prefix matching hides 小丙.
        assertNull(row(lv, "小丙"));
        erdu.findViewById(R.id.search_clear).performClick();
        idleFor(100);
        assertTrue(row(lv, "小丙") != null && row(lv, "小丁") != null);

        row(lv, "小丙").performClick();
        assertEquals("a1000003", startedAccount(erdu));
    }

    /**
     * With no friends, the screen shows the empty image. A later fetch within the hour is served
     * from the store, so a new friend of a friend stays hidden. Once the stored time is 61 minutes
     * old, the list is refetched; a failed refetch closes its loading dialog.
     */
    @Test
    public void secondDegreePeopleAreShownFromTheStoreForAnHourAndNoneGivesTheEmptyImage() throws Exception {
        register("1000001", "13800000001", "我", "pw");
        register("1000002", "13800000002", "老王", "pw");
        register("1000003", "13800000003", "小丙", "pw");
        register("1000004", "13800000004", "小丁", "pw");
        login("1000001", "pw");
        final ErDuPeopleActivity none = Robolectric.buildActivity(ErDuPeopleActivity.class).setup().get();
        // The empty image is added only after the asynchronous fetch returns, so the test polls
        // until the view exists before checking its drawable.
        waitFor(() -> none.findViewById(R.id.iv_bg_no_data) != null);
        ImageView empty = (ImageView) none.findViewById(R.id.iv_bg_no_data);
        assertTrue(empty.isShown());
        assertEquals(R.drawable.bg_no_erdu_people, shadowOf(empty.getDrawable()).getCreatedFromResId());

        call("rs/addFriend", "senderAccount", "1000001", "receiverAccount", "1000002", "groupId", "1");
        call("rs/addFriend", "senderAccount", "1000002", "receiverAccount", "1000003", "groupId", "1");
        ErDuPeopleActivity erdu = Robolectric.buildActivity(ErDuPeopleActivity.class).setup().get();
        final ListView lv = (ListView) erdu.findViewById(android.R.id.list);
        waitFor(() -> row(lv, "小丙") != null);

        call("rs/addFriend", "senderAccount", "1000002", "receiverAccount", "1000004", "groupId", "1");
        erdu = Robolectric.buildActivity(ErDuPeopleActivity.class).setup().get();
        ListView cached = (ListView) erdu.findViewById(android.R.id.list);
        idleFor(100);
        // 小丁's friendship was added after the last fetch, so his absence shows the list came from
        // the store and not from the server.
        assertTrue(row(cached, "小丙") != null && row(cached, "小丁") == null);

        app.getSharedPreferences("erdu", Context.MODE_PRIVATE).edit()
                .putLong("lastRefeshTime", System.currentTimeMillis() - 61 * 60 * 1000).commit();
        erdu = Robolectric.buildActivity(ErDuPeopleActivity.class).setup().get();
        final ListView fresh = (ListView) erdu.findViewById(android.R.id.list);
        waitFor(() -> row(fresh, "小丁") != null);
        // The adapter count minus headers and footers gives the people rows: 小丙 and 小丁.
        assertEquals(2, fresh.getCount() - fresh.getHeaderViewsCount() - fresh.getFooterViewsCount());
        // The three own circle profiles stay stored beside the two second-degree people.
        assertEquals(5, LiteOrmUtil.getInstance().query(User.class).size());

        // A failed request closes the loading dialog.
        app.getSharedPreferences("erdu", Context.MODE_PRIVATE).edit().putLong("lastRefeshTime", 1).commit();
        // Under files/ the requested path does not exist, so the request fails.
        AHC.BASE_URL = server.getBaseUrl() + "files/";
        final ErDuPeopleActivity failed = Robolectric.buildActivity(ErDuPeopleActivity.class).setup().get();
        waitFor(() -> app.getString(R.string.request_fail).equals(lastToast()));
        assertFalse(failed.loadingDialog.isShowing());
    }

    /**
     * Opening the find page uploads the device position, and the asserted values are 31.2304,
     * 121.4737. Distances are then measured from that point. To 老王 at 31.24, 121.48: about 0.0096°
     * north (≈1.07 km) and 0.0063° east (≈0.60 km) give 1.22 km. To 小丙 at 31.40: about 18.86 km
     * north with the same 0.60 km east gives 18.87 km.
     */
    @Test
    public void nearbyPeopleShowTheirDistanceOnceTheFirstLocationWasUploaded() throws Exception {
        register("1000001", "13800000001", "我", "pw");
        register("1000002", "13800000002", "老王", "pw");
        register("1000003", "13800000003", "小丙", "pw");
        call("user/loginLog", "account", "1000002", "latitude", "31.24", "longitude", "121.48");
        call("user/loginLog", "account", "1000003", "latitude", "31.40", "longitude", "121.48");
        // Only the m profile gets a label, and the nearby list opens m accounts, so this label is
        // the one the search below matches.
        call("user/updateUserInfo", "account", "m1000003", "lable", "摄影");
        login("1000001", "pw");

        MainActivity main = findPage();
        waitFor(() -> {
            synchronized (server) {
                return server.loginRecords.containsKey("1000001");
            }
        });
        synchronized (server) {
            assertEquals("31.2304", server.loginRecords.get("1000001").getString("latitude"));
            assertEquals("121.4737", server.loginRecords.get("1000001").getString("longitude"));
        }
        main.findViewById(R.id.rl_find_near).performClick();
        NearPersonActivity near = next(main, NearPersonActivity.class);
        final ListView lv = (ListView) near.findViewById(android.R.id.list);
        waitFor(() -> row(lv, "小丙") != null);
        assertTrue(visibleText(lv).endsWith("老王\n1.22km\n小丙\n18.87km"));

        ((EditText) near.findViewById(R.id.et_search)).setText("摄");
        idleFor(100);
        assertTrue(row(lv, "小丙") != null && row(lv, "老王") == null);
        near.findViewById(R.id.search_clear).performClick();
        idleFor(100);
        assertTrue(row(lv, "老王") != null);
        row(lv, "小丙").performClick();
        assertEquals("m1000003", startedAccount(near));
    }

    @Test
    public void nearbyWithoutALocationAsksForARefreshAndStartsLocation() throws Exception {
        register("1000001", "13800000001", "我", "pw");
        register("1000002", "13800000002", "老王", "pw");
        call("user/loginLog", "account", "1000002", "latitude", "31.24", "longitude", "121.48");
        login("1000001", "pw");
        // Hands the listener a null location, as if positioning had produced no fix.
        new BaiduMapUtil.MyLocationListener().onReceiveLocation(null);

        NearPersonActivity near = Robolectric.buildActivity(NearPersonActivity.class).setup().get();
        // The first screen opens without a position: it toasts at once, shows no loading dialog
        // and lists no one. Positioning still starts and uploads the login record, so a second
        // screen built afterwards can list 老王.
        assertEquals("刷新试试", lastToast());
        assertFalse(near.loadingDialog.isShowing());
        waitFor(() -> {
            synchronized (server) {
                return server.loginRecords.containsKey("1000001");
            }
        });
        assertNull(row((ListView) near.findViewById(android.R.id.list), "老王"));

        near = Robolectric.buildActivity(NearPersonActivity.class).setup().get();
        final ListView lv = (ListView) near.findViewById(android.R.id.list);
        waitFor(() -> row(lv, "老王") != null);
        assertTrue(visibleText(row(lv, "老王")).endsWith("1.22km"));

        // The same failing base URL as in the second-degree test; the nearby request fails and
        // must still close its dialog.
        AHC.BASE_URL = server.getBaseUrl() + "files/";
        final NearPersonActivity failed = Robolectric.buildActivity(NearPersonActivity.class).setup().get();
        waitFor(() -> app.getString(R.string.request_fail).equals(lastToast()));
        assertFalse(failed.loadingDialog.isShowing());
    }
}
