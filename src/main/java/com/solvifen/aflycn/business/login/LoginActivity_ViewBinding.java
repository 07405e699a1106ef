/*
 * Wires LoginActivity's annotated fields and click handler to the views under a given root view,
 * and undoes that wiring in unbind. The constructor looks up each view by id and stores it in the
 * matching activity field. For clickable views it also keeps a reference and installs a debouncing
 * listener that forwards to LoginActivity.onClick. unbind may run only once: it clears the
 * activity fields and removes the six listeners that were installed.
 */
package com.solvifen.aflycn.business.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.view.TitleBar;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings were already released.
   */
  private LoginActivity target;

  /**
   * Click-source views are kept only so unbind can detach their listeners.
   */
  private View viewBtnLogin;

  private View viewGoogleLogin;

  private View viewRegister;

  private View viewForgetPw;

  private View viewLoginMobile;

  private View viewLoginVcode;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    super();
    this.target = target;

    View view;
    // Required lookups throw when no view has the id or the view has the wrong type; the string
    // names the field for that error message.
    target.etMail = Utils.findRequiredViewAsType(source, R.id.et_mail, "field 'etMail'", EditText.class);
    target.et_passwd = Utils.findRequiredViewAsType(source, R.id.et_passwd, "field 'et_passwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_forget_pw, "field 'tvForgetPw' and method 'onClick'");
    target.tvForgetPw = Utils.castView(view, R.id.tv_forget_pw, "field 'tvForgetPw'", TextView.class);
    viewForgetPw = view;
    // The debouncing listener drops clicks that follow one another too closely, then passes the
    // view to onClick, which dispatches by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    viewBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvContract = Utils.findRequiredViewAsType(source, R.id.tv_contract, "field 'tvContract'", TextView.class);
    target.pw_error_hint = Utils.findRequiredViewAsType(source, R.id.pw_error_hint, "field 'pw_error_hint'", TextView.class);
    target.login_title_bar = Utils.findRequiredViewAsType(source, R.id.login_title_bar, "field 'login_title_bar'", TitleBar.class);
    view = Utils.findRequiredView(source, R.id.tv_register, "field 'tv_register' and method 'onClick'");
    target.tv_register = Utils.castView(view, R.id.tv_register, "field 'tv_register'", TextView.class);
    viewRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rl_retype_pw = Utils.findRequiredViewAsType(source, R.id.rl_retype_pw, "field 'rl_retype_pw'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_google_login, "field 'll_google_login' and method 'onClick'");
    target.ll_google_login = Utils.castView(view, R.id.ll_google_login, "field 'll_google_login'", LinearLayout.class);
    viewGoogleLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rl_loading = Utils.findRequiredView(source, R.id.rl_loading, "field 'rl_loading'");
    // rl_login_mobile and rl_login_vcode have no field in the activity, so only their listener and
    // kept view are set.
    view = Utils.findRequiredView(source, R.id.rl_login_mobile, "method 'onClick'");
    viewLoginMobile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_login_vcode, "method 'onClick'");
    viewLoginVcode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call throws instead of reaching view references that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMail = null;
    target.et_passwd = null;
    target.tvForgetPw = null;
    target.btnLogin = null;
    target.tvContract = null;
    target.pw_error_hint = null;
    target.login_title_bar = null;
    target.tv_register = null;
    target.rl_retype_pw = null;
    target.ll_google_login = null;
    target.rl_loading = null;

    // Removing the listeners drops the reference they hold to the activity through target.
    viewForgetPw.setOnClickListener(null);
    viewForgetPw = null;
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
    viewGoogleLogin.setOnClickListener(null);
    viewGoogleLogin = null;
    viewLoginMobile.setOnClickListener(null);
    viewLoginMobile = null;
    viewLoginVcode.setOnClickListener(null);
    viewLoginVcode = null;
  }
}
