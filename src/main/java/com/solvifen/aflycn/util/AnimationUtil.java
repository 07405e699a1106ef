/*
 * Builds a one-second alpha animation that fades a view from full opacity down to 0.1 and reports
 * completion through a callback.
 */
package com.solvifen.aflycn.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtil {

    /**
     * The animation is returned unstarted for the caller to apply to a view, and onFinished fires
     * from onAnimationEnd once the fade completes.
     */
    public static Animation fadeOut(Context context, float from, float to, AnimationEndListener listener) {
        Animation animation = new AlphaAnimation(1, 0.1f);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    public interface AnimationEndListener{
        void onFinished();
    }

}
