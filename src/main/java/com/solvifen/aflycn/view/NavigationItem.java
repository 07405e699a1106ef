/*
 * Bottom-navigation tab that is a plain LinearLayout with no added behaviour; both constructors
 * only pass their arguments on to the superclass.
 */
package com.solvifen.aflycn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 底部导航的一个标签：图标和文字写在布局里，setSelected 会传给它们，
 * 由它们的状态选择器显示选中与否。
 */
public class NavigationItem extends LinearLayout {

    public NavigationItem(Context context) {
        super(context);
    }

    public NavigationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
