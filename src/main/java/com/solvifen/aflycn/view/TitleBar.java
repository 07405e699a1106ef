/*
 * Builds a reusable title bar by inflating a layout into this FrameLayout, caching its child
 * views, then applying XML attributes for left and right text, background, divider and icons.
 * Construction always runs inflate, then view lookup, then attribute handling, so every setter
 * relies on the cached views existing. Setters return this for chaining; listener setters attach
 * only when their target view is already visible, so icons and text must be set before their
 * listeners. When the context is an Activity, the back icon calls its onBackPressed.
 */
package com.solvifen.aflycn.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.LayoutRes;

import com.solvifen.aflycn.R;

/**
 * 通用标题栏自定义view
 */
public class TitleBar extends FrameLayout {

    final float STATUS_BAR_ALPHA = 1.f;

    /**
     * Icon flags compared with the tb_icon_flag attribute: 0 hides both icons, 16 shows the back
     * icon, 1 shows the right icon, and 17 (16 + 1) shows both; any other value falls to the
     * default branch.
     */
    final int WITH_NO_ICON = 0;

    final int WITH_BACK_ICON = 0x10;

    final int WITH_RIGHT_ICON = 0x01;

    final int WITH_ALL_ICON = WITH_BACK_ICON + WITH_RIGHT_ICON;

    final boolean LEFT_TEXT_CLICK_SAME_WITH_LEFT_ICON_FLAG = true;//左文本是否与左图标点击一致

    /**
     * Holds the host only when the context is an Activity; it stays null otherwise, which disables
     * the back, home-toast and finish click actions.
     */
    protected Activity _activity;

    protected StatusBarLayout vStatusBar;
    protected RelativeLayout rlTitleContainer;
    protected LinearLayout llTitleLeft;
    protected ImageView ivLeft;
    protected TextView tvLeft;
    protected TextView tvMiddle;
    public TextView tvRight;
    public ImageView ivRight, iv_mode_right;
    public View mode_right_vline;
    protected View vDivider;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Subclasses may swap the layout through getLayout, but it must still contain every id looked
     * up in instanceObjects. Returns this only for chaining.
     */
    protected TitleBar initView(Context context, AttributeSet attrs) {

        // Inflation must come first because instanceObjects finds children by id inside this view.
        LayoutInflater.from(context).inflate(getLayout(), this);
        if (context instanceof Activity) {
            _activity = (Activity) context;
        }
        instanceObjects();

        // With no attribute set (the single-argument constructor passes null), nothing below runs,
        // so text, divider and icons stay as the inflated layout defines them.
        if (attrs != null) {
            TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
            // The left icon defaults to goback and the right icon to 0, which setRightIcon treats
            // as hide.
            int iconRes = tArray.getResourceId(R.styleable.TitleBar_tb_left_icon, R.mipmap.goback);
            int rightIcon = tArray.getResourceId(R.styleable.TitleBar_tb_right_icon, 0);
            String leftString = tArray.getString(R.styleable.TitleBar_tb_left_text);
            String rightString = tArray.getString(R.styleable.TitleBar_tb_right_text);
            tArray.getColor(R.styleable.TitleBar_tb_text_color, getResources().getColor(R.color.font_white));
            // Gives -1 when absent, which matches no case and selects the default back icon.
            int iconFlag = tArray.getInt(R.styleable.TitleBar_tb_icon_flag, -1);
            boolean isBgTransparent = tArray.getBoolean(R.styleable.TitleBar_tb_transparent_bg, false);
            boolean isDivider = tArray.getBoolean(R.styleable.TitleBar_tb_show_divider, true);
            tArray.getString(R.styleable.TitleBar_tb_title);
            setLeftText(leftString);
            setRightText(rightString);
            setBackgroundTransparent(isBgTransparent);
            setDividerVisible(isDivider);

            // Example: tb_icon_flag 17 matches WITH_ALL_ICON, so the back icon from tb_left_icon
            // is set with its back listener and then the right icon; flag 16 shows only the back
            // icon and leaves the right icon as inflated. The default branch uses icon_back_black,
            // not tb_left_icon.
            switch (iconFlag) {
                case WITH_NO_ICON:
                    setAllIconVisible(false);
                    break;
                case WITH_BACK_ICON:
                    withBackIcon(iconRes);
                    break;
                case WITH_RIGHT_ICON:
                    setRightIcon(rightIcon);
                    break;
                case WITH_ALL_ICON:
                    withBackIcon(iconRes)
                            .setRightIcon(rightIcon);
                    break;
                default:
                    withBackIcon();
                    break;
            }

            // Recycle only after all reads; the TypedArray must not be used afterwards.
            tArray.recycle();
        }
        return this;
    }


