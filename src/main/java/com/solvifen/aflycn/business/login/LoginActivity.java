/*
 * Screen for signing in with an email and password or a Google account, with links to the terms,
 * privacy page, password reset and registration. onInitData registers with EventBus, makes this
 * activity the text and focus listener of both fields, and builds the agreement text with two
 * clickable ranges. afterTextChanged tracks both field lengths to restyle the login button, and
 * onClick validates the inputs before loginWithEmail sends the request. A successful email login
 * stores the user in App and PreferenceCache, finishes and posts events. Google sign-in completes
 * through onActivityResult, and a RegisterSuccessEvent also closes the screen.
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
import android.widget.RelativeLayout;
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
import com.solvifen.aflycn.entities.LoginUserInfo;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.global.WebPageUrls;
import com.solvifen.aflycn.listener.EditTextWatcher;
import com.solvifen.aflycn.listener.TextWatcherDelegate;
import com.solvifen.aflycn.net.HttpClient;
import com.solvifen.aflycn.net.callback.SessionCallback;
import com.solvifen.aflycn.util.CountDownTextTimer;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.util.ToastUtil;
import com.solvifen.aflycn.util.Validator;
import com.solvifen.aflycn.view.TitleBar;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends AbsBaseActivity implements EditTextWatcher, View.OnFocusChangeListener {

    @BindView(R.id.et_mail)
    EditText etMail;
    @BindView(R.id.et_passwd)
    EditText et_passwd;

    @BindView(R.id.tv_forget_pw)
    TextView tvForgetPw;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_contract)
    TextView tvContract;
    @BindView(R.id.pw_error_hint)
    TextView pw_error_hint;

    @BindView(R.id.login_title_bar)
    TitleBar login_title_bar;
    @BindView(R.id.tv_register)
    TextView tv_register;
    @BindView(R.id.rl_retype_pw)
    RelativeLayout rl_retype_pw;

    @BindView(R.id.ll_google_login)
    LinearLayout ll_google_login;
    @BindView(R.id.rl_loading)
    View rl_loading;

    Context context;

    /**
     * Character counts of the two fields, updated by afterTextChanged; the login button turns blue
     * only when both are above zero.
     */
    int mailLength= 0;
    int passwordLength = 0;
    /**
     * Set by onFocusChange.
     */
    boolean mailFocused = false;
    boolean passwordFocused = false;

    // region 初始化属性
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        context = this;

        // Registration is guarded because EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setClickBlankHideInput(findViewById(android.R.id.content));
        // Both fields share this activity as watcher and focus listener; afterTextChanged tells
        // them apart by buffer identity and onFocusChange by view id.
        etMail.addTextChangedListener(this);
        etMail.setOnFocusChangeListener(this);
        et_passwd.addTextChangedListener(this);
        et_passwd.setOnFocusChangeListener(this);

        // Offsets are read after each append. With the 9-character prefix and 6-character
        // bracketed titles, the service range is 9 to 15 and the privacy range is 16 to 22.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("继续操作即表示同意");
        int serviceStart = spannableStringBuilder.length();
        spannableStringBuilder.append("《服务条款》");
        int serviceEnd = spannableStringBuilder.length();
        spannableStringBuilder.append("和");
        int privacyStart = spannableStringBuilder.length();
        spannableStringBuilder.append("《隐私协议》");
        int privacyEnd = spannableStringBuilder.length();

        // Each click opens the web view screen and passes the page URL under the key_url extra.
        ClickableSpan serviceSpan = new ContractClickSpan() {
            @Override
            public void onClick(View widget) {
                String url = WebPageUrls.buildUrl("flycn/service.html");
                BaseActivity.startActivityWithExtra(activity, "key_url", url, WebviewH5Activity.class);
            }
        };
        ClickableSpan privacySpan = new ContractClickSpan() {
            @Override
            public void onClick(View widget) {
                String url = WebPageUrls.buildUrl("flycn/privacy.html");
                BaseActivity.startActivityWithExtra(activity, "key_url", url, WebviewH5Activity.class);
            }
        };
        spannableStringBuilder.setSpan(serviceSpan, serviceStart, serviceEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacySpan, privacyStart, privacyEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // A second span over each range sets a font_blue text color and keeps the text free of
        // underline.
        UnderlineSpan serviceColorSpan = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.font_blue));
                ds.setUnderlineText(false);
            }
        };
        UnderlineSpan privacyColorSpan = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.font_blue));
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.setSpan(serviceColorSpan, serviceStart, serviceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacyColorSpan, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans; the
        // highlight color tints a range while it is pressed.
        tvContract.setMovementMethod(LinkMovementMethod.getInstance());
        tvContract.setText(spannableStringBuilder);
        tvContract.setHighlightColor(context.getResources().getColor(R.color.font_contract));

        initPlaceholder();
        // The retype-password row is not shown on the login screen.
        rl_retype_pw.setVisibility(View.GONE);
    }

    /**
     * Static, so it takes its color from the App instance's resources instead of the activity;
     * subclasses only supply onClick.
     */
    abstract static class ContractClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(App.getInstance().getResources().getColor(R.color.font_contract));
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }

    @Override
    protected void setupImmersive() {
        super.setupImmersive();
        login_title_bar.setMiddleTitleText("登录", getResources().getColor(R.color.font_black_111111));
    }

    private void initPlaceholder() {

    }

    // region EditTextWatcher 监听EditText文字的变化
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherDelegate.delegateBeforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcherDelegate.delegateOnTextChanged(this, s, start, before, count);
    }

    /**
     * The counter updated is the one of the field that changed, typed or filled in.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // getText returns the field's own buffer, so the identity check tells which field changed,
        // and anything else counts as the mail field. For example, typing one character into mail
        // while the password is empty gives 1 and 0, so the button stays gray.
        if (s == et_passwd.getText()){
            passwordLength = s.toString().length();
        }else {
            mailLength = s.toString().length();
        }
        if (mailLength > 0 && passwordLength > 0) {
            btnLogin.setBackground(getResources().getDrawable(R.drawable.shape_border_rect_blue));
            btnLogin.setTextColor(getResources().getColor(R.color.font_blue));
        } else {
            btnLogin.setBackground(getResources().getDrawable(R.drawable.shape_border_rect));
            btnLogin.setTextColor(getResources().getColor(R.color.font_gray_999999));
        }
    }
    // endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in request code is handled here. SUCCESS closes the screen, and any
        // other result hides the loading overlay that was shown when sign-in started.
        if (requestCode == GoogleLoginManager.signInRequestCode) {
            GoogleLoginManager.getInstance().handleSignInResult(this, data, new LoginCallback() {
                @Override
                public void onResult(LoginResult result) {
                    switch (result) {
                        case SUCCESS:
                            finish();
                            break;
                        default:
                            rl_loading.setVisibility(View.GONE);
                            break;
                    }
                }
            });
        }
    }

    private void loginWithEmail() {
        // The email goes in the openid parameter with sp set to email and empty name and iconurl;
        // the activity's hashCode is passed as the first argument of the request.
        HashMap<String, Object> map = new HashMap<>();
        map.put("openid", etMail.getText().toString());
        map.put("passwd", et_passwd.getText().toString());
        map.put("name", "");
        map.put("iconurl", "");
        map.put("sp", "email");
        HttpClient.getInstance().getWithParams(this.hashCode(), "loginV2", map, new SessionCallback(activity) {
            @Override
            public void onError(String code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onSuccess(String info) {
                super.onSuccess(info);
                // A null parse result leads to a format-error toast and the screen stays open.
                // Otherwise the user is kept both in App memory and in PreferenceCache, as JSON
                // under user_info with is_logined set.
                LoginUserInfo userInfo = JsonUtil.fromJson(info, LoginUserInfo.class);
                if (userInfo != null) {
                    App.getInstance().setUserInfo(userInfo);
                    App.getInstance().setLogined(true);
                    PreferenceCache.getInstance().putString("user_info", JsonUtil.toJson(userInfo));
                    PreferenceCache.getInstance().putBoolean("is_logined", true);
                    finish();
                    // Subscribers are told about the login and about the changed user info.
                    EventBus.getDefault().post(new LoginSuccessEvent());
                    EventBus.getDefault().post(new UserInfoUpdateEvent());

                } else {
                    ToastUtil.show("返回数据格式错误");

                }
            }
        });

    }

    // region 点击处理
    @OnClick({R.id.tv_forget_pw, R.id.btn_login, R.id.rl_login_mobile, R.id.rl_login_vcode, R.id.tv_register, R.id.ll_google_login})
    public void onClick(View view) {
        // Rapid repeat taps are dropped before any branch runs.
        if (isFastClick()) return;
        switch (view.getId()) {
            case R.id.tv_forget_pw:

                String url = HttpClient.getInstance().buildUrl("h5/mbuips");
                BaseActivity.startActivityWithExtra(activity, "key_url", url, WebviewH5Activity.class);
                break;
            case R.id.btn_login:
                // Checks run in order and only the first failure is shown in pw_error_hint: an
                // empty field, then a malformed email, then a password shorter than 3 characters.
                // A password of "ab" therefore shows the length message and no request is sent.
                if (TextUtils.isEmpty(etMail.getText()) || TextUtils.isEmpty(et_passwd.getText())) {
                    pw_error_hint.setText("请输入邮箱或密码");
                    pw_error_hint.setVisibility(View.VISIBLE);
                } else if (!Validator.isEmail(etMail.getText().toString())) {
                    pw_error_hint.setText("请输入正确的邮箱");
                    pw_error_hint.setVisibility(View.VISIBLE);
                } else if (et_passwd.getText().length() < 3) {
                    pw_error_hint.setText("密码长度最少三位");
                    pw_error_hint.setVisibility(View.VISIBLE);
                } else {
                    loginWithEmail();
                }
                break;
            // These two rows only clear the error hint.
            case R.id.rl_login_mobile:
            case R.id.rl_login_vcode:
                //隐藏错误提示
                pw_error_hint.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_register:
                BaseActivity.startActivity(activity, RegisterActivity.class);
                break;
            case R.id.ll_google_login:
                // The loading overlay is shown before sign-in starts and hidden again in this
                // callback; a completed sign-in comes back through onActivityResult.
                rl_loading.setVisibility(View.VISIBLE);
                GoogleLoginManager.getInstance().signIn(this, new LoginCallback() {
                    @Override
                    public void onResult(LoginResult result) {
                        ToastUtil.showTip("无法获取google账户，请用邮箱登录");
                        rl_loading.setVisibility(View.GONE);

                    }

                });
                break;
            default:
                break;
        }
    }
    // endregion

    // region OnDestroy


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    // endregion

    // region 计时器
    private CountDownTextTimer countDownTimer;
    // endregion

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // hasFocus is not read, so the branch depends only on which field reported the change.
        // That field loses its hint, the other field gets its prompt, and any error hint is
        // hidden.
        if (v.getId() == R.id.et_mail) {
            mailFocused = true;
            passwordFocused = false;
            etMail.setHint("");
            et_passwd.setHint("请输入密码");
            pw_error_hint.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.et_passwd) {
            mailFocused = false;
            passwordFocused = true;
            etMail.setHint("请输入邮箱");
            et_passwd.setHint("");
            pw_error_hint.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Delivered on the main thread, so finish runs on the UI thread when registration succeeds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recvMsgRefresh(RegisterSuccessEvent event) {
        LogUtils.debug(getClass(), "bvi+++ 注册成功，直接关闭，并关闭登录页");
        finish();
    }


}
