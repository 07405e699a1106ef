/*
 * Connects HomeFragment's view fields to views found by id in the inflated layout, and routes
 * clicks on eight of them to HomeFragment.onClick. The constructor looks up each view, checks its
 * type, stores it in the fragment and attaches a debouncing listener where a click is handled. The
 * clickable views are also kept here so that unbind can detach their listeners. unbind clears the
 * fragment's fields and those listeners and may run only once per instance.
 */
package com.solvifen.aflycn.business.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.view.TitleBar;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private HomeFragment target;

  /**
   * Kept only so unbind can remove the listener from this view.
   */
  private View stateContainerView;

  private View accAppSettingView;

  private View titleLogoView;

  private View serviceView;

  private View accModeGlobalView;

  private View accModeAppView;

  private View tipsCloseView;

  private View tipsView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the id is missing from source. The message string names the field and
    // method for that error, and castView rejects a view of the wrong type.
    view = Utils.findRequiredView(source, R.id.state_container, "field 'state_container' and method 'onClick'");
    target.state_container = Utils.castView(view, R.id.state_container, "field 'state_container'", FrameLayout.class);
    stateContainerView = view;
    // The debouncing listener collapses rapid repeated clicks into one before forwarding to the
    // fragment's shared onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.acc_app_setting, "field 'acc_app_setting' and method 'onClick'");
    target.acc_app_setting = Utils.castView(view, R.id.acc_app_setting, "field 'acc_app_setting'", LinearLayout.class);
    accAppSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without a click handler are looked up with a type check and are not kept here.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'recyclerView'", RecyclerView.class);
    target.acc_gif = Utils.findRequiredViewAsType(source, R.id.state_gif, "field 'acc_gif'", ImageView.class);
    target.title_bar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'title_bar'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.title_logo, "field 'title_logo' and method 'onClick'");
    target.title_logo = Utils.castView(view, R.id.title_logo, "field 'title_logo'", TextView.class);
    titleLogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.service, "field 'service' and method 'onClick'");
    target.service = Utils.castView(view, R.id.service, "field 'service'", ImageView.class);
    serviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Only bound here; its click listener is set in HomeFragment.onInitData.
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.acc_mode_global, "field 'acc_mode_global' and method 'onClick'");
    target.acc_mode_global = Utils.castView(view, R.id.acc_mode_global, "field 'acc_mode_global'", TextView.class);
    accModeGlobalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.acc_mode_app, "field 'acc_mode_app' and method 'onClick'");
    target.acc_mode_app = Utils.castView(view, R.id.acc_mode_app, "field 'acc_mode_app'", TextView.class);
    accModeAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tips_close, "field 'tips_close' and method 'onClick'");
    target.tips_close = Utils.castView(view, R.id.tips_close, "field 'tips_close'", ImageView.class);
    tipsCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Wired like the others even though onClick has no case for this id.
    view = Utils.findRequiredView(source, R.id.tips, "field 'tips' and method 'onClick'");
    target.tips = Utils.castView(view, R.id.tips, "field 'tips'", TextView.class);
    tipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tip_whole = Utils.findRequiredViewAsType(source, R.id.tip_whole, "field 'tip_whole'", RelativeLayout.class);
    target.tv_fast_status = Utils.findRequiredViewAsType(source, R.id.tv_fast_status, "field 'tv_fast_status'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // Calling unbind a second time fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field so the fragment holds no views after unbinding.
    target.state_container = null;
    target.acc_app_setting = null;
    target.recyclerView = null;
    target.acc_gif = null;
    target.title_bar = null;
    target.title_logo = null;
    target.service = null;
    target.share = null;
    target.acc_mode_global = null;
    target.acc_mode_app = null;
    target.tips_close = null;
    target.tips = null;
    target.tip_whole = null;
    target.tv_fast_status = null;

    // Removing each listener also drops the anonymous listener's reference to the fragment.
    stateContainerView.setOnClickListener(null);
    stateContainerView = null;
    accAppSettingView.setOnClickListener(null);
    accAppSettingView = null;
    titleLogoView.setOnClickListener(null);
    titleLogoView = null;
    serviceView.setOnClickListener(null);
    serviceView = null;
    accModeGlobalView.setOnClickListener(null);
    accModeGlobalView = null;
    accModeAppView.setOnClickListener(null);
    accModeAppView = null;
    tipsCloseView.setOnClickListener(null);
    tipsCloseView = null;
    tipsView.setOnClickListener(null);
    tipsView = null;
  }
}