    protected void instanceObjects() {
        vStatusBar = (StatusBarLayout) findViewById(R.id.v_statusbar);
        rlTitleContainer = (RelativeLayout) findViewById(R.id.rl_title_container);
        // Runs right after the status bar and container are found because
        // setTitleBackgroundResource touches both; moving it above them would hit null fields.
        setTitleBackgroundResource(R.color.titlebar_color);
        llTitleLeft = (LinearLayout) findViewById(R.id.ll_title_left);
        ivLeft = (ImageView) findViewById(R.id.iv_title_left);
        tvLeft = (TextView) findViewById(R.id.tv_title_left);
        tvMiddle = (TextView) findViewById(R.id.tv_title_middle);
        tvRight = (TextView) findViewById(R.id.tv_title_right);
        ivRight = (ImageView) findViewById(R.id.iv_title_right);
        iv_mode_right = (ImageView) findViewById(R.id.mode_right);
        mode_right_vline = (View) findViewById(R.id.mode_right_vline);

        vDivider = findViewById(R.id.v_divider);
    }

    @LayoutRes
    protected int getLayout() {
        return R.layout.common_titlebar;
    }

    public TitleBar setBackgroundTransparent() {
        return setBackgroundTransparent(true);
    }

    public TitleBar setBackgroundTransparent(boolean isTransparent) {
        // Passing false leaves the current background untouched rather than restoring an opaque
        // colour.
        if (!isTransparent) {
            return this;
        } else {
            return setTitleBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Only toggles visibility; images and listeners stay in place.
     */
    public TitleBar setAllIconVisible(boolean visible) {
        ivLeft.setVisibility(visible ? View.VISIBLE : View.GONE);
        ivRight.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public TitleBar setDividerVisible(boolean isDivider) {
        vDivider.setVisibility(isDivider ? View.VISIBLE : View.GONE);
        return this;
    }

    public TitleBar setLeftIcon(int iconRes) {
        // A non-positive id keeps the previous image but hides the view, so 0 means no left icon.
        if (iconRes > 0) {
            ivLeft.setImageResource(iconRes);
        }
        ivLeft.setVisibility(iconRes > 0 ? View.VISIBLE : View.GONE);
        return this;
    }


    public TitleBar setLeftIconListener(OnClickListener listener) {
        if (listener == null) {
            return this;
        }

        // Nothing is attached if both icon and text are hidden, so call setLeftIcon or setLeftText
        // first.
        if (ivLeft.getVisibility() == View.VISIBLE || tvLeft.getVisibility() == View.VISIBLE) {
            if (LEFT_TEXT_CLICK_SAME_WITH_LEFT_ICON_FLAG) {
                // The listener goes on the left container so the icon and the text share one click
                // target.
                llTitleLeft.setOnClickListener(listener);
            } else {
                ivLeft.setOnClickListener(listener);
            }
        }

        return this;
    }

    public TitleBar setLeftText(String leftString) {
        // Null or empty text hides the view as GONE, so it takes no space in the bar.
        tvLeft.setVisibility(TextUtils.isEmpty(leftString) ? View.GONE : View.VISIBLE);
        tvLeft.setText(leftString);
        return this;
    }

    public TitleBar setMiddleTitleText(String middleString) {
        tvMiddle.setVisibility(TextUtils.isEmpty(middleString) ? View.GONE : View.VISIBLE);
        tvMiddle.setText(middleString);

        return this;
    }

    /**
     * The vertical separator line is shown and hidden together with the mode image; an id of 0 or
     * less hides both.
     */
    public void setModeRightImage(int modeRightImageResource) {
        if (modeRightImageResource > 0) {
            iv_mode_right.setImageResource(modeRightImageResource);
            iv_mode_right.setVisibility(View.VISIBLE);
            mode_right_vline.setVisibility(View.VISIBLE);
        } else {
            iv_mode_right.setVisibility(View.GONE);
            mode_right_vline.setVisibility(View.GONE);
        }
    }

    public TitleBar setModeRightListener(OnClickListener listener) {
        if (listener != null && iv_mode_right.getVisibility() == View.VISIBLE) {
            iv_mode_right.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBar setLeftIconPadding(int left) {
        ivLeft.setPadding(left, 0, 0, 0);
        return this;
    }

    public TitleBar setRightIcon(int iconRes) {
        if (iconRes > 0) {
            ivRight.setImageResource(iconRes);
        }
        ivRight.setVisibility(iconRes > 0 ? View.VISIBLE : View.GONE);
        return this;
    }

    public TitleBar setRightIconListener(OnClickListener listener) {
        // Ignored while the right icon is hidden, for example after setRightIcon(0).
        if (listener != null && ivRight.getVisibility() == View.VISIBLE) {
            ivRight.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBar setRightText(String rightString) {
        tvRight.setVisibility(TextUtils.isEmpty(rightString) ? View.GONE : View.VISIBLE);
        tvRight.setText(rightString);
        return this;
    }

    public TitleBar setRightTextListener(OnClickListener listener) {
        if (listener != null && tvRight.getVisibility() == View.VISIBLE) {
            tvRight.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Changes only the status bar strip's alpha; the title container keeps its own.
     */
    public TitleBar setStatusBarAlpha(@FloatRange(from = 0, to = 1) float alpha) {
        vStatusBar.setAlpha(alpha);
        return this;
    }

    public TitleBar setTextColor(int textColor) {
        tvLeft.setTextColor(textColor);
        tvMiddle.setTextColor(textColor);
        tvRight.setTextColor(textColor);
        return this;
    }

    /**
     * Colours both the status bar strip and the title container so they read as one bar.
     */
    public TitleBar setTitleBackgroundColor(int color) {
        vStatusBar.setBackgroundColor(color);
        rlTitleContainer.setBackgroundColor(color);
        return this;
    }

    public TitleBar setTitleBackgroundResource(int color) {
        vStatusBar.setBackgroundResource(color);
        rlTitleContainer.setBackgroundResource(color);
        return this;
    }

    @Deprecated
    public TitleBar setTitlebar(int leftIcon, OnClickListener leftClick, String middleText, int rightIcon, OnClickListener rightClick) {
        // With no left listener given, a left click finishes the hosting Activity, if there is one.
        final OnClickListener lClick = leftClick == null ? new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_activity != null) {
                    _activity.finish();
                }
            }
        } : leftClick;

        // Order matters: the left icon is set before its listener, since setLeftIconListener skips
        // hidden targets; the middle title is forced to font_white.
        return setLeftIcon(leftIcon)
                .setLeftIconListener(lClick)
                .setMiddleTitleText(middleText, getResources().getColor(R.color.font_white))
                .setRightIcon(rightIcon)
                .setRightIconListener(rightClick);
    }

    public TitleBar withBackIcon() {
        return withBackIcon(R.mipmap.icon_back_black);
    }

    public TitleBar withBackIcon(@DrawableRes int iconRes) {
        // Hides the icon when iconRes is 0 or less; the back listener is still offered but only
        // sticks if the left text is visible.
        setLeftIcon(iconRes);
        if (_activity != null) {
            setLeftIconListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    _activity.onBackPressed();
                }
            });
        }

        return this;
    }


    public TitleBar setMiddleTitleText(String middleString, int tvcolor) {
        tvMiddle.setVisibility(TextUtils.isEmpty(middleString) ? View.GONE : View.VISIBLE);
        tvMiddle.setText(middleString);
        tvMiddle.setTextColor(tvcolor);
        return this;
    }

    public TitleBar setTitlebar(int paramWidth, int paramHeight, int colorId) {
        // Replaces the container's layout params with LinearLayout params of the given size, then
        // applies colorId as a resource to both strips, as setTitleBackgroundResource does.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(paramWidth, paramHeight);
        rlTitleContainer.setLayoutParams(params);
        vStatusBar.setBackgroundResource(colorId);
        rlTitleContainer.setBackgroundResource(colorId);
        return this;
    }

    public TitleBar withHomeRightIcon() {
        // Reuses the goback drawable on the right; its positive id makes the icon visible, so the
        // following listener is attached.
        setRightIcon(R.mipmap.goback);
        if (_activity != null) {
            setRightIconListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only shows a toast message; no navigation happens here.
                    Toast.makeText(_activity, R.string.common_go_homepage, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return this;
    }
}
