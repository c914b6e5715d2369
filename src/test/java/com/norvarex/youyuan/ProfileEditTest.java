/*
 * Robolectric tests for the profile editor: the field dialogs and pickers, signature and label
 * sub-screens, avatar capture and cropping, and saving. Setup gives the prefixed account two
 * labels on the server, logs in, and mounts external storage with SquareTest's media store
 * installed. Each test opens EditUserInfoActivity through `edit`, which records the for-result
 * intent in `editing` so a later `returnTo` can pass the result back to the profile. Assertions
 * compare what the screens show with what `saved` reads from the server's user records under the
 * server lock, and with the user cached in MyApp.
 */
package com.norvarex.youyuan;

import static com.norvarex.youyuan.SquareTest.byText;
import static com.norvarex.youyuan.SquareTest.open;
import static com.norvarex.youyuan.SquareTest.returnTo;
import static com.norvarex.youyuan.SquareTest.text;
import static com.norvarex.youyuan.SquareTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norvarex.youyuan.activity.EditSpecialActivity;
import com.norvarex.youyuan.activity.EditUserInfoActivity;
import com.norvarex.youyuan.activity.LableActivity;
import com.norvarex.youyuan.activity.MainActivity;
import com.norvarex.youyuan.activity.UserInfoActivity;
import com.norvarex.youyuan.base.MyApp;

import java.util.Calendar;

