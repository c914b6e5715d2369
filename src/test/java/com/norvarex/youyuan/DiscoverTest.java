package com.norvarex.youyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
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
import android.widget.ListView;

import com.norvarex.youyuan.activity.NewFriendActivity;
import com.norvarex.youyuan.activity.PhoneActivity;
import com.norvarex.youyuan.activity.PhoneDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class DiscoverTest extends AppTest {

    /** The device address book: the rows inserted through the ContentResolver, read back as phones. */
    public static class AddressBook extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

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

    private void addressBook(String... nameNumber) {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        for (int i = 0; i < nameNumber.length; i += 2) {
            ContentValues v = new ContentValues();
            v.put(Phone.DISPLAY_NAME, nameNumber[i]);
            v.put(Phone.NUMBER, nameNumber[i + 1]);
            app.getContentResolver().insert(Phone.CONTENT_URI, v);
        }
    }

    /** The list row (not a header) showing the given text, or null. */
    private static View row(ListView lv, String text) {
        for (int i = lv.getHeaderViewsCount() - lv.getFirstVisiblePosition(); i < lv.getChildCount(); i++) {
            if (i >= 0 && visibleText(lv.getChildAt(i)).contains(text)) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    private static void swipeLeft(ListView lv, View row) {
        float x = row.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
    }

    @Test
    public void phoneContactsUploadMarksTheRowAndSendsAFriendRequest() throws Exception {
        register("1000001", "13800000001", "我", "pw");
        register("1000002", "13900000002", "王五", "pw");
        login("1000001", "pw");
        call("upphone/addPhone", "account", "1000001", "telephone", "13700000003");
        addressBook("张三", "139 0000 0002", "李四", "+86 137-0000-0003", "Anna", "13600000004");

        NewFriendActivity newFriend = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        newFriend.findViewById(R.id.iv_new_friend_tag).performClick();
        final PhoneActivity phone = next(newFriend, PhoneActivity.class);
        final ListView lv = (ListView) phone.findViewById(R.id.lv_1);
        waitFor(() -> visibleText(row(lv, "李四")).contains("已添加"));
        String shown = visibleText(lv);
        System.out.println(shown);
        assertTrue(shown.indexOf("Anna") < shown.indexOf("李四") && shown.indexOf("李四") < shown.indexOf("张三"));

        row(lv, "张三").findViewById(R.id.tv_add).performClick();
        waitFor(() -> !EMContactManagerSent().isEmpty());
        System.out.println(EMContactManagerSent().get(0)[0] + " " + EMContactManagerSent().get(0)[1]);
        assertTrue(visibleText(row(lv, "张三")).contains("已添加"));

        swipeLeft(lv, row(lv, "李四"));
        System.out.println(visibleText(row(lv, "李四")));
    }

    private List<String[]> EMContactManagerSent() {
        return com.easemob.chat.EMContactManager.getInstance().getSentInvitations();
    }
}
