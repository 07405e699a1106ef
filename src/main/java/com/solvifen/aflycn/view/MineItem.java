/*
 * A CardView row that inflates a layout into itself and fills an icon, title, hint, right text,
 * right icon and divider from XML attributes. Subclasses may return another layout from getLayout,
 * but it must contain the same view ids because initView looks them up. setHint and
 * setViewElevation can change the row after it is created.
 */
package com.solvifen.aflycn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.cardview.widget.CardView;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.util.ConvertUtils;

/**
 * 定制item
 */
public class MineItem extends CardView{
    protected ImageView ivIcon;
    protected RelativeLayout rl_bg;
    protected TextView tvTitle;
    protected TextView tvHint;
    protected ImageView ivRight;
    protected View dividing;
    protected TextView tvRight;
    public MineItem(Context context) {
        this(context, null);
    }

    public MineItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // getLayout is called during the constructor, so an override cannot rely on subclass
        // fields, which are not yet initialised at that point.
        LayoutInflater.from(context).inflate(getLayout(), this);
        ivIcon = findViewById(R.id.iv_icon);
        tvTitle = findViewById(R.id.tv_title);
        tvHint = findViewById(R.id.tv_hint);
        ivRight = findViewById(R.id.iv_right);
        dividing = findViewById(R.id.view_divider);
        tvRight = findViewById(R.id.tv_right);
        // Rows created in code have no attributes, so they keep the layout's defaults and
        // setViewElevation is never applied.
        if (attrs == null) {
            return ;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MineItem);
        String title = typedArray.getString(R.styleable.MineItem_mi_title);
        String tvRightText = typedArray.getString(R.styleable.MineItem_mi_right_text);
        String hint = typedArray.getString(R.styleable.MineItem_mi_hint);
        int ivRightSrc = typedArray.getResourceId(R.styleable.MineItem_mi_right_icon, 0);
        int ivIconSrc = typedArray.getResourceId(R.styleable.MineItem_mi_icon, 0);
        // The hint color defaults to the bg_white color, and the card shadow defaults to off.
        int hintColor = typedArray.getColor(R.styleable.MineItem_mi_hint_color, getResources().getColor(R.color.bg_white));
        boolean showDividing = typedArray.getBoolean(R.styleable.MineItem_mi_show_divider,true);
        boolean isShowcardview = typedArray.getBoolean(R.styleable.MineItem_mi_show_card,false);
        setViewElevation(isShowcardview);
        if (!showDividing){
            dividing.setVisibility(GONE);
        }else {
            dividing.setVisibility(VISIBLE);
        }
        tvRight.setText(tvRightText);
        tvTitle.setText(title);
        tvTitle.setTextColor(getResources().getColor(R.color.font_black_111111));
        tvHint.setText(hint);
        tvHint.setTextColor(hintColor);
        // A zero resource id hides the image, and setImageResource(0) then leaves it without a
        // drawable; the same applies to the left icon.
        if (ivRightSrc == 0) {
            ivRight.setVisibility(GONE);
        }
        ivRight.setImageResource(ivRightSrc);
        if (ivIconSrc == 0) {
            ivIcon.setVisibility(GONE);
        }
        ivIcon.setImageResource(ivIconSrc);
        typedArray.recycle();
    }

    public void setHint(String hint) {
        tvHint.setText(hint);
    }
    public void setViewElevation(boolean isShow){
        // With isShow true, the elevation and max elevation are dp2px of 2 and the corner radius
        // is dp2px of 5; false sets all three to zero, and compat padding is turned on either way.
        int ela = ConvertUtils.dp2px(getContext(), 2);
        int corners = ConvertUtils.dp2px(getContext(),5);
        setCardElevation(isShow?ela:0);
        setMaxCardElevation(isShow?ela:0);
        setRadius(isShow?corners:0);
        setUseCompatPadding(true);
    }

    @LayoutRes
    protected int getLayout() {
        return R.layout.item_mine;
    }


}
