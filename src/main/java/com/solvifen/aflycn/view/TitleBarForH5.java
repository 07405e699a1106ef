/*
 * Custom title bar for H5 pages, made of a status-bar strip, a title container with left and right
 * icons, a centred title and a bottom divider. Construction inflates the layout into this frame,
 * remembers the hosting Activity when the context is one, and looks up the child views. When XML
 * attributes are present, it then applies icons and default styling. The public setters all return
 * this so calls can be chained, and any that register click handlers which close or go back need
 * that Activity.
 */
package com.solvifen.aflycn.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.content.res.TypedArray;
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
 * 自定义标题栏
 */
public class TitleBarForH5 extends FrameLayout {
    /**
     * Set only when the inflating context is an Activity. It stays null otherwise, and then the
     * back, close and home click handlers are never attached.
     */
    protected Activity _activity;

    protected ImageView ivLeft;
    protected ImageView ivRight;
    protected TextView tvMiddle;
    protected View vDivider;

    protected RelativeLayout rlTitleContainer;
    protected StatusBarLayout vStatusBar;

    public TitleBarForH5(Context context) {
        this(context, null);
    }

    public TitleBarForH5(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TitleBarForH5(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TitleBarForH5(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * The layout must be inflated before instanceObjects runs, because the view lookups search
     * this frame's children. Styling from attributes is applied only when attrs is non-null, so a
     * bar built in code keeps the layout's own icons, title colour and divider state.
     */
    protected TitleBarForH5 initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(getLayout(), this);
        if (context instanceof Activity) _activity = (Activity) context;
        instanceObjects();

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBarForH5);
            // Each icon falls back to a bundled mipmap when the attribute is not set in XML.
            int leftRes = ta.getResourceId(R.styleable.TitleBarForH5_leftIcon, R.mipmap.goback);
            int closeRes = ta.getResourceId(R.styleable.TitleBarForH5_closeIcon, R.mipmap.icon_black_close);

            int rightRes = ta.getResourceId(R.styleable.TitleBarForH5_rightCloseIcon, R.mipmap.icon_black_refresh);

            //设置标题颜色为黑色
            setTextColor(getResources().getColor(R.color.font_black_111111));
            //设置底部分割线是显示的
            setDividerVisible(true);

            withBackIcon(leftRes).setRightIcon(rightRes).setCloseIcon(closeRes);

            // The TypedArray is released once every attribute has been read; reading from it after
            // recycle is not allowed.
            ta.recycle();
        }
        return this;
    }

    @LayoutRes
    protected int getLayout() {
        return R.layout.common_titlebar_for_h5;
    }

    protected void instanceObjects() {
        vStatusBar = findViewById(R.id.v_statusbar);
        rlTitleContainer = findViewById(R.id.rl_title_container);

        // Runs after the status bar and title container are found and before the icons are looked
        // up, since it only touches those two views.
        setTitleBackgroundResource(R.color.titlebar_color);

        ivLeft = findViewById(R.id.iv_title_left);
        ivRight = findViewById(R.id.iv_title_right);
        tvMiddle = findViewById(R.id.tv_title_middle);
        vDivider = findViewById(R.id.v_divider);
    }

