package cz.melrorex.orderkiss;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obsatro.navpad.navapp.NavApp;
import com.obsatro.telematics.proconnectsdk.service.ProConnectServices;

import cz.melrorex.orderkiss.objects.ActivityMenuChoice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the PRO terminal that OrderKISS runs on, with Robolectric as the host: puts the
 * terminal's PRO.connect services and the navigation app in place, grants the permissions as the
 * driver grants them, and does the system's part with what the app starts (an activity it starts is
 * created and shown, a service it starts is created and given its start command). Used by the start
 * (OrderKissStart) and by the tests, so that both run the app the same way.
 */
public final class Device {
    public final Application application;
    public final ProConnectServices terminal;
    public Activity screen;
    /** Every screen shown, in order. */
    public final List<Activity> screens = new ArrayList<>();

    /** The background work the app hands to AsyncTask, run one task at a time as Android does. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final AtomicInteger busy = new AtomicInteger();

    public Device() {
        application = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            busy.incrementAndGet();
            worker.execute(() -> {
                try {
                    task.run();
                } finally {
                    busy.decrementAndGet();
                }
            });
        });
        shadowOf(application).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA, Manifest.permission.NFC,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW);
        terminal = ProConnectServices.install(application);
        NavApp.install(application);
    }

    /** Launches MainActivity as the terminal's launcher does and returns the screen it leads to. */
    public Activity start() {
        return show(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Shows the given screen, then runs what the app asked of the system until nothing is left. */
    public Activity show(Activity activity) {
        screen = activity;
        screens.add(activity);
        return run();
    }

    /**
     * Runs the main looper, the background tasks and what the app started until all is done, and
     * returns the screen on top.
     */
    public Activity run() {
        long deadline = System.currentTimeMillis() + 20000;
        for (; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (busy.get() > 0 && System.currentTimeMillis() < deadline) {
                SystemClock.sleep(5);
                continue;
            }
            Intent service = shadowOf(application).getNextStartedService();
            if (service != null) {
                if (ours(service)) Robolectric.buildService(serviceClass(service), service).create().startCommand(0, 1);
                continue;
            }
            Intent next = screen == null ? null : shadowOf(screen).getNextStartedActivity();
            if (next == null) next = shadowOf(application).getNextStartedActivity();
            if ((next == null || !ours(next)) && shadowOf(Looper.getMainLooper()).isIdle()) return screen;
            if (next == null || !ours(next)) continue;
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            screens.add(screen);
        }
    }

    /** The last shown screen of that class, or null. */
    public <T extends Activity> T screen(Class<T> type) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (type.isInstance(screens.get(i))) return type.cast(screens.get(i));
        }
        return null;
    }

    /** What the screen shows: the texts of its views, and which of them are disabled. */
    public static String describe(Activity activity) {
        StringBuilder text = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
        describe(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void describe(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText().toString().trim())
                    .append(view.isEnabled() ? "" : "  [disabled]").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), text);
                // a menu tile shows its state by its background alone
                if (group instanceof AdapterView) {
                    Object tile = ((AdapterView<?>) group).getItemAtPosition(((AdapterView<?>) group).getFirstVisiblePosition() + i);
                    if (tile instanceof ActivityMenuChoice && !((ActivityMenuChoice) tile).isEnabled()) {
                        text.setLength(text.length() - 1);
                        text.append("  [disabled]\n");
                    }
                }
            }
        }
    }

    /** Another package's activities and services are the stand-ins' part, not the app's. */
    private boolean ours(Intent intent) {
        return intent.getComponent() != null
                && application.getPackageName().equals(intent.getComponent().getPackageName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        return (Class<? extends Activity>) load(intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        return (Class<? extends Service>) load(intent);
    }

    private static Class<?> load(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
