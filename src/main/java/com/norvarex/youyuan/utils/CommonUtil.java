/*
 * Collects small static helpers for screens: a one-item delete swipe menu, soft keyboard control,
 * an SD card check, an SMS intent and EditText behaviors. The helpers keep no state of their own
 * and act only on the views passed in. The button helpers set the enabled state at once and update
 * it after each text change. The focus helper chains to any listener already attached.
 */
package com.norvarex.youyuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.youyuan.helper.FormatUtil;
import com.xj.swipemenulistview.SwipeMenu;
import com.xj.swipemenulistview.SwipeMenuCreator;
import com.xj.swipemenulistview.SwipeMenuItem;

/**
 * 常用界面/系统工具
 */
public class CommonUtil {

    /**
     * 侧滑菜单：只有一个"删除"（index 0）
     */
    public static SwipeMenuCreator getCreatorForDelete(final Context context) {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each call to create builds a fresh item for that menu row, using the menu's own
                // context.
                SwipeMenuItem deleteItem = new SwipeMenuItem(menu.getContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // 80 dp is converted to pixels with the given context's display density; at
                // density 2.0 this gives 160 px.
                deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                        context.getResources().getDisplayMetrics()));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
    }

    /**
     * 进入页面时不弹出软键盘
     */
    public static void hiddenSoftInput(Activity activity) {
        // This changes the window's soft input mode, so it keeps the keyboard hidden when the
        // window gains focus, while hideSoftInput below closes it once for a given field.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void hideSoftInput(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard tied to the window holding et; flag 0 adds no extra hide conditions.
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request rather than a forced show, and et should already have focus
        // for the keyboard to appear.
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isSDcardAvailable() {
        // Only the fully mounted state counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 打开短信编辑，发给 phone
     */
    public static void openEditSms(Context context, String phone) {
        // If no installed app handles the smsto Intent, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        context.startActivity(intent);
    }

    /**
     * 设置文字（null 显示为空），光标移到末尾
     */
    public static void setEditText(EditText et, String text) {
        et.setText(text == null ? "" : text);
        // The cursor position comes from the text actually set, so for null input it goes to
        // position 0.
        et.setSelection(et.getText().length());
    }

    /**
     * 获得焦点时光标移到末尾；原有的焦点监听照常调用
     */
    public static void setEditTextOnFocusChangeListener(final EditText et) {
        // The existing listener is captured before it is replaced so both run; calling this twice
        // wraps the first wrapper again.
        final View.OnFocusChangeListener oldListener = et.getOnFocusChangeListener();
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (oldListener != null) {
                    oldListener.onFocusChange(v, hasFocus);
                }
                if (hasFocus) {
                    // Runs after the old listener, so this cursor move overrides any selection
                    // that listener made.
                    et.setSelection(et.getText().length());
                }
            }
        });
    }

    /**
     * 输入的是手机号码时按钮才可用
     */
    public static void setEditTextPhoneListener(EditText et, final Button bt) {
        // The initial state is set before the watcher is added, so prefilled text is judged too.
        bt.setEnabled(FormatUtil.isMobileNum(et.getText().toString()));
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rechecked after every edit against the full number rule, so the button stays off
                // while the number is only partly typed.
                bt.setEnabled(FormatUtil.isMobileNum(s.toString()));
            }
        });
    }

    /**
     * 输入长度不少于 least 时按钮才可用
     */
    public static void setEditTextTheLeastLengthListener(EditText et, final Button bt, final int least) {
        // With least 6, five characters leave the button disabled and the sixth enables it.
        bt.setEnabled(et.getText().length() >= least);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                bt.setEnabled(s.length() >= least);
            }
        });
    }

    public static void setEdittextInputTypePassword(EditText et) {
        // Sets only the input type; the eye toggle below switches the transformation method
        // instead.
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * 切换密码明文/密文，眼睛图标 selected 表示明文
     */
    public static void setPasswordVisible(EditText et, ImageView iv) {
        // The flag is true when the text is currently hidden, so this call reveals it; the icon
        // therefore ends up selected exactly when the text is shown.
        boolean visible = et.getTransformationMethod() instanceof PasswordTransformationMethod;
        if (visible) {
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        iv.setSelected(visible);
        // Puts the cursor back at the end after the swap, so typing continues there.
        et.setSelection(et.getText().length());
    }

    /**
     * 设置文字，null 显示为空
     */
    public static void setTextView(TextView tv, String text) {
        tv.setText(text == null ? "" : text);
    }

}
