package com.solvifen.aflycn.business.home;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.view.TitleBarForH5;
import com.solvifen.aflycn.view.WebViewWithProgress;

/**
 * Fills WebviewH5Activity's titleBar and wvContent fields by id from the given root view, or from
 * the window's decor view. The lookup helper names the field in its error if a view is missing or
 * of the wrong type. unbind sets both fields to null and works once per binding.
 */
public class WebviewH5Activity_ViewBinding implements Unbinder {
  private WebviewH5Activity target;

  @UiThread
  public WebviewH5Activity_ViewBinding(WebviewH5Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebviewH5Activity_ViewBinding(WebviewH5Activity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TitleBarForH5.class);
    target.wvContent = Utils.findRequiredViewAsType(source, R.id.wv_content, "field 'wvContent'", WebViewWithProgress.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebviewH5Activity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.wvContent = null;
  }
}