import me.kaede.tagview.TagView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A 2000dp tall screen is used for every test in this class.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class ProfileEditTest extends AppTest {
    /**
     * Holds the request from the most recent `edit` call. `returnTo(profile, editing, edit)` is
     * only valid after `edit` has run for that profile.
     */
    private IntentForResult editing;

    @Before
    public void me() throws Exception {
        register("1000001", "13800000001", "小明", "pw1");
        // Only the prefixed account gets labels, so the unprefixed one has none, and the second
        // test saves "null" for it.
        call("user/updateUserInfo", "account", "a1000001", "lable", "旅行,摄影");
        login("1000001", "pw1");
        // Storage is mounted and the scanning media store installed so the gallery and camera
        // avatar flows have somewhere to read and write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SquareTest.ScanningMediaStore.install();
    }

    private EditUserInfoActivity edit(UserInfoActivity profile) {
        profile.findViewById(R.id.bt_edit).performClick();
        editing = shadowOf(profile).getNextStartedActivityForResult();
        // The editor is built from the captured intent, so it gets the extras the profile sent.
        return open(editing, EditUserInfoActivity.class);
    }

    private UserInfoActivity profile(String account) {
        // The account to show is passed in the "account" extra.
        return Robolectric.buildActivity(UserInfoActivity.class, new Intent().putExtra("account", account)).setup().get();
    }

    /** Turns the first column of the picker dialog shown last (the stand-in's layout) to this value and confirms. */
    private static void pick(int first) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The button row is found through the "确定" button. The row's parent's first child holds
        // the first NumberPicker, whose value is set before confirming.
        ViewGroup buttons = (ViewGroup) byText(root, "确定").getParent();
        ((NumberPicker) ((ViewGroup) ((ViewGroup) buttons.getParent()).getChildAt(0)).getChildAt(0)).setValue(first);
        byText(root, "确定").performClick();
    }

    private void avatar(EditUserInfoActivity edit, int button) {
        edit.findViewById(R.id.ll_avatar).performClick();
        // Avatar choices sit in a popup window, so the button is looked up in the app's latest
        // popup rather than in the activity.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    private static String tags(Activity a) {
        // Tags are joined with single spaces, for example "旅行 摄影".
        return String.join(" ", ((TagView) a.findViewById(R.id.tagview)).getTagsArray());
    }

    private String saved(String account, String... keys) {
        StringBuilder s = new StringBuilder();
        synchronized (server) {
            for (String k : keys) {
                // Values are joined with spaces. A key the record lacks comes back as null, which
                // StringBuilder appends as "null", as the assertion at 535 relies on.
                s.append(s.length() == 0 ? "" : " ").append(server.users.get(account).getString(k));
            }
        }
        return s.toString();
    }

    @Test
    public void editingTheProfileSavesItAndRefreshesTheProfileTheCachedUserAndTheMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menu = main.findViewById(R.id.fl_main_left);
        // The friend circle is chosen first, so the profile opened from the menu avatar and edited
        // is the prefixed account.
        menu.findViewById(R.id.rl_friend).performClick();
        menu.findViewById(R.id.iv_avatar).performClick();
        UserInfoActivity profile = next(main, UserInfoActivity.class);
        EditUserInfoActivity edit = edit(profile);
        assertEquals("小明 旅行 摄影", text(edit, R.id.tv_nike) + " " + tags(edit));

        edit.findViewById(R.id.ll_nike).performClick();
        Dialog nick = ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.et_info)).setText("大明");
        nick.findViewById(R.id.bt_confirm).performClick();
        edit.findViewById(R.id.ll_sex).performClick();
        // Item 1 of the sex dialog is shown as "女".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        edit.findViewById(R.id.ll_birthday).performClick();
        // In order, the pickers set 1995, which is shown as 1995-01-01, city index 0, shown as "四川
        // 成都", and hometown index 5, shown as "广东 广州".
        pick(1995);
        edit.findViewById(R.id.ll_city).performClick();
        pick(0);
        edit.findViewById(R.id.ll_hometown).performClick();
        pick(5);
        edit.findViewById(R.id.ll_personality_signature).performClick();
        IntentForResult signing = shadowOf(edit).getNextStartedActivityForResult();
        EditSpecialActivity special = open(signing, EditSpecialActivity.class);
        type(special, R.id.et_special, "热爱生活");
        byText(special, "保存").performClick();
        returnTo(edit, signing, special);
        edit.findViewById(R.id.ll_lable).performClick();
        IntentForResult labelling = shadowOf(edit).getNextStartedActivityForResult();
        final LableActivity lables = open(labelling, LableActivity.class);
        // The label catalogue loads from the server, so the wait covers its arrival before "开朗" is
        // tapped.
        waitFor(() -> byText(lables, "开朗") != null);
        byText(lables, "开朗").performClick();
        byText(lables, "完成").performClick();
        returnTo(edit, labelling, lables);
        assertEquals("大明 女 1995-01-01 四川 成都 广东 广州 热爱生活 旅行 摄影 开朗", text(edit, R.id.tv_nike) + " "
                + text(edit, R.id.tv_sex) + " " + text(edit, R.id.tv_birthday) + " " + text(edit, R.id.tv_city) + " "
                + text(edit, R.id.tv_hometown) + " " + text(edit, R.id.tv_personality_signature) + " " + tags(edit));

        // Puts a photo into the media store so the gallery pick can return its Uri.
        Uri photo = SquareTest.deviceImage(app, "me", System.currentTimeMillis() / 1000);
        avatar(edit, R.id.item_popupwindows_Photo);
        IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // A picked photo leads straight to a crop request. The crop's result carries the 200x200
        // bitmap under "data".
        IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        final ImageView shown = (ImageView) edit.findViewById(R.id.iv_avatar);
        // The wait ends only when the avatar view holds a drawable that is not a ColorDrawable,
        // that is, once the cropped image has been set.
        waitFor(() -> shown.getDrawable() != null && !(shown.getDrawable() instanceof ColorDrawable));

        edit.findViewById(R.id.tv_base_title_right_text_user).performClick();
        waitFor(edit::isFinishing);
        assertEquals("更新成功", lastToast());
        // The server stores the labels comma-joined, while the screens show them space-joined.
        assertEquals("大明 女 1995-01-01 四川 成都 广东 广州 热爱生活 旅行,摄影,开朗", saved("a1000001", "nickname", "sex",
                "birthday", "location", "hometown", "signature", "lable"));
        assertTrue(saved("a1000001", "avatar").startsWith(server.getBaseUrl() + "files/"));
        // The first-circle record keeps its old nickname, so saving touched only the prefixed
        // account.
        assertEquals("小明", saved("1000001", "nickname"));
        // Index 1 of the cached users is the second circle's user, updated from the saved values.
        assertEquals("大明", MyApp.getInstance().getUser(1).getNickname());
        // Idle time lets the menu's refresh run before its nickname is read.
        idleFor(100);
        assertEquals("大明", ((TextView) menu.findViewById(R.id.tv_nike)).getText().toString());

        returnTo(profile, editing, edit);
        // The age is counted from the year alone: the current year minus 1995.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1995;
        assertEquals("大明 " + age + "岁  四川 成都 热爱生活 旅行 摄影 开朗", text(profile, R.id.tv_nike) + " "
                + text(profile, R.id.tv_more) + " " + text(profile, R.id.tv_special) + " " + tags(profile));
    }

    @Test
    public void theFirstCircleHasNoLabelsAndTakesACameraAvatar() throws Exception {
        // The location is changed only in the cache, so the editor showing "上海" proves it reads
        // the cached user.
        MyApp.getInstance().getUser(0).setLocation("上海");
        EditUserInfoActivity edit = edit(profile("1000001"));
        assertEquals("上海", text(edit, R.id.tv_city));
        edit.findViewById(R.id.ll_city).performClick();
        pick(0);
        assertEquals("四川 成都", text(edit, R.id.tv_city));
        // The label row is hidden in the first circle.
        assertEquals(View.GONE, edit.findViewById(R.id.ll_lable).getVisibility());
        avatar(edit, R.id.item_popupwindows_camera);
        IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to the EXTRA_OUTPUT Uri, so the test writes a picture at that path and
        // returns null data. The crop must then use that same Uri.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        SquareTest.picture(shot.getPath());
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(shot, crop.intent.getData());
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        edit.findViewById(R.id.tv_base_title_right_text_user).performClick();
        waitFor(edit::isFinishing);
        assertTrue(saved("1000001", "avatar").startsWith(server.getBaseUrl() + "files/"));
        assertEquals("null", saved("1000001", "lable"));
        // The cached first-circle user is given the same avatar URL the server saved.
        assertEquals(saved("1000001", "avatar"), MyApp.getInstance().getUser(0).getAvatar());
    }

    @Test
    public void theLabelEditorAddsCatalogueAndTypedLabelsUpToTenWithoutDuplicates() throws Exception {
        EditUserInfoActivity edit = edit(profile("a1000001"));
        edit.findViewById(R.id.ll_lable).performClick();
        final LableActivity lables = open(shadowOf(edit).getNextStartedActivityForResult(), LableActivity.class);
        TagView mine = (TagView) lables.findViewById(R.id.tagview);
        // Each tag shows its text followed by a remove mark.
        assertEquals("旅行\n×\n摄影\n×", visibleText(mine));
        waitFor(() -> lables.findViewById(R.id.rl_getlables).getVisibility() == View.VISIBLE);
        assertEquals("性格\n兴趣\n运动\n职业", visibleText(lables.findViewById(R.id.tabs)));

        ViewPager pager = (ViewPager) lables.findViewById(R.id.pager);
        // Tab 0 supplies "开朗". Tab 1 has "旅行", which is already held, so it is refused with the
        // "标签已存在" toast.
        byText(pager, "开朗").performClick();
        pager.setCurrentItem(1);
        idleFor(100);
        byText(pager, "旅行").performClick();
        assertEquals("标签已存在", lastToast());
        ((LinearLayout) byText(mine, "摄影").getParent()).getChildAt(1).performClick();
        // Typed labels lose spaces and punctuation and are cut to five characters. "a b!c" becomes
        // "abc", "一二三四五六" becomes "一二三四五", and "Go2" is kept.
        for (String typed : new String[]{"a b!c", "一二三四五六", "Go2"}) {
            byText(lables, "+ 自定义标签").performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_info)).setText(typed);
            dialog.findViewById(R.id.bt_confirm).performClick();
        }
        assertEquals("旅行 开朗 abc 一二三四五 Go2", tags(lables));
        // Five labels plus the first five taps make 10. "阅读" is refused with the "最多10个标签" toast.
        for (String more : new String[]{"音乐", "电影", "游戏", "宠物", "美食", "阅读"}) {
            byText(pager, more).performClick();
        }
        assertEquals("最多10个标签", lastToast());
        byText(lables, "完成").performClick();
        // The labels return under "lables" in the order they were added, without "阅读".
        assertArrayEquals(new String[]{"旅行", "开朗", "abc", "一二三四五", "Go2", "音乐", "电影", "游戏", "宠物", "美食"},
                shadowOf(lables).getResultIntent().getStringArrayExtra("lables"));
    }
}
