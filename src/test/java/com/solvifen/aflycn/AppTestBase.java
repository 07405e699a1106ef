package com.solvifen.aflycn;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.solvifen.aflycn.business.login.GoogleLoginManager;
import com.solvifen.aflycn.business.member.FileChooserHelper;
import com.solvifen.aflycn.global.ActivityStack;
import com.solvifen.aflycn.global.App;
import com.solvifen.aflycn.net.HttpClient;
import com.solvifen.aflycn.util.BillingManager;
import com.solvifen.aflycn.util.PreferenceCache;
import com.solvifen.aflycn.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import butterknife.internal.DebouncingOnClickListener;
import okhttp3.OkHttpClient;

/**
 * Runs each test against a fresh backend stand-in on loopback, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("flycn.api.base", backend.baseUrl());
        System.setProperty("flycn.h5.base", backend.baseUrl());
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    /**
     * Clears the static state the app and its libraries keep, as a new process would have it
     * (FileProvider caches the roots of a data dir, ButterKnife's click guard waits for a posted task).
     */
    public static void resetSingletons() {
        Class<?>[] holders = {PreferenceCache.class, HttpClient.class, LoadingDialog.class, GoogleLoginManager.class,
                EventBus.class, ActivityStack.class, BillingManager.class, FileChooserHelper.class, FileProvider.class};
        try {
            Field clickGuard = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clickGuard.setAccessible(true);
            clickGuard.setBoolean(null, true);
            for (Class<?> holder : holders) {
                for (Field field : holder.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType().isPrimitive()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    } else if (!(value instanceof okhttp3.MediaType)) {
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A new process: fresh singletons and a new App that reads what was stored back. */
    protected static App restart(App app) {
        resetSingletons();
        App restarted = new App() {
            {
                attachBaseContext(app.getBaseContext());
            }
        };
        restarted.onCreate();
        return restarted;
    }

    /** Runs the main looper until the condition holds, while requests finish on OkHttp's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            sleep(10);
        }
    }

    /** Waits until no request is queued or running and the main looper has run what they posted. */
    protected static void settle() {
        OkHttpClient client;
        try {
            Field field = HttpClient.class.getDeclaredField("client");
            field.setAccessible(true);
            client = (OkHttpClient) field.get(HttpClient.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (int quiet = 0; quiet < 3; ) {
            waitFor(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
            sleep(20);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Lets the main looper's clock move on, running what was posted for later. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the action with System.exit intercepted; true when it asked the process to end. */
    protected static boolean exits(Runnable action) {
        boolean[] exited = {false};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            if (!exited[0]) throw e;
        } finally {
            System.setSecurityManager(old);
        }
        return exited[0];
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
