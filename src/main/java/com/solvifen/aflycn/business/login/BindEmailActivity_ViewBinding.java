/*
 * Connects BindEmailActivity's fields to layout views by id. It routes taps on btn_login,
 * rl_login_mobile and rl_login_vcode to onClick through ButterKnife's debouncing listener. Each
 * lookup throws if a required view is missing or has the wrong type, so the layout must contain
 * every id used here. The three clickable views are kept so unbind can detach their listeners
 * after nulling the activity's fields.
 */
package com.solvifen.aflycn.business.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.view.TitleBar;

public class BindEmailActivity_ViewBinding implements Unbinder {
  private BindEmailActivity target;

  /**
   * Held only so unbind can remove the click listeners set in the constructor.
   */
  private View bindButton;
  private View mobileLoginView;
  private View vcodeLoginView;

  /**
   * Searches the whole window's decor view for the ids.
   */
  @UiThread
  public BindEmailActivity_ViewBinding(BindEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindEmailActivity_ViewBinding(final BindEmailActivity target, View source) {
    this.target = target;

    target.etMail = Utils.findRequiredViewAsType(source, R.id.et_mail, "field 'etMail'", EditText.class);
    target.et_passwd = Utils.findRequiredViewAsType(source, R.id.et_passwd, "field 'et_passwd'", EditText.class);
    target.et_passwd_retype = Utils.findRequiredViewAsType(source, R.id.et_passwd_retype, "field 'et_passwd_retype'", EditText.class);
    View view;
    // btn_login is both bound to btnBind and given a click listener, so it is looked up once and
    // then cast to Button.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnBind' and method 'onClick'");
    target.btnBind = Utils.castView(view, R.id.btn_login, "field 'btnBind'", Button.class);
    bindButton = view;
    // Taps go to target.onClick, which applies its own isFastClick check on top of this
    // debouncing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.pw_error_hint = Utils.findRequiredViewAsType(source, R.id.pw_error_hint, "field 'pw_error_hint'", TextView.class);
    target.login_title_bar = Utils.findRequiredViewAsType(source, R.id.login_title_bar, "field 'login_title_bar'", TitleBar.class);
    target.rl_loading = Utils.findRequiredView(source, R.id.rl_loading, "field 'rl_loading'");
    // These two rows have no field; only their click listener is wired.
    view = Utils.findRequiredView(source, R.id.rl_login_mobile, "method 'onClick'");
    mobileLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_login_vcode, "method 'onClick'");
    vcodeLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindEmailActivity target = this.target;
    // target is nulled before any clearing, so a repeated call hits this exception instead of
    // touching views that are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMail = null;
    target.et_passwd = null;
    target.et_passwd_retype = null;
    target.btnBind = null;
    target.pw_error_hint = null;
    target.login_title_bar = null;
    target.rl_loading = null;

    bindButton.setOnClickListener(null);
    bindButton = null;
    mobileLoginView.setOnClickListener(null);
    mobileLoginView = null;
    vcodeLoginView.setOnClickListener(null);
    vcodeLoginView = null;
  }
}
