package host;

import android.app.Activity;

import game.script.WebvPage;

import java.nio.file.Paths;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the host launches the app on the backend replacement serving the sample game and
 * prints what each screen shows as it changes, until the game page runs or a dialog waits.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(Paths.get(System.getProperty("game", "stubs/backend/game")));
        AppHost.grantStorage();
        host.launch();
        String shown = "";
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            String now = host.screen();
            Activity a = host.current();
            if (a instanceof WebvPage) {
                now += "\n  sent to the engine: " + EgretNativeAndroid.latest().getSentToGame();
            }
            if (!now.equals(shown)) {
                System.out.println("== " + now);
                shown = now;
            }
            if (AppHost.dialog() != null || (a instanceof WebvPage && EgretNativeAndroid.latest().isRunning())) {
                break;
            }
            host.step();
        }
        host.backend.stop();
    }
}
