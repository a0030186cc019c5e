/*
 * Robolectric tests of the game page, which each reach it the way the app does: a local
 * version.json at 1.0.1 lets the splash page open WebvPage without downloading. openGamePage
 * writes that state, grants storage and launches. It waits up to 10 s for the game page, takes the
 * newest engine and runs one more host step. The tests then drive the game's calls into the
 * engine, touch events on the floating button and dialog buttons. They also move through the
 * lifecycle and check what reaches the game, the screen and the local files.
 */
package game.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.facebook.Profile;
import com.facebook.login.LoginManager;

import game.script.customseeingcomponent.CustomRlytLayout;

import java.io.File;
import java.time.Duration;

import host.AppHost;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The game page's jobs: the page, opened by the splash with an up-to-date local game. */
@RunWith(RobolectricTestRunner.class)
public class GamePageJobsTest extends JobsBase {

    EgretNativeAndroid engine;

    /**
     * Passing false leaves index.html out, so the engine gets a game folder without its entry
     * file.
     */
    Activity openGamePage(boolean withEntryFile) throws Exception {
        write(local("version.json"), "{\"version\":\"1.0.1\"}");
        if (withEntryFile) write(local("index.html"), "game");
        AppHost.grantStorage();
        host.launch();
        assertTrue(host.runUntil(this::gameOpened, 10000));
        // Read after the game page has opened, so this is the engine created last; the extra step
        // lets posted work run.
        engine = EgretNativeAndroid.latest();
        host.step();
        return host.current();
    }

    static CustomRlytLayout backButton(Activity a) {
        // The button is added to the window manager, not to the activity's view tree, so it is
        // looked up there; null means it is gone.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            if (v instanceof CustomRlytLayout) return (CustomRlytLayout) v;
        }
        return null;
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void engineRunsFullscreenOnDownloadedGame() throws Exception {
        Activity a = openGamePage(true);
        // preloadPath equal to the app's path shows that the downloaded copy is loaded; in
        // StartupJobsTest's local-package case it is null instead.
        assertEquals(GlobalConfInfo.preloadPath, engine.config.preloadPath);
        assertTrue(engine.isRunning());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertTrue(engine.getRootFrameLayout().getParent() != null);
    }

    @Test
    public void gameNotRunningErrsThenBackToSplash() throws Exception {
        openGamePage(false);
        assertFalse(engine.isRunning());
        assertTrue(GlobalConfInfo.ErrMsg.contains("entry file not found"));
        // Advancing 10 s lets the join timeout fire, because no running state cancelled it; the
        // resulting dialog ends in "1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AlertDialog d = AppHost.dialog();
        assertEquals(GlobalConfInfo.DownLoadErr + "1", message(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        // Confirming deletes version.json, so the next splash run no longer finds an up-to-date
        // local game.
        assertFalse(local("version.json").exists());
        host.step();
        assertTrue(host.current() instanceof StartActivity);
    }

    @Test
    public void floatingButtonDragsAndConfirmsClear() throws Exception {
        Activity a = openGamePage(true);
        CustomRlytLayout button = backButton(a);
        assertEquals(View.VISIBLE, button.getVisibility());

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // A move this far counts as a drag: after release the button sits at x 0 and no dialog
        // opens.
        touch(button, MotionEvent.ACTION_MOVE, 200, 300);
        touch(button, MotionEvent.ACTION_UP, 200, 300);
        assertEquals(0, ((WindowManager.LayoutParams) button.getLayoutParams()).x);
        assertEquals(null, AppHost.dialog());

        // Down and up at the same point is a click, which opens the ClearCache confirmation.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        AlertDialog d = AppHost.dialog();
        assertEquals(GlobalConfInfo.ClearCache, message(d));
        click(d, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        // Positive finishes the page, deletes the local game and returns to the splash page.
        click(AppHost.dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertFalse(local("index.html").exists());
        host.step();
        assertTrue(host.current() instanceof StartActivity);
    }

    @Test
    public void notchRequestAnswered() throws Exception {
        openGamePage(true);
        // The fake engine records each message sent to the game as "name:value"; this device
        // answers false.
        engine.callFromGame(WebvPage.JS_GET_NOTCH, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.getSentToGame().contains("notch:false"));
    }

    @Test
    public void facebookSignInSendsUserInfoOrFailure() throws Exception {
        openGamePage(true);
        // The name contains quotes, so the user info must be sent as properly escaped JSON to
        // parse back.
        LoginManager.setAccount("1001", "Tester \"T\"", "https://pictures.test/1001.png");
        engine.callFromGame(WebvPage.JS_FB_LOGIN, "");
        shadowOf(Looper.getMainLooper()).idle();
        String sent = engine.getSentToGame().get(engine.getSentToGame().size() - 1);
        assertTrue(sent.startsWith("fbUserInfo:"));
        JSONObject info = new JSONObject(sent.substring("fbUserInfo:".length()));
        assertEquals("1001", info.getString("sig_sitemid"));
        assertEquals("Tester \"T\"", info.getString("name"));
        assertEquals("https://pictures.test/1001.png", info.getString("micon"));

        // Without an account the login ends as cancelled.
        LoginManager.setAccount(null, null, null);
        engine.callFromGame(WebvPage.JS_FB_LOGIN, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.getSentToGame().contains("fbUserInfo:cancel"));

        // signed in, but the me-request finds no one: the failure still reaches the game
        LoginManager.setAccount("1002", "Other", "");
        engine.callFromGame(WebvPage.JS_FB_LOGIN, "");
        // Only the first queued task runs before the profile is cleared, so the user lookup fails;
        // its empty failure text still arrives as bare "fbUserInfo:".
        shadowOf(Looper.getMainLooper()).runOneTask();
        Profile.setCurrentProfile(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fbUserInfo:", engine.getSentToGame().get(engine.getSentToGame().size() - 1));
    }

    @Test
    public void backTwiceExits() throws Exception {
        Activity a = openGamePage(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only toasts QuitGame; the second calls System.exit, which expectExit
        // turns into a caught SecurityException.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(GlobalConfInfo.QuitGame, ShadowToast.getTextOfLatestToast());
        expectExit(() -> a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(a.isFinishing());
    }

    @Test
    public void enginePausesResumesAndButtonGoesAway() throws Exception {
        Activity a = openGamePage(true);
        host.controller().pause();
        assertTrue(engine.isPaused());
        host.controller().resume();
        assertFalse(engine.isPaused());
        // Destroying the page must also remove the floating button from the window manager.
        host.controller().pause().stop().destroy();
        assertEquals(null, backButton(a));
    }
}
