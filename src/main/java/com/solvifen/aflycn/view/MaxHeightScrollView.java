/*
 * A ScrollView whose height is capped by a max_height attribute, which is read once at
 * construction.
 */
package com.solvifen.aflycn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.solvifen.aflycn.R;

/**
 * 设置最大高度
 */

public class MaxHeightScrollView extends ScrollView {
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        this(context,null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's height spec and measures with AT_MOST maxHeight, so the view is as
        // tall as its content up to the cap and even an exact height from the parent is not
        // honoured.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context,  attrs, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        // Without the attribute the cap is 217 pixels, because this default is a raw pixel count.
        this.maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_max_height, 217);
        a.recycle();
    }
}
