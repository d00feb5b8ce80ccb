package cz.melrorex.orderkiss;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obsatro.navpad.navapp.NavApp;
import com.obsatro.telematics.proconnectsdk.service.ProConnectServices;

import cz.melrorex.orderkiss.objects.ActivityMenuChoice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

/**
 * Stand-in for the PRO terminal that OrderKISS runs on, with Robolectric as the host: puts the
 * terminal's PRO.connect services and the navigation app in place, grants the permissions as the
 * driver grants them, and does the system's part with what the app starts (an activity it starts is
 * created and shown, and the screen it covers paused; a screen that finishes is paused, stopped and
 * destroyed, and the screen left on top resumed; a service it starts is created and given its start
 * command, a download it queues is fetched, a screen started for a result hands it back, the camera
 * app takes the photo asked of it). Used by the start (OrderKissStart) and by the tests, so that
 * both run the app the same way.
 */
public final class Device {
    public final Application application;
    public final ProConnectServices terminal;
    public Activity screen;
    /** Every screen shown, in order. */
    public final List<Activity> screens = new ArrayList<>();
    /** The screens not yet destroyed, in the order shown (the last is on top), with their controllers. */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();
    /** What the app asked of other apps (the package installer, a viewer…), in order. */
    public final List<Intent> others = new ArrayList<>();

    /** The background work the app hands to AsyncTask, run one task at a time as Android does. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final AtomicInteger busy = new AtomicInteger();
    /** The screens the app started for a result, each with the screen that waits for it. */
    private final List<Request> requests = new ArrayList<>();
    /** The download manager's next download (its ids count from 0). */
    private long download;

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
        forgetFileProviderFolders();
        terminal = ProConnectServices.install(application);
        NavApp.install(application);
        // the terminal's camera app
        ComponentName camera = new ComponentName("com.android.camera2", "com.android.camera.CaptureActivity");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /**
     * The support library's FileProvider keeps, once per JVM, the folders of the first device it
     * served; each device here has folders of its own.
     */
    private static void forgetFileProviderFolders() {
        try {
            Field folders = FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((Map<?, ?>) folders.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches MainActivity as the terminal's launcher does and shows the screens it leads to. */
    public void start() {
        show(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Shows the given screen (set up) over the one on top, then runs what the app asked of the
     * system until nothing is left.
     */
    public void show(ActivityController<? extends Activity> controller) {
        cover();
        add(controller);
        run();
    }

    /** Pauses the screen on top, which a screen of the app's covers. */
    private void cover() {
        if (screen != null && screen.isResumed()) controllers.get(screen).pause();
    }

    /** Puts that screen on top. */
    private void add(ActivityController<? extends Activity> controller) {
        screen = controller.get();
        screens.add(screen);
        controllers.put(screen, controller);
    }

    /**
     * Pauses, stops and destroys the screens that finished, and resumes the screen left on top.
     * False when none finished.
     */
    private boolean end() {
        List<Activity> finished = new ArrayList<>();
        for (Activity shown : controllers.keySet()) {
            if (shown.isFinishing()) finished.add(shown);
        }
        if (finished.isEmpty()) return false;
        for (Activity shown : finished) controllers.remove(shown).close();
        Activity top = null;
        for (Activity shown : controllers.keySet()) top = shown;
        if (top == null) return true;
        screen = top;
        if (!top.isResumed()) controllers.get(top).resume();
        return true;
    }

    /**
     * Runs the main looper, the background tasks and what the app started until all is done; the
     * screen on top is then in screen.
     */
    public void run() {
        long deadline = System.currentTimeMillis() + 20000;
        for (; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (busy.get() > 0 && System.currentTimeMillis() < deadline) {
                // a real pause: Robolectric's SystemClock.sleep would move the looper's clock on instead
                LockSupport.parkNanos(5_000_000L);
                continue;
            }
            Intent service = shadowOf(application).getNextStartedService();
            if (service != null) {
                if (ours(service)) Robolectric.buildService(serviceClass(service), service).create().startCommand(0, 1);
                continue;
            }
            if (download()) continue;
            if (answer()) continue;
            Intent next = screen == null ? null : shadowOf(screen).getNextStartedActivity();
            if (next == null) next = shadowOf(application).getNextStartedActivity();
            Activity caller = forResult(next) ? screen : null;
            if (caller != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) {
                photograph(caller, next);
                continue;
            }
            if (next != null && !ours(next)) others.add(next);
            if ((next == null || !ours(next)) && end()) continue;
            if ((next == null || !ours(next)) && shadowOf(Looper.getMainLooper()).isIdle()) return;
            if (next == null || !ours(next)) continue;
            ActivityController<? extends Activity> shown = Robolectric.buildActivity(activityClass(next), next);
            cover();
            add(shown.setup());
            if (caller != null) requests.add(new Request(caller, next, screen));
        }
    }

    /** Whether the screen on top started that one for a result (taken off the list of such starts). */
    private boolean forResult(Intent next) {
        if (next == null || screen == null) return false;
        ShadowActivity.IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
        if (started == null || started.intent != next) return false;
        shadowOf(screen).getNextStartedActivityForResult();
        return started.requestCode >= 0;
    }

    /** Hands the result of a finished screen to the screen that waits for it. False when none. */
    private boolean answer() {
        for (Iterator<Request> i = requests.iterator(); i.hasNext(); ) {
            Request request = i.next();
            if (!request.screen.isFinishing()) continue;
            i.remove();
            shadowOf(request.caller).receiveResult(request.intent, shadowOf(request.screen).getResultCode(),
                    shadowOf(request.screen).getResultIntent());
            if (screen == request.screen) screen = request.caller;
            return true;
        }
        return false;
    }

    /**
     * The camera app's part: takes a photo into the file the intent names and answers the screen
     * that asked for it.
     */
    private void photograph(Activity caller, Intent capture) {
        Uri file = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        int result = Activity.RESULT_OK;
        try (OutputStream out = application.getContentResolver().openOutputStream(file)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            result = Activity.RESULT_CANCELED;
        }
        shadowOf(caller).receiveResult(capture, result, null);
    }

    /**
     * The download manager's part: fetches the next queued download to its destination, marks it
     * done (or failed) and broadcasts that it is complete. False when none is queued.
     */
    private boolean download() {
        DownloadManager.Request request = shadowOf((DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(download);
        if (request == null) return false;
        ShadowDownloadManager.ShadowRequest queued = shadowOf(request);
        try (InputStream in = new URL(queued.getUri().toString()).openStream()) {
            Files.copy(in, Paths.get(queued.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
            queued.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (IOException e) {
            queued.setStatus(DownloadManager.STATUS_FAILED);
        }
        application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download++));
        return true;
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

    /** A screen started for a result, and the screen that waits for it. */
    private static final class Request {
        final Activity caller;
        final Intent intent;
        final Activity screen;

        Request(Activity caller, Intent intent, Activity screen) {
            this.caller = caller;
            this.intent = intent;
            this.screen = screen;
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
