package com.renvitor.patients;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.renvitor.managers.UserManager;
import com.renvitor.model.RequestLogin;
import com.renvitor.model.User;
import com.renvitor.network.ApiClient;
import com.renvitor.patients.manager.FiltersManager;
import com.renvitor.managers.SpecialitiesManager;
import com.renvitor.sinch.SinchService;
import com.renvitor.stub.StubBackend;
import com.stripe.android.Stripe;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Runs the app as Android would, against the stub backend on this machine: the backend starts
 * once, the app finds it through the api.url setting, and SinchService's binder is handed to
 * bindService as Android would hand it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String PATIENT_EMAIL = "patient@example.com";
    public static final String PASSWORD = "secret1";
    public static final String DOCTOR_EMAIL = "laura.martin@example.com";
    public static final String BUSY_DOCTOR_EMAIL = "carlos.ruiz@example.com";
    public static final String DOCTOR_PASSWORD = "doctor1";

    protected static StubBackend backend;

    protected Application app;
    protected SinchService.SinchServiceInterface sinch;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        if (backend == null) {
            backend = StubBackend.start(0);
            System.setProperty("api.url", backend.getUrl());
        }
        backend.reset();
        backend.setPaymentsAccepted(false);
        Stripe.setAcceptCards(false);
        FiltersManager.getInstance().reset();
        SpecialitiesManager.getInstance().setSpecialities(null);
        app = RuntimeEnvironment.getApplication();
        sinch = (SinchService.SinchServiceInterface) Robolectric.buildService(SinchService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinchService.class), (IBinder) sinch);
    }

    @After
    public void stopHost() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        if (sinch.isStarted()) {
            sinch.stopClient();
        }
        idle();
    }

    /** Starts an activity as Android would (create, start, resume, visible) and lets it settle. */
    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(app, activityClass));
    }

    /** Starts the activity that the last one asked for. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T launchNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return launch(expected, next);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
    }

    /** Once the list's answer is in, its spinner stays off, also past the delayed start (100 ms). */
    protected static void assertRefreshStopped(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.main_refresh_layout)).isRefreshing());
    }

    /** Each view is shown, with a size, inside its window (drawn at the default screen, NATIVE graphics). */
    protected static void assertInsideWindow(View... views) {
        idle(); // the next frame lays the window out
        for (View view : views) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            View window = view.getRootView();
            assertTrue(view + " is not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
            assertTrue(view + " is outside its window", at[0] >= 0 && at[1] >= 0
                    && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
        }
    }

    /** Logs in through the app's own client and keeps the user as the app would. */
    protected User loginAs(String email) {
        User user = call(cb -> ApiClient.getServiceClient(app).loginUser(new RequestLogin(email, PASSWORD), cb));
        user.setPassword(PASSWORD);
        UserManager.getInstance(app).setUser(user);
        return user;
    }

    /** Logs a doctor in without keeping the user: the doctors' side acting on the backend. */
    protected User doctor(String email) {
        return call(cb -> ApiClient.getServiceClient(app).loginUser(new RequestLogin(email, DOCTOR_PASSWORD), cb));
    }

    protected interface Call<T> {
        void run(Callback<T> callback);
    }

    /** Runs one API call and waits for its answer; fails on an error. */
    protected static <T> T call(Call<T> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.run(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result.set(t == null ? "" : t);
            }

            @Override
            public void failure(RetrofitError error) {
                result.set(error);
            }
        });
        waitFor(() -> result.get() != null);
        if (result.get() instanceof RetrofitError) {
            fail("API call failed: " + ((RetrofitError) result.get()).getMessage());
        }
        @SuppressWarnings("unchecked")
        T value = (T) result.get();
        return value;
    }
}
