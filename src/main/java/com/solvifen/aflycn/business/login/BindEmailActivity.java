/*
 * Lets the current user attach an email and password to the account. Three fields share one text
 * watcher and one focus listener. Focus changes swap hints and choose which length
 * afterTextChanged updates, and the button looks active only when both tracked lengths and the
 * retype field are non-empty. Pressing it runs the checks in a fixed order and, if all pass, calls
 * appleEmailBind. On success it records the email as the user's openid, saves the user info, posts
 * EmailBoundEvent and closes the screen.
 */
package com.solvifen.aflycn.business.login;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.base.AbsBaseActivity;
import com.solvifen.aflycn.business.event.EmailBoundEvent;
import com.solvifen.aflycn.listener.EditTextWatcher;
import com.solvifen.aflycn.listener.TextWatcherDelegate;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.net.HttpClient;
import com.solvifen.aflycn.net.callback.SessionCallback;
import com.solvifen.aflycn.util.CountDownTextTimer;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.Validator;
import com.solvifen.aflycn.view.TitleBar;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class BindEmailActivity extends AbsBaseActivity implements EditTextWatcher, View.OnFocusChangeListener {

    Context context;
    @BindView(R.id.login_title_bar)
    TitleBar login_title_bar;


    @BindView(R.id.et_mail)
    EditText etMail;


    /**
     * Lengths tracked by afterTextChanged; they only drive the button style, while validation
     * reads the fields directly.
     */
    int mailLength = 0;
    int passwordLength = 0;

    /**
     * Set by onFocusChange; passwordFocused decides which length an edit updates.
     */
    boolean mailFocused = false;
    boolean passwordFocused = false;
    @BindView(R.id.pw_error_hint)
    TextView pw_error_hint;

    private CountDownTextTimer countDownTimer;
    @BindView(R.id.btn_login)
    Button btnBind;
    @BindView(R.id.et_passwd)
    EditText et_passwd;

    @BindView(R.id.et_passwd_retype)
    EditText et_passwd_retype;

    @BindView(R.id.rl_loading)
    View rl_loading;


    /**
     * Taps that arrive too fast are dropped. rl_login_mobile falls through to rl_login_vcode, so
     * both only hide the error hint.
     */
    @OnClick({R.id.rl_login_mobile, R.id.rl_login_vcode, R.id.btn_login})
    public void onClick(View view) {
        if (isFastClick()) {
            return;
        }
        switch (view.getId()) {

            case R.id.rl_login_mobile:

            case R.id.rl_login_vcode:
                pw_error_hint.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_login:
                // Checks stop at the first failure: email and password both present, email format,
                // password of at least 6 characters (5 fails, 6 passes), then an exact match with
                // the retype field. An empty retype field is caught by the match check rather than
                // the presence check.
                if (!TextUtils.isEmpty(etMail.getText()) && !TextUtils.isEmpty(et_passwd.getText())) {
                    if (!Validator.isEmail(etMail.getText().toString())) {
                        pw_error_hint.setText("请输入正确的邮箱");
                        pw_error_hint.setVisibility(View.VISIBLE);
                    } else if (et_passwd.getText().length() < 6) {
                        pw_error_hint.setText("请输入不少于6位的密码");
                        pw_error_hint.setVisibility(View.VISIBLE);

                    } else if (!et_passwd.getText().toString().equals(et_passwd_retype.getText().toString())) {
                        pw_error_hint.setText("两次密码输入不一致");
                        pw_error_hint.setVisibility(View.VISIBLE);
                    } else {
                        submitEmailBind();
                    }
                } else {
                    pw_error_hint.setText("请输入邮箱或密码");
                    pw_error_hint.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * mail is read once here, so the success callback stores the address that was sent even if the
     * field changes meanwhile. Errors are left to the default handling in SessionCallback.
     */
    private void submitEmailBind() {
        HashMap<String, Object> params = new HashMap<>();
        String mail = etMail.getText().toString();
        params.put("email", mail);
        params.put("password", et_passwd.getText().toString());
        params.put("passWordAgain", et_passwd_retype.getText().toString());
        HttpClient.getInstance().getWithParams(hashCode(), "appleEmailBind", params, new SessionCallback(activity) {
            @Override
            public void onError(String statusCode, String errorMsg) {
                super.onError(statusCode, errorMsg);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                // Updates the user held in App, then saves it as JSON under user_info before
                // notifying listeners and finishing.
                App.getInstance().getUserInfo().setOpenid(mail);
                PreferenceCache.getInstance().putString("user_info", JsonUtil.toJson(App.getInstance().getUserInfo()));
                EventBus.getDefault().post(new EmailBoundEvent());
                finish();
            }
        });

    }


    @Override
    protected void onInitListeners() {
        super.onInitListeners();


    }


    /**
     * Registers this activity as text watcher and focus listener on all three fields, passes the
     * content root to setClickBlankHideInput, and starts the button in its inactive style.
     */
    @Override
    protected void onInitData() {
        super.onInitData();
        context = this;

        setClickBlankHideInput(findViewById(android.R.id.content));
        etMail.addTextChangedListener(this);
        etMail.setOnFocusChangeListener(this);
        et_passwd.addTextChangedListener(this);
        et_passwd.setOnFocusChangeListener(this);
        et_passwd_retype.addTextChangedListener(this);
        et_passwd_retype.setOnFocusChangeListener(this);
        btnBind.setBackground(getResources().getDrawable(R.drawable.shape_border_rect));
        btnBind.setTextColor(getResources().getColor(R.color.font_gray_999999));

    }

    @Override
    protected void setupImmersive() {
        super.setupImmersive();
        login_title_bar.setLeftIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherDelegate.delegateBeforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcherDelegate.delegateOnTextChanged(this, s, start, before, count);
    }

    /**
     * The edited field is not known here, so the new length is stored by focus: with
     * passwordFocused set it becomes passwordLength, otherwise mailLength, including edits made
     * before any field has had focus. The retype field's length is read directly.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (passwordFocused) {
            passwordLength = editable.toString().length();
        } else {
            mailLength = editable.toString().length();
        }
        if (passwordLength > 0 && mailLength > 0 && et_passwd_retype.getText().length() > 0) {
            btnBind.setBackground(getDrawable(R.drawable.shape_border_rect_blue));
            btnBind.setTextColor(getResources().getColor(R.color.font_blue));
        } else {
            btnBind.setBackground(getDrawable(R.drawable.shape_border_rect));
            btnBind.setTextColor(getResources().getColor(R.color.font_gray_9D9D9D));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bindemail;
    }


    /**
     * Cancels and clears countDownTimer when one exists, so it does not tick after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }

    /**
     * hasFocus is not checked, so a branch runs when its field either gains or loses focus. Each
     * branch clears its own field's hint, restores the others' hints and hides the error. Only the
     * first two branches change the focus flags, so focusing the retype field leaves them as they
     * were.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (view.getId() == R.id.et_mail) {
            mailFocused = true;
            passwordFocused = false;
            etMail.setHint("");
            pw_error_hint.setVisibility(View.INVISIBLE);
            et_passwd_retype.setHint("请再次输入密码");
            et_passwd.setHint("请输入不少于6位的密码");
        } else if (view.getId() == R.id.et_passwd) {
            mailFocused = false;
            passwordFocused = true;
            etMail.setHint("请输入邮箱");
            et_passwd.setHint("");
            et_passwd_retype.setHint("请再次输入密码");
            pw_error_hint.setVisibility(View.INVISIBLE);

        } else if (view.getId() == R.id.et_passwd_retype) {
            et_passwd_retype.setHint("");
            etMail.setHint("请输入邮箱");
            et_passwd.setHint("请输入不少于6位的密码");
            pw_error_hint.setVisibility(View.INVISIBLE);
        }
    }
}
