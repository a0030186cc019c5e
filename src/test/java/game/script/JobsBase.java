package game.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import game.script.dogAnother.DloadAboutUtil;
import game.script.helper.DocOperationHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Map;

import host.AppHost;

import org.junit.After;
import org.junit.Before;

/** What the job tests share: the host on the sample game, a clean preloadPath, files, dialogs and the exit. */
public abstract class JobsBase {

    static final String GAME = "http/egret/game/";
    protected AppHost host;

    @Before
    public void setUp() throws Exception {
        com.facebook.FacebookSdk.sdkInitialize(AppHost.app());
        DocOperationHelper.rmFullDocs(new File(GlobalConfInfo.preloadPath));
        GlobalConfInfo.USELocalResourcePlay = false;
        host = new AppHost(Paths.get("stubs/backend/game"));
    }

    /**
     * Ends what the test leaves running before the next test starts. A splash page's retries stop
     * at the network check, so the network goes first; then the main
     * looper runs until no thread of the app is left and no message is due, twice in a row for a
     * thread that is started but not yet running.
     */
    @After
    public void tearDown() throws Exception {
        takeNetworkAway();
        DloadAboutUtil.getSingleton().stopDload();
        host.backend.stop();
        int quiet = 0;
        for (long end = System.currentTimeMillis() + 15000; quiet < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            quiet = appThreadRunning() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("the app still runs", 2, quiet);
    }

    /** No Wi-Fi, cellular or VPN: the network check fails. Returns the network it took, for {@link #giveNetworkBack}. */
    static NetworkInfo takeNetworkAway() {
        NetworkInfo was = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return was;
    }

    static void giveNetworkBack(NetworkInfo network) {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Whether a thread other than this one is in the app's code. */
    static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement f : t.getValue()) {
                if (f.getClassName().startsWith("game.script.")) return true;
            }
        }
        return false;
    }

    static File local(String path) {
        return new File(GlobalConfInfo.preloadPath + GAME + path);
    }

    static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    boolean gameOpened() {
        return host.current() instanceof WebvPage;
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** Waits for a dialog and returns it. */
    AlertDialog awaitDialog(long ms) throws Exception {
        assertTrue("no dialog", host.runUntil(() -> AppHost.dialog() != null, ms));
        return AppHost.dialog();
    }

    static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what should end in System.exit, which the host turns into an exception. */
    static void expectExit(Runnable r) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            r.run();
            throw new AssertionError("no exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
    }

}
