/*
 * Exercises the account screens against the local backend. LoginActivity, RegisterActivity and
 * BindEmailActivity are filled in through submit(), which returns the inline hint; successful
 * answers are then checked in App, in PreferenceCache under user_info and is_logined, and in the
 * event names collected from EventBus. Google sign-in is simulated by calling onActivityResult
 * with an intent built by signInResult(); a tap on the Google button first ends in the NO_GOOGLE
 * toast, since no account is found here. call() creates accounts directly on the backend, and
 * logInWithGoogle() sets up a logged-in user without any screen.
 */
package com.solvifen.aflycn.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvifen.aflycn.AppTestBase;
import com.solvifen.aflycn.R;
import com.solvifen.aflycn.business.MainHomeActivity;
import com.solvifen.aflycn.entities.LoginUserInfo;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.util.JsonUtil;
import com.solvifen.aflycn.util.PreferenceCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Email login and registration, Google sign-in, the login sheet and bind email. */
public class AccountsTest extends AppTestBase {

    /**
     * Compared with toast text exactly, so it must match the app's string character for character.
     */
    private static final String NO_GOOGLE = "无法获取google账户，请用邮箱登录";

    /**
     * Simple class names of every event posted on the default bus, in posting order; because
     * onEvent takes Object, each event type reaches it, so tests can assert exact sequences.
     */
    private final List<String> events = new ArrayList<>();
    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event.getClass().getSimpleName());
    }

    @Test
    public void emailLoginShowsHintsThenLogsInAndTheUserSurvivesARestart() throws Exception {
        // The account is created on the backend first, so the only failure the screen can meet is
        // the wrong password.
        call("reg?openid=fly@example.com&passwd=secret1");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Checks run in a fixed order: an empty field first, then email format, then password
        // length. "fly@" with "12" gets the email hint, not the length hint, so the format check
        // comes before length.
        assertEquals("请输入邮箱或密码", submit(login, "", "secret1"));
        assertEquals("请输入正确的邮箱", submit(login, "fly@", "12"));
        assertEquals("密码长度最少三位", submit(login, "fly@example.com", "12"));

        // A null hint means the request was sent; the backend's refusal arrives later as a toast,
        // and the screen stays open.
        assertNull(submit(login, "fly@example.com", "wrong1"));
        settle();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing() || app.isLogined());

        submit(login, "fly@example.com", "secret1");
        settle();
        assertEquals("email", backend.lastParams("loginV2").get("sp"));
        assertTrue(login.isFinishing());
        assertTrue(app.isLogined());
        String token = app.getUserInfo().getToken();
        assertNotNull(token);
        // The success sends LoginSuccessEvent before UserInfoUpdateEvent, and nothing else.
        assertEquals(Arrays.asList("LoginSuccessEvent", "UserInfoUpdateEvent"), events);

        // restart rebuilds the App object, so the logged-in state and token checked here can only
        // come from what was stored.
        App restarted = restart(app);
        assertTrue(restarted.isLogined());
        assertEquals("fly@example.com", restarted.getUserInfo().getOpenid());
        assertEquals(token, restarted.getUserInfo().getToken());
    }

    @Test
    public void registrationShowsHintsThenRegistersAndClosesTheLoginScreenToo() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.tv_register));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // Built from the intent the login screen started, so any extras it passed reach the
        // register screen.
        Activity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();

        assertEquals("请输入邮箱或密码", submit(register, "fly@example.com", "", ""));
        assertEquals("请输入正确的邮箱", submit(register, "fly", "1", "2"));
        // "12345" has five characters, one short of the six required here, though login accepts
        // three.
        assertEquals("请输入不少于6位的密码", submit(register, "fly@example.com", "12345", "12345"));
        assertEquals("两次密码输入不一致", submit(register, "fly@example.com", "secret1", "secret2"));

        assertNull(submit(register, "fly@example.com", "secret1", "secret1"));
        settle();
        assertEquals("secret1", backend.lastParams("reg").get("passwd"));
        assertTrue(register.isFinishing());
        // A registration closes the login screen beneath it too; RegisterSuccessEvent is posted
        // after the two login events.
        assertTrue(login.isFinishing());
        assertTrue(app.isLogined());
        // The stored user_info JSON must hold the same openid and token that App holds in memory.
        LoginUserInfo stored = JsonUtil.fromJson(PreferenceCache.getInstance().getString("user_info", ""), LoginUserInfo.class);
        assertEquals("fly@example.com", stored.getOpenid());
        assertEquals(app.getUserInfo().getToken(), stored.getToken());
        assertTrue(PreferenceCache.getInstance().getBoolean("is_logined", false));
        assertEquals(Arrays.asList("LoginSuccessEvent", "UserInfoUpdateEvent", "RegisterSuccessEvent"), events);
    }

    @Test
    public void theContractLinksOnLoginAndRegisterScreensOpenTheServiceAndPrivacyPages() {
        for (Class<? extends Activity> screen : Arrays.asList(LoginActivity.class, RegisterActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            TextView contract = activity.findViewById(R.id.tv_contract);
            Spanned text = (Spanned) contract.getText();
            Map<String, String> pages = new HashMap<>();
            // Each ClickableSpan is clicked in turn; its covered text is used as the key and the
            // key_url extra of the started activity as the value.
            for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                link.onClick(contract);
                pages.put(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString(),
                        shadowOf(activity).getNextStartedActivity().getStringExtra("key_url"));
            }
            // Map equality requires exactly these two links with these pages, on both screens.
            assertEquals(Map.of("《服务条款》", backend.baseUrl() + "flycn/service.html",
                    "《隐私协议》", backend.baseUrl() + "flycn/privacy.html"), pages);
        }
    }

    @Test
    public void googleSignInOnLoginAndRegisterScreensFindsNoAccountThenTakesAnIdToken() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(LoginActivity.class, RegisterActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            View loading = activity.findViewById(R.id.rl_loading);
            tap(activity.findViewById(R.id.ll_google_login));
            assertEquals(View.VISIBLE, loading.getVisibility());
            // waitFor keeps checking until the toast appears; the loading view shows during the
            // search and is gone after it.
            waitFor(() -> NO_GOOGLE.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, loading.getVisibility());

            String idToken = "id-token-" + screen.getSimpleName();
            // Calling onActivityResult with the sign-in request code stands for the picker
            // returning a chosen account.
            shadowOf(activity).callOnActivityResult(GoogleLoginManager.signInRequestCode, Activity.RESULT_OK, signInResult(idToken));
            settle();
            assertEquals(idToken, backend.lastParams("googleLogin").get("identityToken"));
            assertTrue(activity.isFinishing());
            assertTrue(app.isLogined());
            // The openid the backend returns for a Google login equals the identity token sent.
            assertEquals(idToken, app.getUserInfo().getOpenid());
            assertEquals(app.getUserInfo().getToken(), JsonUtil.fromJson(
                    PreferenceCache.getInstance().getString("user_info", ""), LoginUserInfo.class).getToken());
            // Clears the toast so the next screen's waitFor cannot match the toast left by this
            // one.
            ShadowToast.reset();
        }
    }

    @Test
    public void loginSheetOffersGoogleEmailAndCancel() throws Exception {
        // A stored cid lets the main screen start without the registration flow.
        PreferenceCache.getInstance().putString("cid", "100001");
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        settle();
        tap(home.findViewById(R.id.nav_tab_mine));
        View account = home.findViewById(R.id.item_account);

        tap(account);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        tap(sheet.findViewById(R.id.tv_cancel));
        assertFalse(sheet.isShowing());

        tap(account);
        // The same sheet object is shown again on every tap on the account item, and cancel only
        // hides it.
        assertSame(sheet, ShadowDialog.getLatestDialog());
        assertTrue(sheet.isShowing());
        tap(sheet.findViewById(R.id.tv_email_login));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(sheet.isShowing());

        tap(account);
        View progress = sheet.findViewById(R.id.progressbar);
        tap(sheet.findViewById(R.id.ll_google_login));
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> NO_GOOGLE.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, progress.getVisibility());
        // A failed Google search leaves the sheet open so another choice can be made.
        assertTrue(sheet.isShowing());

        // Cleared so that only the events caused by the sheet's login are counted.
        events.clear();
        shadowOf(home).callOnActivityResult(GoogleLoginManager.signInRequestCode, Activity.RESULT_OK, signInResult("sheet-token"));
        settle();
        assertFalse(sheet.isShowing());
        assertEquals("sheet-token", app.getUserInfo().getOpenid());
        assertEquals(Arrays.asList("LoginSuccessEvent", "UserInfoUpdateEvent"), events);
    }

    @Test
    public void bindEmailFromTheMineTabShowsHintsThenUpdatesTheStoredUser() throws Exception {
        logInWithGoogle("bind-token");
        MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class).setup().get();
        settle();
        tap(home.findViewById(R.id.nav_tab_mine));
        tap(home.findViewById(R.id.item_bind_email));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BindEmailActivity.class.getName(), next.getComponent().getClassName());
        Activity bind = Robolectric.buildActivity(BindEmailActivity.class, next).setup().get();

        assertEquals("请输入邮箱或密码", submit(bind, "", "secret1", "secret1"));
        assertEquals("请输入正确的邮箱", submit(bind, "me@", "1", "2"));
        assertEquals("请输入不少于6位的密码", submit(bind, "me@example.com", "12345", "12345"));
        // An empty retype field counts as a mismatch, while an empty email gets the missing-field
        // hint.
        assertEquals("两次密码输入不一致", submit(bind, "me@example.com", "secret1", ""));

        events.clear();
        assertNull(submit(bind, "me@example.com", "secret1", "secret1"));
        settle();
        // The backend gets the retyped password as passWordAgain.
        assertEquals("secret1", backend.lastParams("appleEmailBind").get("passWordAgain"));
        assertTrue(bind.isFinishing());
        assertEquals("me@example.com", app.getUserInfo().getOpenid());
        assertEquals("me@example.com", JsonUtil.fromJson(
                PreferenceCache.getInstance().getString("user_info", ""), LoginUserInfo.class).getOpenid());
        // Binding posts EmailBoundEvent alone, with no login events.
        assertEquals(Arrays.asList("EmailBoundEvent"), events);
    }

    /** Refused or cancelled answers: the screen stays, its loading view hides, nothing is stored. */
    @Test
    public void refusedOrCancelledAnswersKeepTheScreenAndStoreNothing() throws Exception {
        // The address is registered beforehand so the register screen meets the backend's
        // already-registered answer.
        call("reg?openid=taken@example.com&passwd=secret1");
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        submit(register, "taken@example.com", "secret1", "secret1");
        settle();
        assertEquals("该邮箱已注册", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing() || app.isLogined());

        // The picker was closed: the result carries no credential.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View loading = login.findViewById(R.id.rl_loading);
        tap(login.findViewById(R.id.ll_google_login));
        assertEquals(View.VISIBLE, loading.getVisibility());
        // A cancelled picker returns no data; the loading view hides at once, before settle().
        shadowOf(login).callOnActivityResult(GoogleLoginManager.signInRequestCode, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, loading.getVisibility());
        settle();

        // The backend refuses the token exchange (maintenance): LOGIN_ERROR hides the loading view.
        backend.setMaintenance(true);
        // Shown by hand because no tap precedes this result, so GONE afterwards shows the error
        // path hid it.
        loading.setVisibility(View.VISIBLE);
        shadowOf(login).callOnActivityResult(GoogleLoginManager.signInRequestCode, Activity.RESULT_OK, signInResult("t1"));
        settle();
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(login.isFinishing() || app.isLogined());
        assertFalse(events.contains("LoginSuccessEvent"));
        // Turned off before logInWithGoogle, whose call() asserts error 0 on the answer.
        backend.setMaintenance(false);

        // Binding an email that another account owns leaves the user's openid as it was.
        logInWithGoogle("owner-token");
        Activity bind = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        submit(bind, "taken@example.com", "secret1", "secret1");
        settle();
        assertEquals("该邮箱已被绑定", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        // The refused bind leaves the openid of the Google user unchanged in memory.
        assertEquals("owner-token", app.getUserInfo().getOpenid());
        assertFalse(events.contains("EmailBoundEvent"));
    }

    /** Fills the screen's fields, taps its row (which clears the hint) and the button; the hint shown, or null. */
    private static String submit(Activity activity, String... texts) {
        // Texts fill fields by position: two texts set email and password and leave the retype
        // field alone; a fourth text would run past the array.
        int[] fields = {R.id.et_mail, R.id.et_passwd, R.id.et_passwd_retype};
        for (int i = 0; i < texts.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(texts[i]);
        }
        // Tapping the row clears any hint, and the assert after it ensures a hint left by an
        // earlier submit is not read as this one's result.
        tap(activity.findViewById(R.id.rl_login_mobile));
        TextView hint = activity.findViewById(R.id.pw_error_hint);
        assertTrue(hint.getVisibility() != View.VISIBLE);
        tap(activity.findViewById(R.id.btn_login));
        // The hint's text if validation stopped the submit, otherwise null.
        return hint.getVisibility() == View.VISIBLE ? hint.getText().toString() : null;
    }

    /** A tap after the screens' 500 ms double-tap guard has passed. */
    private static void tap(View view) {
        // 600 ms is more than the 500 ms guard, so each tap counts even right after the previous
        // one.
        advance(600);
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(view.performClick());
    }

    /** The result intent of the sign-in picker, in the form the library's getSignInCredentialFromIntent reads. */
    private static Intent signInResult(String idToken) throws Exception {
        // The nine-argument constructor is reached through reflection and made accessible.
        Constructor<SignInCredential> credential = SignInCredential.class.getDeclaredConstructor(String.class, String.class,
                String.class, String.class, Uri.class, String.class, String.class, String.class, PublicKeyCredential.class);
        credential.setAccessible(true);
        Intent data = new Intent();
        // The status and the credential are written under the extra keys "status" and
        // "sign_in_credential", where the reader looks for them.
        SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, data, "status");
        SafeParcelableSerializer.serializeToIntentExtra(
                credential.newInstance("fly@gmail.com", "Fly", null, null, null, null, idToken, null, null), data, "sign_in_credential");
        return data;
    }

    /** A user logged in earlier: the backend's answer stored as the app stores it. */
    private void logInWithGoogle(String idToken) throws Exception {
        // The data object of the googleLogin answer is parsed as the user the app would hold.
        LoginUserInfo user = JsonUtil.fromJson(call("googleLogin?identityToken=" + idToken).get("data").toString(), LoginUserInfo.class);
        app.setUserInfo(user);
        app.setLogined(true);
        // Written under the same keys the app reads, user_info and is_logined, so screens started
        // afterwards find the user.
        PreferenceCache.getInstance().putString("user_info", JsonUtil.toJson(user));
        PreferenceCache.getInstance().putBoolean("is_logined", true);
    }

    private JsonObject call(String pathAndQuery) throws Exception {
        // Fetches the URL, parses the answer as JSON and fails unless error is 0;
        // try-with-resources closes the stream.
        try (InputStreamReader in = new InputStreamReader(new URL(backend.baseUrl() + pathAndQuery).openStream(), StandardCharsets.UTF_8)) {
            JsonObject answer = JsonParser.parseReader(in).getAsJsonObject();
            assertEquals(0, answer.get("error").getAsInt());
            return answer;
        }
    }
}
