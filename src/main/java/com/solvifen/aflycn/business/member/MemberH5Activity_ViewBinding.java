/*
 * ButterKnife binding for MemberH5Activity. The constructors look up the web view and title bar by
 * id under the given root (the window's decor view by default) and assign them to the activity's
 * fields, failing if either id is missing or has another type. unbind nulls those fields and works
 * only once.
 */
package com.solvifen.aflycn.business.member;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.view.TitleBarForH5;
import com.solvifen.aflycn.view.WebViewWithProgress;

public class MemberH5Activity_ViewBinding implements Unbinder {
  private MemberH5Activity target;

  @UiThread
  public MemberH5Activity_ViewBinding(MemberH5Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MemberH5Activity_ViewBinding(MemberH5Activity target, View source) {
    this.target = target;

    target.wvContent = Utils.findRequiredViewAsType(source, R.id.wv_content, "field 'wvContent'", WebViewWithProgress.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBarForH5.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemberH5Activity target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvContent = null;
    target.titleBar = null;
  }
}