    @Deprecated
    public TitleBarForH5 setTitlebar(int leftIcon, View.OnClickListener leftListener, String middleTitle, int rightIcon, View.OnClickListener rightListener) {
        // With no listener supplied, the left icon finishes the Activity. When no Activity is
        // known, the click does nothing.
        if (null == leftListener) {
            leftListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != _activity) {
                        _activity.finish();
                    }
                }
            };
        }
        return this.setLeftIcon(leftIcon)
                .setLeftIconListener(leftListener)
                .setMiddleTitleText(middleTitle)
                .setRightIcon(rightIcon)
                .setRightIconListener(rightListener);
    }

    /**
     * The colour argument is a resource id, not a colour value, since it goes to
     * setBackgroundResource. The container gets new LinearLayout params with full width and the
     * given height in pixels.
     */
    public TitleBarForH5 setTitlebar(int statusbarHeight, int titlebarHeight, int color) {
        rlTitleContainer.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , titlebarHeight));
        vStatusBar.setBackgroundResource(color);
        rlTitleContainer.setBackgroundResource(color);

        return this;
    }


    public TitleBarForH5 setBackgroundTransparent() {
        return setBackgroundTransparent(true);
    }

    /**
     * Passing false leaves the current backgrounds as they are; it does not restore a previous
     * colour.
     */
    public TitleBarForH5 setBackgroundTransparent(boolean isTransparent) {
        if (isTransparent) {
            return setTitleBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        return this;
    }

    /**
     * The status strip and the title container always receive the same colour, so they read as one
     * bar.
     */
    public TitleBarForH5 setTitleBackgroundColor(int titleBarBackgroundColor) {
        vStatusBar.setBackgroundColor(titleBarBackgroundColor);
        rlTitleContainer.setBackgroundColor(titleBarBackgroundColor);
        return this;
    }

    public TitleBarForH5 setTitleBackgroundResource(int titleBarBackgroundResource) {
        vStatusBar.setBackgroundResource(titleBarBackgroundResource);
        rlTitleContainer.setBackgroundResource(titleBarBackgroundResource);
        return this;
    }

    //返回图标的设置
    public TitleBarForH5 withBackIcon() {
        return withBackIcon(R.mipmap.icon_back_black);
    }
    /**
     * The left icon is set in every case, but the back handler is attached only with a known
     * Activity. A click then behaves like the system back key, so the Activity's own onBackPressed
     * logic still applies.
     */
    public TitleBarForH5 withBackIcon(@DrawableRes int leftIconResource) {
        this.setLeftIcon(leftIconResource);

        if (null != _activity) {
            this.setLeftIconListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击调用物理回退事件
                    _activity.onBackPressed();
                }
            });
        }

        return this;
    }

    public TitleBarForH5 withHomeRightIcon() {
        // This reuses the back-arrow mipmap as the right icon. Its click shows a short toast and
        // does nothing else.
        this.setRightIcon(R.mipmap.goback);

        if (null != _activity) {
            this.setRightIconListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(_activity, R.string.common_go_homepage, Toast.LENGTH_SHORT).show();
                }
            });
        }

        return this;
    }

    public TitleBarForH5 setRightIcon(int res) {
        // A resource id of 0 or below is skipped, so the view keeps its current image; for
        // example, setRightIcon(0) changes nothing.
        if (res > 0) ivRight.setImageResource(res);
        return this;
    }
    public TitleBarForH5 setRightIconListener(OnClickListener listener) {
        // A null listener is ignored rather than clearing an existing click handler.
        if (listener != null) ivRight.setOnClickListener(listener);
        return this;
    }

    //增加关闭页面事件
    public TitleBarForH5 setCloseIcon(int res) {
        // The res argument is not read here; only a click handler that finishes the Activity is
        // built and passed on.
        if (null != _activity) {
            this.setCloseIconListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _activity.finish();
                }
            });
        }
        return this;
    }

    public TitleBarForH5 setCloseIconListener(OnClickListener l) {
        return this;
    }



    public TitleBarForH5 setMiddleTitleText(String text) {
        tvMiddle.setText(text);
        return this;
    }

    public TitleBarForH5 setTextColor(int color) {
        tvMiddle.setTextColor(color);
        return this;
    }

    public TitleBarForH5 setDividerVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden divider takes up no height.
        vDivider.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public TitleBarForH5 setAllIconVisible(boolean isVisible) {
        ivLeft.setVisibility(isVisible ? VISIBLE : GONE);
        return this;
    }

    public TitleBarForH5 setLeftIcon(int res) {
        if (res > 0) ivLeft.setImageResource(res);
        return this;
    }

    public TitleBarForH5 setLeftIconListener(OnClickListener l) {
        // As with the right icon, null keeps whatever listener is already set.
        if (l != null) ivLeft.setOnClickListener(l);
        return this;
    }

    public TitleBarForH5 setStatusBarAlpha(@FloatRange(from = 0f, to = 1f) float alpha) {
        // Only the status-bar strip fades; 0 makes it fully transparent and 1 fully opaque, while
        // the title container keeps its alpha.
        vStatusBar.setAlpha(alpha);
        return this;
    }
}
