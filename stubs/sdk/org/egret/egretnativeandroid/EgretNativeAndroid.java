package org.egret.egretnativeandroid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Egret native engine, which can't be had here. It renders nothing: it checks
 * that the game's entry file is there and reports the engine's state or error to the interfaces
 * that the page registers, as the engine would once the game runs.
 */
public class EgretNativeAndroid {

    /** The interface that the engine reports its state to, as {"state":"running"}. */
    public static final String STATE_INTERFACE = "@onState";
    /** The interface that the engine reports its errors to, as {"error":"..."}. */
    public static final String ERROR_INTERFACE = "@onError";

    public interface ExternalInterface {
        void callback(String message);
    }

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean enableGLBatch;
        public long loadingTimeout;
        public String preloadPath;
    }

    public final Config config = new Config();

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, ExternalInterface> interfaces = new HashMap<>();
    private final List<String> sentToGame = new ArrayList<>();
    private FrameLayout rootLayout;
    private String gameUrl;
    private boolean paused;
    private boolean running;
    private static EgretNativeAndroid sLatest;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        sLatest = this;
    }

    /** The engine that the game page created last: the game's side reaches it through this. */
    public static EgretNativeAndroid latest() {
        return sLatest;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        rootLayout = new FrameLayout(activity);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasEntryFile()) {
                    running = true;
                    report(STATE_INTERFACE, "{\"state\":\"running\"}");
                } else {
                    report(ERROR_INTERFACE, "{\"error\":\"entry file not found: " + gameUrl + "\"}");
                }
            }
        });
        return true;
    }

    /** The entry file under preloadPath ("http://egret/game/index.html" -> "http/egret/game/index.html"), else in the app's assets. */
    private boolean hasEntryFile() {
        URI uri = URI.create(gameUrl);
        if (config.preloadPath != null) {
            return new File(config.preloadPath + uri.getScheme() + "/" + uri.getHost() + uri.getPath()).isFile();
        }
        try (InputStream in = activity.getAssets().open(uri.getPath().substring(1))) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void report(String name, String message) {
        ExternalInterface target = interfaces.get(name);
        if (target != null) {
            target.callback(message);
        }
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, ExternalInterface callback) {
        interfaces.put(name, callback);
    }

    /** A call from the page into the game; kept as "name:message" so the game's side can read it. */
    public void callExternalInterface(String name, String message) {
        sentToGame.add(name + ":" + message);
    }

    public List<String> getSentToGame() {
        return sentToGame;
    }

    /** Plays the game's side: the game calls the page's interface registered under name. */
    public void callFromGame(String name, String message) {
        report(name, message);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isPaused() {
        return paused;
    }
}
