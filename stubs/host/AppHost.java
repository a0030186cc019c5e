/*
 * Drives the app under Robolectric in place of a device: the constructor starts the backend with
 * port 0 and points the JVM's HTTP proxy at the port it reports. launch opens the launcher
 * activity. Each step sleeps, then idles the main looper for 20 ms, then builds and sets up any
 * activity that was started with an explicit component. screen walks the visible views and adds
 * the latest dialog and toast.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, as Android plays it: it starts the backend replacement, points the JVM's HTTP
 * proxy at it, grants the storage permission, launches the launcher activity, brings each
 * activity that the app starts to the front and runs the main looper in real time.
 */
public class AppHost {

    public final BackendServer backend;
    private ActivityController<? extends Activity> controller;

    public AppHost(Path gameDir) throws Exception {
        backend = new BackendServer(gameDir, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the activity that the manifest names as launcher, as the launcher would. */
    public Activity launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        open(launcher);
        return current();
    }

    public ActivityController<? extends Activity> controller() {
        return controller;
    }

    public Activity current() {
        return controller == null ? null : controller.get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> previous = controller;
            controller = Robolectric.buildActivity(type, intent).setup();
            // Unlike Android, which stops an activity that a new one hides, this leaves the
            // previous activity resumed unless it is finishing.
            if (previous != null && previous.get().isFinishing()) {
                previous.pause().stop().destroy();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper in 20 ms steps of real time until done holds or timeoutMs passes. */
    public boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    public void step() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent next = current() == null ? null : shadowOf(app()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            open(next);
        }
    }

    public static AlertDialog dialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** What the screen shows: the activity in front, its texts and progress, a dialog, the last toast. */
    public String screen() {
        StringBuilder s = new StringBuilder();
        Activity a = current();
        s.append(a == null ? "no activity" : a.getClass().getSimpleName() + (a.isFinishing() ? " (closed)" : ""));
        if (a != null) views(a.getWindow().getDecorView(), s);
        AlertDialog d = dialog();
        if (d != null) {
            s.append("\n  dialog: ").append(shadowOf(d).getTitle()).append(" | ").append(shadowOf(d).getMessage());
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button b = d.getButton(which);
                if (b != null && b.getVisibility() == View.VISIBLE) s.append(" [").append(b.getText()).append("]");
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            s.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        return s.toString();
    }

    private static void views(View v, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ProgressBar) {
            s.append("\n  progress: ").append(((ProgressBar) v).getProgress()).append("%");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            s.append("\n  ").append(v instanceof Button ? "button: " : "text: ").append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), s);
        }
    }
}
