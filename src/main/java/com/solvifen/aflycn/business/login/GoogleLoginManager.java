/*
 * Runs Google sign-in and turns its result into an app session. signIn starts the One Tap flow,
 * which launches the system sign-in screen with request code signInRequestCode. The calling
 * activity gets the outcome and passes the Intent to handleSignInResult, which extracts the ID
 * token and hands it to loginWithGoogleToken. That method sends the token to the server and, on a
 * reply that parses, stores the user in App and PreferenceCache, posts login events, then reports
 * SUCCESS. Failures along the way reach the caller through LoginCallback as a LoginResult, and the
 * GoogleSignInClient methods reuse the same request code.
 */
package com.solvifen.aflycn.business.login;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.solvifen.aflycn.R;
import com.solvifen.aflycn.business.MainHomeActivity;
import com.solvifen.aflycn.business.event.LoginSuccessEvent;
import com.solvifen.aflycn.business.event.UserInfoUpdateEvent;
import com.solvifen.aflycn.entities.LoginUserInfo;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.net.HttpClient;
import com.solvifen.aflycn.net.callback.SessionCallback;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.LogUtils;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.util.ToastUtil;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class GoogleLoginManager {
    /**
     * Lazily created shared instance; the class has no instance fields, so every caller works
     * through the same stateless object.
     */
    static GoogleLoginManager instance;
    /**
     * Request code shared by the One Tap and GoogleSignInClient flows; activities compare against
     * it in onActivityResult to recognise a sign-in result, so changing it changes what callers
     * match.
     */
    public static int signInRequestCode = 9001;
    private GoogleLoginManager(){}
    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static GoogleLoginManager getInstance(){
        if(null == instance){
            instance = new GoogleLoginManager();
        }
        return instance;
    }

    /**
     * Asks Google Play services for a sign-in intent built from buildSignInRequest. The listeners
     * are registered against the activity, so they are scoped to its lifecycle. loginCallback
     * fires only on the two failure paths here; success arrives later through the activity's
     * result and handleSignInResult.
     */
    public void signIn(Activity activity, LoginCallback loginCallback){
        SignInClient oneTapClient = Identity.getSignInClient(activity);
        BeginSignInRequest signInRequest = this.buildSignInRequest(activity);
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(activity, result -> {
                    try {
                        // Launches the sign-in UI, whose result comes back to the activity's
                        // onActivityResult under signInRequestCode; the three zeros mean no
                        // fill-in intent flags and no extra flags.
                        activity.startIntentSenderForResult(
                                result.getPendingIntent().getIntentSender(), signInRequestCode,
                                null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        loginCallback.onResult(LoginResult.GOOGLE_ACCOUNT_ERROR);
                    }
                })
                .addOnFailureListener(activity, e -> {
                    // No Google Accounts found. Just continue presenting the signed-out UI.
                    LogUtils.warn(MainHomeActivity.class, "没有保存google账户凭证");
                    // Reached when beginSignIn fails, for example when no account is available;
                    // the caller sees the same result as a failed launch.
                    loginCallback.onResult(LoginResult.GOOGLE_ACCOUNT_ERROR);
                });
    }

    /**
     * Builds a One Tap request that accepts both saved passwords and Google ID tokens. Filtering
     * by authorized accounts is off, so any Google account on the device can be offered, not only
     * ones that used the app before. Auto-select lets a single eligible credential be picked
     * without a prompt, and the server client id is the audience the issued ID token carries.
     */
    public BeginSignInRequest buildSignInRequest(Activity activity) {
        String googleServerClientID = "YOUR_SERVER_CLIENT_ID" +
                ".apps.googleusercontent.com";
        return BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(googleServerClientID)
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(true)
                .build();
    }

    /**
     * Opens the sign-in screen of a prepared GoogleSignInClient under the shared request code.
     */
    public void startSignInIntent(Activity activity, GoogleSignInClient googleSignInClient){
        activity.startActivityForResult(googleSignInClient.getSignInIntent(), signInRequestCode);
    }

    /**
     * Decodes the One Tap result Intent. getSignInCredentialFromIntent throws ApiException when
     * the user cancels or the flow fails, and that is reported as GOOGLE_ACCOUNT_ERROR. A
     * credential without an ID token, such as a saved password, ends the method without a
     * callback.
     */
    public void handleSignInResult(Activity activity, Intent result, LoginCallback loginCallback) {
        SignInClient oneTapClient = Identity.getSignInClient(activity);
        try {
            SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(result);
            String idToken = credential.getGoogleIdToken();
            if (idToken != null) {
                // Got an ID token from Google. Use it to authenticate
                // with your backend.
                Log.d(getClass().getSimpleName(), "Got ID token.");
                loginWithGoogleToken(activity, idToken, loginCallback);
            }
        } catch (ApiException e) {
            loginCallback.onResult(LoginResult.GOOGLE_ACCOUNT_ERROR);
        }
    }

    /**
     * Reads the GoogleSignInAccount from the result Intent; getResult throws ApiException on
     * failure, which is printed and shown as a toast.
     */
    public void handleLegacySignInResult(Activity activity, Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            account.getEmail();
            account.getIdToken();
        } catch (ApiException e) {
            e.printStackTrace();
            ToastUtil.showToast("异常："+e.getMessage());
        }
    }

    /**
     * Builds options that request an ID token for the client id resource plus the email, then
     * launches the sign-in screen only when no account was signed in before; with a cached account
     * it only logs.
     */
    @Deprecated
    public void legacySignIn(Activity activity){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.google_android_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if(account == null) {
            LogUtils.debug(getClass(), "。。未检测到google账户");
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, signInRequestCode);
        }else {
            LogUtils.debug(getClass(), "。。检测到google账户");
        }
    }

    /**
     * Exchanges a Google ID token for an app session through the googleLogin request, tagged with
     * this object's hashCode. Server errors map to LOGIN_ERROR after SessionCallback's own
     * handling, and a reply that does not parse into LoginUserInfo maps to LOGIN_DATA_ERROR.
     */
    public void loginWithGoogleToken(Activity activity, String token, LoginCallback loginCallback){
        HashMap<String, Object> params = new HashMap<>();
        params.put("identityToken", token);
        HttpClient.getInstance().getWithParams(
                hashCode(), "googleLogin", params, new SessionCallback(activity) {
                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                        loginCallback.onResult(LoginResult.LOGIN_ERROR);
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        LoginUserInfo loginUserInfo = JsonUtil.fromJson(result, LoginUserInfo.class);
                        if(loginUserInfo != null){
                            // Session state is set in memory and persisted under user_info and
                            // is_logined before the events are posted, so subscribers that read
                            // App or PreferenceCache find the new user.
                            App.getInstance().setUserInfo(loginUserInfo);
                            App.getInstance().setLogined(true);
                            PreferenceCache.getInstance().putString(
                                    "user_info", JsonUtil.toJson(loginUserInfo));
                            PreferenceCache.getInstance().putBoolean(
                                    "is_logined", true);

                            EventBus.getDefault().post(new LoginSuccessEvent());
                            EventBus.getDefault().post(new UserInfoUpdateEvent());
                            loginCallback.onResult(LoginResult.SUCCESS);
                        }else{
                            ToastUtil.showText("返回数据格式错误");
                            loginCallback.onResult(LoginResult.LOGIN_DATA_ERROR);
                        }
                    }
                });
    }
}
