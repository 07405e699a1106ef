/*
 * Sizes a view to the full display width by the system status bar height, so placing it at the top
 * of a layout reserves the strip under the status bar; the static height lookup can also be called
 * on its own.
 */
package com.solvifen.aflycn.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class StatusBarLayout extends View {
	private Context mContext;

	/**
	 * Looks up the platform status_bar_height dimension and returns 0 when it is not found.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public StatusBarLayout(Context context) {
		super(context);
		mContext = context;
	}

	public StatusBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public StatusBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored, and below KitKat the height is 0, so the view
		// collapses.
		int statusBarHeight = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? getStatusBarHeight(mContext) : 0);
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		int displayWidth = displayMetrics.widthPixels;
		setMeasuredDimension(displayWidth, statusBarHeight);

	}

}
