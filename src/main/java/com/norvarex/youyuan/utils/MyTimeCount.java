/*
 * Counts a button down over a CountDownTimer. The button and its final label come from setButton,
 * which must be called before start. Until then each tick and the finish do nothing.
 */
package com.norvarex.youyuan.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 按钮倒计时：计时中按钮不可用并显示剩余秒数，结束后恢复可用并显示 finishText
 */
public class MyTimeCount extends CountDownTimer {

    private Button button;

    private String finishText;

    public MyTimeCount(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setButton(Button button, String finishText) {
        this.button = button;
        this.finishText = finishText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (button != null) {
            button.setEnabled(false);
            // Rounds the remaining time up to whole seconds. So 59001 ms left shows 60秒, 59000
            // shows 59秒 and 1 ms shows 1秒.
            button.setText((millisUntilFinished + 999) / 1000 + "秒");
        }
    }

    @Override
    public void onFinish() {
        if (button != null) {
            button.setEnabled(true);
            button.setText(finishText);
        }
    }

}
