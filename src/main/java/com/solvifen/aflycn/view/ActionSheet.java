/*
 * A Dialog that docks to the bottom of the screen at full width, in a title-less window with a
 * transparent background, at a height chosen before showing. The constructors prepare the window,
 * and show() then places it at the bottom using mWindowHeight. Outside touches go through its own
 * onTouchEvent, gated by two flags that setCancelable and setCanceledOnTouchOutside keep in step
 * with the base Dialog. An optional loading view is hidden by the default cancel and dismiss
 * listeners, and the nested Builder creates a sheet with a content view.
 */
package com.solvifen.aflycn.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;

import com.solvifen.aflycn.R;

/**
 * 底部
 */
public class ActionSheet extends Dialog{

	/**
	 * Both flags start true and only the two setter overrides change them; onTouchEvent dismisses
	 * only when both are true.
	 */
	private boolean mCloseOnTouchOutside = true;	//点击外部是否自动隐藏
    private boolean mCancelable = true;
	/**
	 * Read only in show(), so a new height takes effect on the next show; until then the window
	 * wraps its content.
	 */
	private int mWindowHeight = WindowManager.LayoutParams.WRAP_CONTENT;
    private View mLoadingView;
    private Context context;
	
	public ActionSheet(Context context) {
		super(context);
		this.context = context;
		initWindowLayoutParam();
	}

	public ActionSheet(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		initWindowLayoutParam();
	}

	/**
	 * Slides from one own height below the final place up into it over 500 ms, and fillAfter keeps
	 * the end position after it finishes.
	 */
	private Animation createTranslationInAnimation() {
        TranslateAnimation mHeaderInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
    			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        mHeaderInAnimation.setDuration(500);
        mHeaderInAnimation.setFillAfter(true);
        return mHeaderInAnimation;
    }

    /**
     * The reverse of the in animation: from the final place down by one own height over 500 ms.
     */
    private Animation createTranslationOutAnimation() {
        TranslateAnimation mHeaderOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
    			Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        mHeaderOutAnimation.setDuration(500);
        mHeaderOutAnimation.setFillAfter(true);
        return mHeaderOutAnimation;
    }
	
	/**
	 * Runs in the constructor because requestFeature must come before any content view is set,
	 * which Builder.create does afterwards.
	 */
	private void initWindowLayoutParam() {
		Window mWindow = getWindow();
        mWindow.setWindowAnimations(R.style.my_popwindow_anim_style);
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Event coordinates are relative to the decor view, so a point counts as outside only when it
	 * is past an edge by more than the window touch slop; for a 400 px wide window and a slop of
	 * 10, x = 405 is inside and x = 411 is outside.
	 */
	private boolean isOutOfBounds(final MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth()+slop))
                || (y > (decorView.getHeight()+slop));
    }

    /**
     * Takes over the outside-touch handling and calls dismiss(), not cancel(), so the dismiss
     * listener runs but the cancel listener does not; any other touch returns false without
     * calling super.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (mCancelable && mCloseOnTouchOutside && isOutOfBounds(event)) {
            dismiss();
            return true;
        }

        return false;
    }

	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);

        mCancelable = cancelable;
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);

        mCloseOnTouchOutside = cancel;
	}

    public void setLoadingView(View loadingView) {
        this.mLoadingView = loadingView;
    }

    public void setLoadingVisibility(int visibility) {
        if(mLoadingView == null)
            return;

        mLoadingView.setVisibility(visibility);
    }

    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        // A null listener does not clear the callback but installs one that hides the loading
        // view, and a null dismiss listener below does the same.
        if(listener == null)
            listener = new OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    setLoadingVisibility(View.GONE);
                }
            };

        super.setOnCancelListener(listener);
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        if(listener == null)
            listener = new OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    setLoadingVisibility(View.GONE);
                }
            };

        super.setOnDismissListener(listener);
    }

	public void setWindowHeight(int windowHeight) {
		this.mWindowHeight = windowHeight;
	}

    @Override
    public void show() {
        super.show();

        // Set after super.show() so the window exists; with a height of 600 the sheet is 600 px
        // tall, full width and bottom-aligned, and onWindowAttributesChanged applies the change.
        WindowManager.LayoutParams lParams = getWindow().getAttributes();
		lParams.gravity = Gravity.BOTTOM;
        lParams.width = WindowManager.LayoutParams.FILL_PARENT;
		lParams.height = mWindowHeight;
        onWindowAttributesChanged(lParams);
    }
	
	public static class Builder {
		private Context context;
		private ActionSheet sheet;
		private View contentView;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		/**
		 * Each call builds a fresh sheet and replaces the one held; a content view set after this
		 * call is not applied to it.
		 */
		public ActionSheet create() {
			sheet = new ActionSheet(context);
			if (contentView!=null) {
				sheet.setContentView(contentView);
			}
			return sheet;
		}
		
		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}
		
		public void show() {
			// Does nothing until create() has run.
			if (sheet==null) {
				return;
			}
			sheet.show();
		}
		
	}

}
