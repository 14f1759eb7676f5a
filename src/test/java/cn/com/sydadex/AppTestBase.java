package cn.com.sydadex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import backend.BackendStub;
import cn.com.sydadex.detect.LoginActivity;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkErrorCode;
import cn.com.sydadex.utils.HLNetworkUtils.HLNetworkUtils;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import java.util.function.BooleanSupplier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the backend stand-in once and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final BackendStub SERVER = BackendStub.start();

    static {
        // Set in a static block so the properties exist before any app class reads its server
        // settings.
        System.setProperty("sydadex.url", SERVER.url());
        System.setProperty("sydadex.image.url", SERVER.imageUrl());
    }

    @Before
    public void resetServer() {
        SERVER.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES);
    }

    /** Runs the main looper until the condition holds (network callbacks come from other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Fails after 15 seconds. Until then it polls every 10 ms, running posted main-thread work
        // between checks.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs whatever the final callback posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while, e.g. until a delayed redraw has come or a reply that must not come. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("nothing", () -> System.currentTimeMillis() >= end);
    }

    /** Makes one HLNetworkUtils call and returns the reply body on success, the error code on failure. */
    protected static Object call(Consumer<HLNetworkUtils.HLNetworkCallBack> request) {
        // The future holds a String on success and an HLNetworkErrorCode on failure, so callers
        // tell the two apart by type.
        CompletableFuture<Object> outcome = new CompletableFuture<>();
        request.accept(new HLNetworkUtils.HLNetworkCallBack() {
            @Override
            public void success(String result) {
                outcome.complete(result);
            }

            @Override
            public void failed(HLNetworkErrorCode errorCode, Exception reason) {
                outcome.complete(errorCode);
            }
        });
        waitFor("the reply", outcome::isDone);
        return outcome.join();
    }

    /** Runs the steps with each reply to the app's requests passed through the interceptor. */
    protected static void withInterceptor(Interceptor interceptor, Runnable steps) {
        HLNetworkUtils network = HLNetworkUtils.getInstance();
        // The field name must match HLNetworkUtils exactly. The previous client is put back even
        // when the steps throw.
        OkHttpClient client = ReflectionHelpers.getField(network, "mOkHttpClient");
        ReflectionHelpers.setField(network, "mOkHttpClient", client.newBuilder().addInterceptor(interceptor).build());
        try {
            steps.run();
        } finally {
            ReflectionHelpers.setField(network, "mOkHttpClient", client);
        }
    }

    /** Logs in through the real LoginActivity and returns the intent it starts next. */
    protected static Intent logIn(String name, String ids) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.nameEdittext)).setText(name);
        ((EditText) activity.findViewById(R.id.idsEdittext)).setText(ids);
        activity.findViewById(R.id.loginbtn).performClick();
        // Login replies arrive off the main thread, so the test waits for the next activity
        // instead of checking at once.
        waitFor("the screen after login", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
