/*
 * Binds the five view fields of AppSelectActivity to views in its layout and clears them again on
 * unbind. The one-argument constructor uses the window's decor view as the root to search. Each
 * lookup fails with an exception if the id is missing or the view has the wrong type.
 */
package com.solvifen.aflycn.business.home;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.view.TitleBar;

public class AppSelectActivity_ViewBinding implements Unbinder {
  private AppSelectActivity target;

  @UiThread
  public AppSelectActivity_ViewBinding(AppSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppSelectActivity_ViewBinding(AppSelectActivity target, View source) {
    this.target = target;

    target.app_list = Utils.findRequiredViewAsType(source, R.id.app_list, "field 'app_list'", ListView.class);
    target.serch_clear = Utils.findRequiredViewAsType(source, R.id.serch_clear, "field 'serch_clear'", ImageView.class);
    target.search_input = Utils.findRequiredViewAsType(source, R.id.search_input, "field 'search_input'", EditText.class);
    target.ms_title_bar = Utils.findRequiredViewAsType(source, R.id.ms_title_bar, "field 'ms_title_bar'", TitleBar.class);
    target.not_found = Utils.findRequiredViewAsType(source, R.id.not_found, "field 'not_found'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppSelectActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call. After the first
    // call, all five of the activity's view fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.app_list = null;
    target.serch_clear = null;
    target.search_input = null;
    target.ms_title_bar = null;
    target.not_found = null;
  }
}
