/*
 * Builds a SpannableString whose range from start to end draws with a given color, size and
 * underline and calls a listener when clicked.
 */
package com.solvifen.aflycn.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

public class SpanUtil {

    public static SpannableString createClickableSpan(Context context, String str, @androidx.annotation.ColorRes int colorResId, float textSizeSp, boolean underline, int start, int end, SpanClickListener listener){
        SpannableString spannableString = new SpannableString(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@androidx.annotation.NonNull TextPaint ds) {
                // The super call applies the default link color and underline, which the three
                // lines after it override.
                super.updateDrawState(ds);
                // TextPaint.setTextSize measures in pixels, so textSizeSp is converted first.
                ds.setColor(ContextCompat.getColor(context, colorResId));
                ds.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, context.getResources().getDisplayMetrics()));
                ds.setUnderlineText(underline);
            }

            @Override
            public void onClick(@androidx.annotation.NonNull View widget) {
                // A null listener makes the click a no-op while the styling still applies.
                if (listener != null) {
                    listener.onClicked();
                }
            }
        };
        // An out-of-range or reversed range leaves the text unstyled rather than throwing; e.g.
        // for "Read terms" (10 chars), start 5 and end 10 cover "terms", while end 11 sets no
        // span.
        if (start >= 0 && start <= str.length() && end >= 0 && end <= str.length() && start <= end) {
            spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public interface SpanClickListener {

        void onClicked();

    }

}
