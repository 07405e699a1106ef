/*
 * Drives a TextView through a countdown on top of the platform CountDownTimer. While it ticks, the
 * view is disabled and shows the remaining whole seconds through a format string. When it
 * finishes, the view is re-enabled, shows a closing text and notifies an optional callback. Both
 * texts default to app string resources and can be replaced through the chained setters before the
 * inherited start() is called.
 */
package com.solvifen.aflycn.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.global.App;

/**
 * 带有显示文本的倒计时封装.
 */
public class CountDownTextTimer extends CountDownTimer {

    public static final long ONE_MINUTE_MILLIS = 60000L;
    private static final long TICK_MILLIS = 1000L;
    private TextView view;
    private String formatText;
    private String regetText;
    private FinishCallback listener;

    /**
     * @param millisInFuture 倒计时总时长,例如60000即为1分钟
     * @param view           需要显示的控件
     */
    public CountDownTextTimer(long millisInFuture, TextView view) {
        // Pads the total by 400 ms, so every value handed to onTick is 400 ms higher before it is
        // cut down to seconds; for example, 60000 runs as 60400.
        super(millisInFuture + 400L, TICK_MILLIS);
        this.view = view;
        this.listener = null;
        this.formatText = App.getInstance().getResources().getString(R.string.count_down_format);
        this.regetText = App.getInstance().getResources().getString(R.string.count_down_reget);
    }

    /**
     * 倒计时结束后的文本显示内容.
     *
     * @param regetText 需要显示的文本
     * @return CountDownTextTimer
     */
    public CountDownTextTimer setRegetText(String regetText) {
        this.regetText = regetText;
        return this;
    }

    /**
     * 计时过程中的文本显示格式.
     *
     * @param formatText 需要显示的格式
     * @return CountDownTextTimer
     */
    public CountDownTextTimer setFormatText(String formatText) {
        this.formatText = formatText;
        return this;
    }

    /**
     * 计时结束后的监听器.
     *
     * @param listener FinishCallback
     * @return CountDownTextTimer
     */
    public CountDownTextTimer setOnFinishListener(FinishCallback listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText(regetText);
        // The listener is null unless setOnFinishListener was called, so finishing without one
        // only updates the view.
        if (listener != null) {
            listener.onCountDownFinished();
        }
    }

    @Override
    public void onTick(long millis) {
        view.setEnabled(false);
        // Integer division drops the fraction, so 59400 ms shows 59; formatText needs a
        // placeholder that accepts a long, such as %d.
        view.setText(String.format(formatText, millis / 1000));
    }

    public interface FinishCallback {

        void onCountDownFinished();
    }
}
