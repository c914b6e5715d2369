/*
 * Lets the user edit a text passed in the "special" intent extra, then returns the edited text
 * under the same key with RESULT_OK when onClickTitleRightLayout runs, and closes.
 */
package com.norvarex.youyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.base.BaseActivity;

/**
 * 编辑 special 文本并通过 setResult 返回的页面
 */
public class EditSpecialActivity extends BaseActivity {

    private EditText et_special;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or findViewById finds no et_special.
        setContentView(R.layout.act_edit_special);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        et_special = (EditText) findViewById(R.id.et_special);
    }

    @Override
    public void initData() {
        String special = getIntent().getStringExtra("special");
        // A missing or empty extra leaves the box blank.
        if (special != null && !"".equals(special)) {
            et_special.setText(special);
            // Puts the cursor after the last character.
            et_special.setSelection(special.length());
        }

    }

    @Override
    public void initListener() {

    }

    public void onClickTitleRightLayout(View view) {
        String content = et_special.getText().toString();

        // Blank text is still returned, as "".
        setResult(RESULT_OK, new Intent().putExtra("special", content));
        finish();
    }
}
