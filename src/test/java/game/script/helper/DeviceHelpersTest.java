/*
 * Robolectric unit tests that call the helper classes directly on the test application rather than
 * through the game pages. They cover typed storage in LocalXmlSavingHelper and SpUtils, package
 * checks and starts, clipboard and device id, and main-thread posting. They also cover the
 * countdown timer, the network check, shortcut creation at three API levels and VoiceUtils. setUp
 * initializes the Facebook SDK on the application before each test.
 */
package game.script.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import com.facebook.FacebookSdk;

import game.script.StartActivity;
import game.script.dogAnother.utils.ShortCutUtils;
import game.script.dogAnother.utils.SpUtils;
import game.script.helper.utils.VoiceUtils;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings, packages, the phone, toasts and timers, shortcuts, sound. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FacebookSdk.sdkInitialize(app);
    }

    @Test
    public void localXmlSavingKeepsEachType() {
        // Clearing first lets the size check count exactly these six keys.
        LocalXmlSavingHelper.clear(app);
        LocalXmlSavingHelper.addPutThing(app, "s", "text");
        LocalXmlSavingHelper.addPutThing(app, "i", 7);
        LocalXmlSavingHelper.addPutThing(app, "f", 1.5f);
        LocalXmlSavingHelper.addPutThing(app, "l", 9L);
        LocalXmlSavingHelper.addPutThing(app, "b", true);
        // A value of another type is stored as its string form, so the StringBuilder comes back as
        // "other".
        LocalXmlSavingHelper.addPutThing(app, "o", new StringBuilder("other"));
        assertEquals("text", LocalXmlSavingHelper.getThing(app, "s", ""));
        assertEquals(7, LocalXmlSavingHelper.getThing(app, "i", 0));
        assertEquals(1.5f, LocalXmlSavingHelper.getThing(app, "f", 0f));
        assertEquals(9L, LocalXmlSavingHelper.getThing(app, "l", 0L));
        assertEquals(true, LocalXmlSavingHelper.getThing(app, "b", false));
        assertEquals("other", LocalXmlSavingHelper.getThing(app, "o", ""));
        assertEquals("none", LocalXmlSavingHelper.getThing(app, "missing", "none"));
        // A default of a type the helper does not handle yields null, even for an existing key.
        assertNull(LocalXmlSavingHelper.getThing(app, "s", new Object()));
        assertEquals(6, LocalXmlSavingHelper.getAll(app).size());

        LocalXmlSavingHelper.remove(app, "s");
        assertFalse(LocalXmlSavingHelper.contains(app, "s"));
        assertTrue(LocalXmlSavingHelper.contains(app, "i"));
        // The four-argument form writes to a named file, so clear on the default file leaves
        // other_file's key in place.
        LocalXmlSavingHelper.addPutThing(app, "other_file", "k", "v");
        LocalXmlSavingHelper.clear(app);
        assertTrue(LocalXmlSavingHelper.getAll(app).isEmpty());
        assertTrue(LocalXmlSavingHelper.contains(app, "other_file", "k"));
    }

    @Test
    public void packagesAndStarts() {
        // isPkgCanUse answers with the strings "true" and "false", not a boolean.
        assertEquals("true", PkgHelper.isPkgCanUse(app, app.getPackageName()));
        assertEquals("false", PkgHelper.isPkgCanUse(app, "no.such.app"));
        assertTrue(PkgHelper.judgeAndCheckPkgExist(app, app.getPackageName()));
        assertNotNull(PkgHelper.getApkInfo(app, app.getPackageName()));
        assertNull(PkgHelper.getApkInfo(app, "no.such.app"));
        assertEquals(app.getPackageName(), PkgHelper.getApkInfothing(app, app.getPackageName()).packageName);

        // An uninstalled package gives a toast and starts nothing.
        PkgHelper.startApplication(app, "no.such.app");
        assertEquals("请先安装App", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // This app's own package resolves to StartActivity, started in a new task because the
        // context is not an activity.
        PkgHelper.startApplication(app, app.getPackageName());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        PkgHelper.startBroApp(app, "http://example.test/page");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.test/page", view.getDataString());
    }

    @Test
    public void phoneIdAndClipboard() {
        // An empty clipboard reads as "", not null.
        assertEquals("", PhoneThingHelper.getTextInfoFromCpboard(app));
        PhoneThingHelper.cpTextInfoToCpboard(app, "label", "20000=>code");
        assertEquals("20000=>code", PhoneThingHelper.getTextInfoFromCpboard(app));
        assertEquals("label", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getDescription().getLabel());
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "abc123");
        // takeAndId returns the device's ANDROID_ID setting.
        assertEquals("abc123", PhoneThingHelper.takeAndId(app));
    }

    @Test
    public void toastsHandlerTimerNetworkAndDialogFix() throws Exception {
        TInfoHelper.showLInfo(app, "long");
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        TInfoHelper.showSInfo(app, android.R.string.ok);
        assertEquals(app.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());

        AtomicInteger runs = new AtomicInteger();
        // On the main thread runOnUiThread runs at once (count 1); from a worker it only posts, so
        // the count stays 1 until the looper idles and then becomes 2.
        CoreHandler.runOnUiThread(runs::incrementAndGet);
        assertEquals(1, runs.get());
        Thread worker = new Thread(() -> CoreHandler.runOnUiThread(runs::incrementAndGet));
        worker.start();
        worker.join();
        assertEquals(1, runs.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, runs.get());

        AtomicInteger finished = new AtomicInteger();
        // A 3000 ms total with 1000 ms ticks: nothing has finished at 2.9 s, and onFinished has
        // run once by 3.1 s.
        new UntickCDTimer(3000, 1000) {
            @Override
            public void onFinished() {
                finished.incrementAndGet();
            }
        }.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, finished.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, finished.get());

        assertTrue(AccessLinkHelper.checkIsNetCanAccess(app));
        // A null context counts as no network, and so does a missing active network.
        assertFalse(AccessLinkHelper.checkIsNetCanAccess(null));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AccessLinkHelper.checkIsNetCanAccess(app));

        // Called with no dialog shown; the test only requires that it does not throw.
        RIIRHelper.goAwayPDialog();
    }

    @Test
    public void shortcutsOnEachApiPath() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ShortcutManager sm = (ShortcutManager) a.getSystemService(Context.SHORTCUT_SERVICE);
        // At the test's own SDK level the shortcut ends up pinned through ShortcutManager.
        ShortCutUtils.addShortcut(a, "Egg", android.R.drawable.star_on);
        assertEquals("Egg", sm.getPinnedShortcuts().get(0).getShortLabel().toString());

        int sdk = Build.VERSION.SDK_INT;
        try {
            // Forcing SDK_INT to N_MR1 (25) switches to a dynamic shortcut whose id is the label.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
            ShortCutUtils.addShortcut(a, "Dyn", android.R.drawable.star_on);
            assertEquals("Dyn", sm.getDynamicShortcuts().get(0).getId());

            // At KITKAT the INSTALL_SHORTCUT broadcast is used, with duplicate false and an intent
            // back to the calling activity in a new task.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
            ShortCutUtils.addShortcut(a, "Old", android.R.drawable.star_on);
            Intent broadcast = null;
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) broadcast = i;
            }
            assertEquals("Old", broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            assertFalse(broadcast.getBooleanExtra("duplicate", true));
            Intent opens = broadcast.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(a.getClass().getName(), opens.getComponent().getClassName());
            assertTrue((opens.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // getAuthority follows SDK_INT: launcher2 at KITKAT, launcher3 once the real level is
            // restored.
            assertEquals("content://com.android.launcher2.settings/favorites?notify=true", ShortCutUtils.getAuthority());
        } finally {
            // Restored in finally so that a failed assert does not leave the fake level in place
            // for later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("content://com.android.launcher3.settings/favorites?notify=true", ShortCutUtils.getAuthority());
        // Even "Egg", pinned above, is not reported as existing, and an empty name is false too.
        assertFalse(ShortCutUtils.isShortCutExist(app, "Egg"));
        assertFalse(ShortCutUtils.isShortCutExist(app, ""));
    }

    @Test
    public void spUtilsSavesGetsAndRemoves() {
        // getInstace takes no context, so a later getInstace call reads the same stored data.
        SpUtils sp = SpUtils.getInstace();
        sp.save(SpUtils.OUTER_ID, "o1");
        sp.save(SpUtils.IS_AGREE, true);
        sp.save(SpUtils.LOCK_NUM, 3);
        sp.save(SpUtils.INSTALL_TIME, 99L);
        sp.save(SpUtils.BANNER, 1.5);
        assertEquals("o1", SpUtils.getInstace().getString(SpUtils.OUTER_ID));
        assertTrue(sp.getBoolean(SpUtils.IS_AGREE));
        assertEquals(3, sp.getInt(SpUtils.LOCK_NUM));
        assertEquals(99L, sp.getLong(SpUtils.INSTALL_TIME));
        // A double is saved, but getString on that key returns "", the empty default.
        assertEquals("", sp.getString(SpUtils.BANNER));
        sp.remove(SpUtils.OUTER_ID);
        // After remove, getString falls back to "".
        assertEquals("", sp.getString(SpUtils.OUTER_ID));
    }

    @Test
    public void voiceFixLoadsTheSoundLibrary() throws Exception {
        File voice = File.createTempFile("voice", ".mp3");
        // An existing mp3 and a missing path are both passed in; the test only requires that
        // neither throws and that the temp file can be deleted afterwards.
        VoiceUtils.fix(voice.getPath(), VoiceUtils.MODE_DASHU);
        VoiceUtils.fix(voice.getPath() + ".missing", VoiceUtils.MODE_NORMAL);
        assertTrue(voice.delete());
    }
}
