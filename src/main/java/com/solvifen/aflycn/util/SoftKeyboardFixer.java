/*
 * Emulates resize-on-keyboard behaviour by watching layout passes of the activity's content view
 * and shrinking its height while the soft keyboard covers part of the window. Each global layout
 * measures the visible window frame; when it changes, the hidden height is compared with a quarter
 * of the root view height to decide whether the keyboard is up, and the content height is set
 * accordingly. The first pass records the unshrunk height that is restored later.
 */
package com.solvifen.aflycn.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardFixer {

    private FrameLayout.LayoutParams contentParams; //frame布局参数
    private View contentView; //填充内容布局组件
    private boolean firstLayout = true; //首次布局标记
    private int lastUsableHeight; //上一次调整过的屏幕布局高度
    private int originalHeight; //初始化的屏幕布局高度
    private int statusBarHeight; //状态栏的高度

    /**
     * The content frame must already have a first child, so this has to run after setContentView.
     */
    private SoftKeyboardFixer(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        FrameLayout content = (FrameLayout)activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0); //显示区域的实际布局组件
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout){ //是否是第一次布局
                    originalHeight = contentView.getHeight(); //首次布局下的初始化高度
                    firstLayout = false; //首次布局置为false
                }
                possiblyResizeChildOfContent(); //内容布局是否可能需要重新布局
            }
        });
        contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }

    /**
     * 将SoftKeyboardFixer类注册到填充内容布局变化的监听器中
     * @param activity 语境环境
     */
    public static void assistActivity (Activity activity) {
        // The new instance stays reachable only through the layout listener it registers, so no
        // reference is kept here.
        new SoftKeyboardFixer(activity);
    }

    /**
     * 计算可用屏幕（除状态栏几个部分的以外的高度可用显示）的高度
     * @return 屏幕可见区域的高度
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r); //获取屏幕的可见区域
        return r.bottom - r.top; //返回屏幕的可见区域高度
    }

    /**
     * 可能的调整内容布局组件高度（实现adjustResize效果）
     */
    private void possiblyResizeChildOfContent() {
        int usableHeight = computeUsableHeight(); //计算可用屏幕（除状态栏几个部分的以外的高度可用显示）的高度
        // lastUsableHeight starts at 0, so the first pass always runs; afterwards the layout pass
        // caused by requestLayout sees the same height and stops here, avoiding a loop.
        if (usableHeight != lastUsableHeight){ //是否当前可用屏幕高度于上一次记录的可用屏幕高度不同
            int heightDifference = contentView.getRootView().getHeight() - usableHeight; //窗口高度的差值
            // Example: root 2000 px and visible 1100 px give a difference of 900, above 500, so
            // the keyboard counts as open and the height becomes 1100, plus statusBarHeight on API
            // 19 and above.
            if (heightDifference > (contentView.getRootView().getHeight() / 4)){ //差值大于窗口高度的1/4，则有软键盘弹出
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    contentParams.height = contentView.getRootView().getHeight() - heightDifference + statusBarHeight;
                } else{
                    contentParams.height = contentView.getRootView().getHeight() - heightDifference;
                }
            } else { //差值不大于窗口高度的1/4，则无软键盘弹出
                contentParams.height = originalHeight; //内容布局置为初始化的高度
            }
            contentView.requestLayout(); //重新布局
            lastUsableHeight = usableHeight; //记录当前的可见区域高度
        }
    }
}
