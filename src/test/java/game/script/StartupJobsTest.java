/*
 * Robolectric tests of the splash page against the local BackendServer, which serves the version
 * answer, the game zip and the files from stubs/backend/game. Each test sets up local files,
 * storage permission, network and a backend mode, then launches through the host. It waits for the
 * game page or a dialog and checks the files under preloadPath and the config fields set by the
 * version answer. Together they walk the startup path: permission, network check and version
 * request. They then cover a full zip download, a hot update of changed files, a local package, or
 * no download at all, plus the error dialogs and their retries.
 */
package game.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xs.eggguess.hw.R;

import backend.BackendServer;

import game.script.dogAnother.DloadAboutUtil;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import host.AppHost;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The splash page's jobs: the page, started by the host, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest extends JobsBase {

    @Test
    public void splashShowsVersionWithProgressHidden() {
        // Checked right after launch, before any download can make the progress views visible.
        Activity a = host.launch();
        assertEquals("1.0.0", ((TextView) a.findViewById(R.id.VersionView)).getText().toString());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.Bar_Percentage).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.update).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.update2).getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.button4)).getText().length() > 0);
    }

    @Test
    public void permissionAskedThenDeniedOrGranted() throws Exception {
        Activity a = host.launch();
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Denial shows the NoPermission dialog and keeps the game closed for at least 300 ms; a
        // later grant resumes startup.
        a.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(GlobalConfInfo.NoPermission, message(AppHost.dialog()));
        assertFalse(host.runUntil(this::gameOpened, 300));

        a.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(host.runUntil(this::gameOpened, 10000));
    }

    @Test
    public void noNetworkDialogRetriesOrCloses() throws Exception {
        AppHost.grantStorage();
        // Offline, the page shows NetErr plus " !"; positive retries and, still offline, shows a
        // new dialog instance; negative finishes the page.
        takeNetworkAway();
        Activity a = host.launch();
        AlertDialog d = AppHost.dialog();
        assertEquals(GlobalConfInfo.NetErr + " !", message(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        host.step();
        AlertDialog again = AppHost.dialog();
        assertTrue(again != null && again != d);
        click(again, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void versionRequestSetsConfig() throws Exception {
        // long enough that the Base64 of oinfo breaks its line
        Settings.System.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef0123456789abcdef");
        AppHost.grantStorage();
        host.launch();
        assertTrue(host.runUntil(this::gameOpened, 10000));
        // The backend keeps oinfo decoded, so the line-broken Base64 must still yield the full
        // device id and app version.
        assertTrue(host.backend.lastOinfo.contains("\"vi\":\"1.0.0\",\"di\":\"0123456789abcdef0123456789abcdef\""));
        assertTrue(host.backend.lastOinfo.contains("\"clang\":\""));
        // Traced from the version answer: Update 1, version "1.0.1" becomes "101", which names the
        // zip "game101.zip", and cdnURL points at the backend's port.
        assertEquals(1, GlobalConfInfo.Update);
        assertEquals("1.0.1", GlobalConfInfo.BaseH5Version);
        assertEquals("101", GlobalConfInfo.BaseH5VersionStr);
        assertEquals("game101.zip", GlobalConfInfo.H5DownLoadName);
        assertEquals("http://127.0.0.1:" + host.backend.port() + "/cdn/", GlobalConfInfo.cdnURL);
    }

    @Test
    public void failedVersionRequestShowsNetErr() throws Exception {
        // With the backend down before launch, the version request fails and plain NetErr is
        // shown, without " !".
        host.backend.stop();
        AppHost.grantStorage();
        host.launch();
        assertEquals(GlobalConfInfo.NetErr, message(awaitDialog(5000)));
    }

    @Test
    public void noUpdateUsesLocalPackage() throws Exception {
        // update 0 makes the page skip downloading: the gamezs package is copied to game/, and the
        // engine starts with no preloadPath.
        host.backend.update = 0;
        write(new File(GlobalConfInfo.preloadPath + "gamezs/index.html"), "local");
        AppHost.grantStorage();
        host.launch();
        assertTrue(host.runUntil(this::gameOpened, 10000));
        assertTrue(GlobalConfInfo.USELocalResourcePlay);
        assertTrue(new File(GlobalConfInfo.preloadPath + "game/index.html").isFile());
        host.runUntil(() -> EgretNativeAndroid.latest().isRunning(), 1000);
        assertEquals(null, EgretNativeAndroid.latest().config.preloadPath);
        assertTrue(EgretNativeAndroid.latest().isRunning());
    }

    @Test
    public void fullDownloadUnzipsAndOpensGame() throws Exception {
        AppHost.grantStorage();
        Activity splash = host.launch();
        assertTrue(host.runUntil(this::gameOpened, 10000));
        ProgressBar bar = splash.findViewById(R.id.Bar_Percentage);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar ends at 100 after a full download, and the zip is deleted once unpacked.
        assertEquals(100, bar.getProgress());
        for (String f : new String[]{"index.html", "version.json", "des.json", "js/main_a1.js", "resource/logo.a1.txt"}) {
            assertTrue(f, local(f).isFile());
        }
        assertEquals(GlobalConfInfo.preloadPath, host.current().getIntent().getStringExtra("preloadPath"));
        assertFalse(new File(GlobalConfInfo.preloadDownLoadZIPPath + "/game101.zip").exists());
    }

    @Test
    public void upToDateOpensGameWithoutDownload() throws Exception {
        // The local version 1.0.1 equals the backend's, so nothing is fetched and index.html keeps
        // its text.
        write(local("version.json"), "{\"version\":\"1.0.1\"}");
        write(local("index.html"), "kept");
        AppHost.grantStorage();
        host.launch();
        assertTrue(host.runUntil(this::gameOpened, 10000));
        assertEquals("kept", new String(Files.readAllBytes(local("index.html").toPath()), "UTF-8"));
        // the closed splash page is no longer held by the download singleton
        Object callback = ReflectionHelpers.getField(DloadAboutUtil.getSingleton(), "mLaunchCallback");
        assertEquals(null, callback);
    }

    @Test
    public void unreadableLocalVersionDownloadsAgain() throws Exception {
        // "{}" has no version to compare, so the page has to download again.
        write(local("version.json"), "{}");
        Activity a = host.launch();
        a.onRequestPermissionsResult(1, shadowOf(a).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Waits up to 5 s (250 × 20 ms) for the first version request to reach the backend.
        for (int i = 0; i < 250 && host.backend.lastOinfo == null; i++) Thread.sleep(20);
        // the rerun's version request goes to a proxy that answers nothing for longer than the zip
        // timer, then fails when it closes
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The silent socket accepts but never answers; after 1 s of host time and 7 s of
            // looper time no dialog may show, and the proxy port is restored before the socket
            // closes.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            host.runUntil(() -> false, 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            assertEquals(null, AppHost.dialog());
            System.setProperty("http.proxyPort", String.valueOf(host.backend.port()));
        }
        // The failure dialog shows once the silent socket closes; positive retries and the full
        // download then succeeds.
        click(awaitDialog(5000), AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.runUntil(this::gameOpened, 10000));
        assertTrue(local("js/main_a1.js").isFile());
    }

    @Test
    public void hotUpdateFetchesChangedFilesOnly() throws Exception {
        BackendServer b = host.backend;
        String js = new String(Files.readAllBytes(Paths.get("stubs/backend/game/js/main_a1.js")), "UTF-8");
        // The regex keeps only the inside of the backend's js array, so the local des.json lists
        // the same js entries and main_a1.js counts as unchanged.
        String desJs = b.desJson().replaceAll(".*\"js\":\\[(\\{[^]]*\\})\\].*", "$1");
        write(local("version.json"), "{\"version\":\"1.0.0\"}");
        write(local("js/main_a1.js"), js);
        write(local("resource/logo.a0.txt"), "old logo");
        write(local("resource/junk.z.txt"), "not listed");
        // Local state: version 1.0.0, logo listed as a0 with md5 "0", junk not listed at all; so
        // logo must be fetched as a1 and both old files removed.
        write(local("des.json"), "{\"resource\":[{\"path\":\"resource/\",\"name\":\"logo\",\"name1\":\"a0\","
                + "\"name2\":\"txt\",\"md5Code\":\"0\"}],\"js\":[" + desJs + "],\"json\":[]}");
        AppHost.grantStorage();
        host.launch();
        assertTrue(host.runUntil(this::gameOpened, 10000));
        assertTrue(local("resource/logo.a1.txt").isFile());
        assertTrue(local("index.html").isFile());
        assertFalse(local("resource/logo.a0.txt").exists());
        assertFalse(local("resource/junk.z.txt").exists());
        assertTrue(local("js/main_a1.js").isFile());
        assertTrue(new String(Files.readAllBytes(local("version.json").toPath()), "UTF-8").contains("1.0.1"));
        assertEquals(b.desJson().trim(), new String(Files.readAllBytes(local("des.json").toPath()), "UTF-8").trim());
        // the per-file speed timer ends with the last file, so no network error follows the game
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse((GlobalConfInfo.NetErr + "2s").equals(GlobalConfInfo.ErrMsg));
    }

    @Test
    public void stalledDownloadGivesNetErr() throws Exception {
        // STALL mode gets the longest wait, 15 s, before its NetErr dialog.
        host.backend.zipMode = BackendServer.ZipMode.STALL;
        AppHost.grantStorage();
        host.launch();
        assertEquals(GlobalConfInfo.NetErr, message(awaitDialog(15000)));
    }

    @Test
    public void shortZipGivesSizeError() throws Exception {
        // SHORT mode ends in DownLoadErr with code "2", unlike the join timeout's "1".
        host.backend.zipMode = BackendServer.ZipMode.SHORT;
        AppHost.grantStorage();
        host.launch();
        assertEquals(GlobalConfInfo.DownLoadErr + "2", message(awaitDialog(10000)));
    }

    @Test
    public void badZipErrorDeletesZipAndRetries() throws Exception {
        host.backend.zipMode = BackendServer.ZipMode.BROKEN;
        AppHost.grantStorage();
        host.launch();
        AlertDialog d = awaitDialog(10000);
        assertEquals(GlobalConfInfo.NetErr, message(d));
        assertTrue(new File(GlobalConfInfo.preloadDownLoadZIPPath).exists());
        // without network the retry stops at the network check, so no new download remakes the zip folder
        NetworkInfo network = takeNetworkAway();
        click(d, AlertDialog.BUTTON_POSITIVE);
        // Positive deletes the zip folder before retrying, and the retry shows the no-network text
        // ending in " !".
        assertFalse(new File(GlobalConfInfo.preloadDownLoadZIPPath).exists());
        AlertDialog retry = awaitDialog(1000);
        assertEquals(GlobalConfInfo.NetErr + " !", message(retry));
        giveNetworkBack(network);
        // With the network and a good zip back, the second retry reaches the game.
        host.backend.zipMode = BackendServer.ZipMode.OK;
        click(retry, AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.runUntil(this::gameOpened, 10000));
    }

    @Test
    public void clearCacheDeletesAndRestarts() throws Exception {
        write(local("stale.txt"), "old");
        Activity a = host.launch();
        // button4 opens the same ClearCache confirmation as the game page's floating button;
        // confirming deletes local files and startup runs again to the game.
        a.findViewById(R.id.button4).performClick();
        AlertDialog d = AppHost.dialog();
        assertEquals(GlobalConfInfo.ClearCache, message(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertFalse(local("stale.txt").exists());
        assertTrue(host.runUntil(this::gameOpened, 10000));
    }

    @Test
    public void backTwiceExits() {
        Activity a = host.launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(GlobalConfInfo.QuitGame, ShadowToast.getTextOfLatestToast());
        // Unlike on the game page, the first press is explicitly checked not to finish the page.
        assertFalse(a.isFinishing());
        expectExit(() -> a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(a.isFinishing());
    }
}
