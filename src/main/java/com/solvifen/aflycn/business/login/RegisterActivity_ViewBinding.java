/*
 * Binds RegisterActivity's view fields and click handlers to the inflated layout and undoes that
 * later. The constructor looks up each required view by id and casts it into the activity's field.
 * For the six clickable ids it installs a DebouncingOnClickListener that forwards to the
 * activity's onClick, and it keeps those six views here. unbind clears the activity's fields and
 * these listeners and may be called only once.
 */
package com.solvifen.aflycn.business.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.view.TitleBar;

public class RegisterActivity_ViewBinding implements Unbinder {
	/**
	 * The bound activity; unbind sets it to null, and that is how a second unbind is detected.
	 */
	private RegisterActivity target;

	/**
	 * Clickable views kept only so unbind can remove their listeners.
	 */
	private View viewForgetPw;

	private View viewLogin;

	private View viewRegister;

	private View viewGoogleLogin;

	private View viewLoginMobile;

	private View viewLoginVcode;

	/**
	 * Binds against the window's decor view, so each id is searched in the whole window.
	 */
	@UiThread
	public RegisterActivity_ViewBinding(RegisterActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	/**
	 * The description strings name the field or method in the error raised when an id is missing
	 * or has the wrong type, so a layout change surfaces at bind time.
	 */
	@UiThread
	public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
		this.target = target;
		target.etMail = Utils.findRequiredViewAsType(source, 
				R.id.et_mail, "field 'etMail'", EditText.class);
		target.et_passwd = Utils.findRequiredViewAsType(source, 
				R.id.et_passwd, "field 'et_passwd'", EditText.class);
		target.et_passwd_retype = Utils.findRequiredViewAsType(source, 
				R.id.et_passwd_retype, "field 'et_passwd_retype'", EditText.class);
		// For views that are both a field and a click target, the plain view is found first, then
		// cast for the field, and that same view gets the listener.
		View view = Utils.findRequiredView(source, 
				R.id.tv_forget_pw, "field 'tvForgetPw' and method 'onClick'");
		target.tvForgetPw = Utils.castView(view, 
				R.id.tv_forget_pw, "field 'tvForgetPw'", TextView.class);
		this.viewForgetPw = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_login, 
				"field 'btnRegist' and method 'onClick'");
		target.btnRegist = Utils.castView(view, 
				R.id.btn_login, "field 'btnRegist'", Button.class);
		this.viewLogin = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
		target.tvContract = Utils.findRequiredViewAsType(source, 
				R.id.tv_contract, "field 'tvContract'", TextView.class);


		target.pw_error_hint = Utils.findRequiredViewAsType(source,
				R.id.pw_error_hint, "field 'pw_error_hint'", TextView.class);

		target.login_title_bar = Utils.findRequiredViewAsType(source,
				R.id.login_title_bar, "field 'login_title_bar'", TitleBar.class);

		view =  Utils.findRequiredView(
				source, R.id.tv_register, "field 'tv_register' and method 'onClick'");
		target.tv_register = Utils.castView(view,
				R.id.tv_register, "field 'tv_register'", TextView.class);
		this.viewRegister = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});

		view =  Utils.findRequiredView(
				source, R.id.ll_google_login, "field 'll_google_login' and method 'onClick'");
		target.ll_google_login = Utils.castView(view,
				R.id.ll_google_login, "field 'll_google_login'", LinearLayout.class);
		this.viewGoogleLogin = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});

		target.rl_loading = Utils.findRequiredView(source, R.id.rl_loading, "field 'rl_loading'");

		// The mobile and code-login rows have no field in the activity; only their click listener
		// is bound.
		view = Utils.findRequiredView(source, R.id.rl_login_mobile, "method 'onClick'");
		this.viewLoginMobile = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});

		view = Utils.findRequiredView(source, R.id.rl_login_vcode, "method 'onClick'");
		this.viewLoginVcode = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onClick(v);
			}
		});
	}

	/**
	 * Clears every field and listener the constructor set; calling it a second time throws
	 * IllegalStateException.
	 */
	@Override
	@CallSuper
	public void unbind() {
		RegisterActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		} else {
			this.target = null;
			target.etMail = null;
			target.et_passwd = null;
			target.et_passwd_retype = null;
			target.tvForgetPw = null;
			target.btnRegist = null;
			target.tvContract = null;
			target.pw_error_hint = null;
			target.login_title_bar = null;
			target.tv_register = null;
			target.ll_google_login = null;
			target.rl_loading = null;
			// Listeners are removed as well as references dropped, so the views no longer reach
			// the activity through their click handlers.
			this.viewForgetPw.setOnClickListener(null);
			this.viewForgetPw = null;
			this.viewLogin.setOnClickListener(null);
			this.viewLogin = null;
			this.viewRegister.setOnClickListener(null);
			this.viewRegister = null;
			this.viewGoogleLogin.setOnClickListener(null);
			this.viewGoogleLogin = null;
			this.viewLoginMobile.setOnClickListener(null);
			this.viewLoginMobile = null;
			this.viewLoginVcode.setOnClickListener(null);
			this.viewLoginVcode = null;
		}
	}
}
