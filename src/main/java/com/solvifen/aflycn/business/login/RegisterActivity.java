/*
 * Screen for creating an email account, with Google sign-in as an alternative. The three form
 * fields feed afterTextChanged, which restyles the register button, and onFocusChange, which swaps
 * hints. The register button runs client-side checks and then register, which sends the request
 * and, on success, stores the session, closes the screen and posts login, user-update and register
 * events. Google sign-in goes through GoogleLoginManager: a click calls signIn, and the result
 * comes back through onActivityResult. Views and click handlers are bound by
 * RegisterActivity_ViewBinding, so field names and ids must stay in step with it.
 */
package com.solvifen.aflycn.business.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseActivity;
import com.solvifen.aflycn.base.BaseActivity;
import com.solvifen.aflycn.business.event.LoginSuccessEvent;
import com.solvifen.aflycn.business.event.RegisterSuccessEvent;
import com.solvifen.aflycn.business.event.UserInfoUpdateEvent;
import com.solvifen.aflycn.business.home.WebviewH5Activity;
import com.solvifen.aflycn.listener.EditTextWatcher;
import com.solvifen.aflycn.listener.TextWatcherDelegate;
import com.solvifen.aflycn.entities.LoginUserInfo;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.global.WebPageUrls;
import com.solvifen.aflycn.net.HttpClient;
import com.solvifen.aflycn.net.callback.SessionCallback;
import com.solvifen.aflycn.util.CountDownTextTimer;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.util.ToastUtil;
import com.solvifen.aflycn.util.Validator;
import com.solvifen.aflycn.view.TitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class RegisterActivity extends AbsBaseActivity implements EditTextWatcher, View.OnFocusChangeListener {
    /**
     * Set to this activity in onInitData and null before that.
     */
    Context context;

    //login form
    @BindView(R.id.et_mail)
    EditText etMail;
    @BindView(R.id.et_passwd)
    EditText et_passwd;
    @BindView(R.id.et_passwd_retype)
    EditText et_passwd_retype;
    @BindView(R.id.tv_forget_pw)
    TextView tvForgetPw;
    @BindView(R.id.btn_login)
    Button btnRegist;
    @BindView(R.id.tv_contract)
    TextView tvContract;

    @BindView(R.id.pw_error_hint)
    TextView pw_error_hint;

    @BindView(R.id.login_title_bar)
    TitleBar login_title_bar;

    @BindView(R.id.tv_register)
    TextView tv_register;
    @BindView(R.id.ll_google_login)
    LinearLayout ll_google_login;

    @BindView(R.id.rl_loading)
    View rl_loading;

    /**
     * Lengths of the email and password texts, cached by afterTextChanged; the retype field is
     * read directly instead.
     */
    int mailLength = 0;
    int passwordLength = 0;
    /**
     * Record which of the email or password fields last reported a focus change, set in
     * onFocusChange.
     */
    boolean mailFocused = false;
    boolean passwordFocused = false;
    /**
     * Sends the registration with the email as openid, sp set to email, and empty name and
     * iconurl, tagged with this activity's hashCode. It is called only after the btn_login checks
     * pass, and errors are left to SessionCallback's default handling.
     */
    private void register(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("openid", etMail.getText().toString());
        params.put("passwd", et_passwd.getText().toString());
        params.put("name", "");
        params.put("iconurl", "");
        params.put("sp", "email");
        HttpClient.getInstance().getWithParams(
                hashCode(), "reg", params, new SessionCallback(activity) {
                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        LoginUserInfo loginUserInfo = JsonUtil.fromJson(result, LoginUserInfo.class);
                        // Same session storage as the Google login: memory first, then user_info
                        // and is_logined in PreferenceCache, then the screen closes and the three
                        // events are posted.
                        if(loginUserInfo != null){
                            App.getInstance().setUserInfo(loginUserInfo);
                            App.getInstance().setLogined(true);
                            PreferenceCache.getInstance().putString(
                                    "user_info", JsonUtil.toJson(loginUserInfo));
                            PreferenceCache.getInstance().putBoolean(
                                    "is_logined", true);
                            RegisterActivity.this.finish();

                            EventBus.getDefault().post(new LoginSuccessEvent());
                            EventBus.getDefault().post(new UserInfoUpdateEvent());
                            EventBus.getDefault().post(new RegisterSuccessEvent());
                        }else{
                            // A reply that fails to parse shows a format-error toast and keeps the
                            // screen open.
                            ToastUtil.showText("返回数据格式错误");
                        }
                    }
                });
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
    }

    /**
     * Runs after the views are bound. The activity itself listens to text and focus changes on all
     * three fields, and the register button starts in its grey style until afterTextChanged finds
     * every field filled.
     */
    @Override
    protected void onInitData() {
        super.onInitData();
        context = this;
        //hide keyboard when click blank spot
        setClickBlankHideInput(findViewById(android.R.id.content));
        etMail.addTextChangedListener(this);
        etMail.setOnFocusChangeListener(this);
        et_passwd.addTextChangedListener(this);
        et_passwd.setOnFocusChangeListener(this);
        et_passwd_retype.addTextChangedListener(this);
        et_passwd_retype.setOnFocusChangeListener(this);
        btnRegist.setText("注册");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("继续操作即代表同意");
        // Offsets are taken between appends so each span covers exactly one bracketed title. For
        // example, the nine-character opening gives serviceStart = 9, the six-character title gives
        // serviceEnd = 15, then privacyStart = 16 and privacyEnd = 22.
        int serviceStart = builder.length();
        builder.append("《服务条款》");
        int serviceEnd = builder.length();
        builder.append("和");
        int privacyStart = builder.length();
        builder.append("《隐私协议》");
        int privacyEnd = builder.length();
        // Each click opens the matching page in WebviewH5Activity, passing the URL under key_url.
        LinkSpan serviceSpan = new LinkSpan() {
            @Override
            public void onClick(View widget) {
                String url = WebPageUrls.buildUrl("flycn/service.html");
                BaseActivity.startActivityWithExtra(activity, "key_url", url, WebviewH5Activity.class);
            }
        };
        LinkSpan privacySpan = new LinkSpan() {
            @Override
            public void onClick(View widget) {
                String url = WebPageUrls.buildUrl("flycn/privacy.html");
                BaseActivity.startActivityWithExtra(activity, "key_url", url, WebviewH5Activity.class);
            }
        };
        // The spans use the offsets captured during the appends; the clickable spans and the
        // styling spans below cover the same two ranges.
        builder.setSpan(serviceSpan, serviceStart, serviceEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacySpan, privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Draws each title in font_blue with no underline, over the same range as the LinkSpan,
        // which sets font_contract.
        builder.setSpan(new UnderlineSpan() {
								@Override
								public void updateDrawState(TextPaint ds) {
									ds.setColor(getResources().getColor(R.color.font_blue));
									ds.setUnderlineText(false);

								}
							}, serviceStart, serviceEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan() {
								@Override
								public void updateDrawState(TextPaint ds) {
									ds.setColor(getResources().getColor(R.color.font_blue));
									ds.setUnderlineText(false);

								}
							}, privacyStart, privacyEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the titles
        // render but do nothing. The highlight colour is what shows while a span is pressed.
        tvContract.setMovementMethod(LinkMovementMethod.getInstance());
        tvContract.setText(builder);
        tvContract.setHighlightColor(
            context.getResources().getColor(R.color.font_contract));

        setupPlaceholder();
        // tv_register leads back to login on this screen; tv_forget_pw is INVISIBLE rather than
        // GONE, so it keeps its space in the layout.
        tv_register.setText("已有账号，立即登录");
        tvForgetPw.setVisibility(View.INVISIBLE);
        btnRegist.setBackground(getResources().getDrawable(R.drawable.shape_border_rect));
        btnRegist.setTextColor(getResources().getColor(R.color.font_gray_999999));

    }

    private void setupPlaceholder(){
    }

    @Override
    protected int getLayoutId() {
        return (R.layout.activity_regist);
    }

    /**
     * Sets the title and makes the title bar's left icon close the screen.
     */
    @Override
    protected void setupImmersive() {
        super.setupImmersive();
        login_title_bar.setMiddleTitleText("注册",
                getResources().getColor(R.color.font_black_111111));
        login_title_bar.setLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The length is booked to the field whose text changed; an edit of the retype field updates
     * neither. The button turns blue only when both cached lengths and the retype field are
     * non-empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Reference comparison identifies which field changed, since each EditText hands its own
        // Editable to the watcher.
        if(s == et_passwd.getText()){
            passwordLength = s.toString().length();
        }else if(s == etMail.getText()){
            mailLength = s.toString().length();
        }
        if(passwordLength > 0 && mailLength > 0 && et_passwd_retype.getText().length() > 0){
            btnRegist.setBackground(getDrawable(R.drawable.shape_border_rect_blue));
            btnRegist.setTextColor(getResources().getColor(R.color.font_blue));
        }else{
            btnRegist.setBackground(getDrawable(R.drawable.shape_border_rect));
            btnRegist.setTextColor(getResources().getColor(R.color.font_gray_9D9D9D));
        }

    }

    /**
     * Forwarded to TextWatcherDelegate; only afterTextChanged holds logic specific to this screen.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherDelegate.delegateBeforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcherDelegate.delegateOnTextChanged(this, s, start, before, count);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying signInRequestCode are handled. SUCCESS closes the screen, and any
        // other outcome hides the loading overlay shown by the Google button.
        if (requestCode == GoogleLoginManager.signInRequestCode) {
            GoogleLoginManager.getInstance().handleSignInResult(
                    this,
                    data,
                    new LoginCallback() {
                        @Override
                        public void onResult(LoginResult loginResult) {
                            switch (loginResult) {
                                case SUCCESS:
                                    finish();
                                    break;
                                default:
                                    rl_loading.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    }
            );
        }
    }

    /**
     * Handles every bound clickable view; isFastClick drops rapid repeat clicks before any branch
     * runs.
     */
    @OnClick({R.id.tv_forget_pw, R.id.btn_login, R.id.rl_login_mobile, R.id.rl_login_vcode,
            R.id.ll_google_login, R.id.tv_register})
    public void onClick(View v) {
        if (isFastClick()) {
            return;
        }
        switch (v.getId()) {
            // The mobile and code-login rows only hide the error hint on this screen.
            case R.id.rl_login_mobile:
            case R.id.rl_login_vcode:
                pw_error_hint.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_register:
                // Switches to LoginActivity and closes this screen, so the two do not stack.
                BaseActivity.startActivity(activity, LoginActivity.class);
                finish();
                break;
            case R.id.tv_forget_pw:

                String url = HttpClient.getInstance()
                        .buildUrl("h5/mbuips");
                BaseActivity.startActivityWithExtra(activity, "key_url", url,
                        WebviewH5Activity.class);
                break;
            case R.id.btn_login:
                // Checks run in order and stop at the first failure, each shown in pw_error_hint:
                // empty email or password, email format through Validator, a password under 6
                // characters, then a mismatch with the retype. For example, a valid email with
                // password 12345 stops at the length check, while 123456 against 123457 stops at
                // the mismatch.
                if(TextUtils.isEmpty(etMail.getText()) || TextUtils.isEmpty(et_passwd.getText())){
                    pw_error_hint.setText("请输入邮箱或密码");
                    pw_error_hint.setVisibility(View.VISIBLE);
                }else {

                    if(!Validator.isEmail(etMail.getText().toString())){
                        pw_error_hint.setText("请输入正确的邮箱");
                        pw_error_hint.setVisibility(View.VISIBLE);
                    }else if(et_passwd.getText().length() < 6){
                        pw_error_hint.setText("请输入不少于6位的密码");
                        pw_error_hint.setVisibility(View.VISIBLE);
                    }else if(!et_passwd.getText().toString().equals(
                            et_passwd_retype.getText().toString()
                    )){
                        pw_error_hint.setText("两次密码输入不一致");
                        pw_error_hint.setVisibility(View.VISIBLE);
                    }else{
                        register();
                    }
                }
                break;
            case R.id.ll_google_login:

                // Shows the loading overlay until signIn reports back. signIn calls back only on
                // failure, so every result here shows the toast and hides the overlay; success
                // goes through onActivityResult instead.
                rl_loading.setVisibility(View.VISIBLE);
                rl_loading.setVisibility(View.VISIBLE);
                GoogleLoginManager.getInstance().signIn(this, new LoginCallback() {
                    @Override
                    public void onResult(LoginResult loginResult) {
                        ToastUtil.showToast("无法获取google账户，请用邮箱登录");
                        rl_loading.setVisibility(View.GONE);
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown timer if one is set, so it stops ticking once the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private CountDownTextTimer countDownTimer;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The branch is chosen only by which field reported the change, and hasFocus is not
        // consulted: that field's hint is cleared, the other fields get their hints back, and the
        // error hint is hidden.
        if(v.getId() == R.id.et_mail){
            mailFocused = true;
            passwordFocused = false;
            etMail.setHint("");
            pw_error_hint.setVisibility(View.INVISIBLE);
            et_passwd_retype.setHint("请再次输入密码");
            et_passwd.setHint("请输入不少于6位的密码");
        }else if(v.getId() == R.id.et_passwd){
            mailFocused = false;
            passwordFocused = true;
            etMail.setHint("请输入邮箱");
            et_passwd.setHint("");
            et_passwd_retype.setHint("请再次输入密码");
            pw_error_hint.setVisibility(View.INVISIBLE);
        }else if(v.getId() == R.id.et_passwd_retype){
            et_passwd_retype.setHint("");
            etMail.setHint("请输入邮箱");
            et_passwd.setHint("请输入不少于6位的密码");
            pw_error_hint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clickable span base that draws its text in font_contract without underline or shadow, so
     * subclasses supply only onClick. It is static and reads the colour through App, so it needs
     * no activity.
     */
    abstract static class LinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setColor(App.getInstance().getResources()
                .getColor(R.color.font_contract));
            paint.setUnderlineText(false);
            paint.clearShadowLayer();
        }
    }
}
