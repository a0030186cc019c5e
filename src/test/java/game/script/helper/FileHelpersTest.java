/*
 * Exercises the game's file helpers under Robolectric on a real folder tree under
 * GlobalConfInfo.preloadPath, which setUp wipes before each test so no test sees another's files.
 * Static builders write UTF-8 files, pack zips from name/text pairs and assemble des.json
 * documents. The tests then check extraction, pruning against des.json, version lookup, copying,
 * size formatting and image saving by inspecting the files left on disk.
 */
package game.script.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.FacebookSdk;

import game.script.FuncInterfaceWrapper;
import game.script.GlobalConfInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DocOperationHelper, FuncInterfaceWrapper, GlobalConfInfo and PicOperationHelper. */
@RunWith(RobolectricTestRunner.class)
public class FileHelpersTest {

    /**
     * Local game folder; configHelpers shows that getFileDirFromUrl maps LocalgameUrl to this same
     * http/egret/game/ path.
     */
    File game;

    @Before
    public void setUp() {
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        // Wipes the preload tree; readsVersionAndDesFiles relies on starting with no version.json
        // or des.json.
        DocOperationHelper.rmFullDocs(new File(GlobalConfInfo.preloadPath));
        game = new File(GlobalConfInfo.preloadPath + "http/egret/game/");
    }

    /**
     * Creates missing parent folders, overwrites the file as UTF-8 and returns it for later
     * existence checks.
     */
    static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /**
     * Arguments alternate entry name and entry text, so an odd count fails on the missing text; a
     * name ending in a slash with empty text, such as js/, adds a folder entry.
     */
    static File zip(File f, String... namesAndTexts) throws Exception {
        f.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            }
        }
        return f;
    }

    /**
     * The pruning test shows that a resource entry names name.name1.name2 (logo, a1, png gives
     * logo.a1.png) and a js entry names name_name1.name2 (main, b2, js gives main_b2.js).
     */
    static JSONObject entry(String path, String name, String name1, String name2) throws Exception {
        return new JSONObject().put("path", path).put("name", name).put("name1", name1).put("name2", name2);
    }

    static JSONObject des(JSONObject res, JSONObject js) throws Exception {
        return new JSONObject().put("resource", new org.json.JSONArray().put(res)).put("js", new org.json.JSONArray().put(js));
    }

    @Test
    public void unzipExtractsAndDeletesTheZip() throws Exception {
        File z = zip(new File(GlobalConfInfo.preloadDownLoadZIPPath, "g.zip"), "js/", "", "js/main_a.js", "x", "index.html", "i");
        // After extraction into the slash-terminated target, the zip itself must be gone.
        DocOperationHelper.antiZipOperation(z, game.getPath() + "/");
        assertEquals("x", new String(Files.readAllBytes(new File(game, "js/main_a.js").toPath()), "UTF-8"));
        assertTrue(new File(game, "index.html").isFile());
        assertFalse(z.exists());
    }

    @Test
    public void unzipRefusesEntriesOutsideTheTarget() throws Exception {
        // The only entry climbs one level out of the target, so extracting it as-is would create
        // evil.txt beside the game folder.
        File z = zip(new File(GlobalConfInfo.preloadDownLoadZIPPath, "bad.zip"), "../evil.txt", "e");
        try {
            DocOperationHelper.antiZipOperation(z, game.getPath() + "/");
            fail();
        } catch (Exception e) {
            assertEquals(GlobalConfInfo.NetErr, e.getMessage());
        }
        // Nothing may land outside the target, and the rejected zip is kept.
        assertFalse(new File(game.getParentFile(), "evil.txt").exists());
        assertTrue(z.exists());
    }

    @Test
    public void rmFullDocsAndDelFileByName() throws Exception {
        File a = write(new File(game, "a/b/c.txt"), "c");
        File d = write(new File(game, "d.txt"), "d");
        DocOperationHelper.delFileByName(d.getPath());
        // An empty path, like the null folder below, must not throw.
        DocOperationHelper.delFileByName("");
        assertFalse(d.exists());
        DocOperationHelper.rmFullDocs(new File(game, "a"));
        // The grandparent of c.txt is folder a, so the whole subtree must be gone.
        assertFalse(a.getParentFile().getParentFile().exists());
        DocOperationHelper.rmFullDocs(null);
    }

    @Test
    public void getDocThingJoinsPathsAndMakesParents() {
        // Joins preloadPath, the folder and the name, and creates the folder but not the file.
        File f = DocOperationHelper.getDocThing("a.js", "http/x/");
        assertEquals(GlobalConfInfo.preloadPath + "http/x/a.js", f.getPath());
        assertTrue(f.getParentFile().isDirectory());
    }

    @Test
    public void readsVersionAndDesFiles() throws Exception {
        assertEquals("", DocOperationHelper.getClientVerInfo());
        assertFalse(DocOperationHelper.judgeAndCheckHasDesDotJsonFile());
        write(new File(game, "version.json"), "{\"version\":\"1.2.3\"}");
        write(new File(game, "des.json"), "{}");
        // The no-argument form returns the text of version.json, or empty text when it is missing;
        // the one-argument form pulls 1.2.3 from the version field and gives empty text for bad
        // JSON or a missing field.
        assertEquals("1.2.3", DocOperationHelper.getClientVerInfo(DocOperationHelper.getClientVerInfo()));
        assertEquals("", DocOperationHelper.getClientVerInfo("{bad"));
        assertEquals("", DocOperationHelper.getClientVerInfo("{}"));
        assertTrue(DocOperationHelper.judgeAndCheckHasDesDotJsonFile());
        assertEquals("{}", DocOperationHelper.getClientDesJsonFileContent(new File(game, "des.json").getPath()));
        assertEquals("", DocOperationHelper.getClientDesJsonFileContent(new File(game, "none.json").getPath()));
    }

    @Test
    public void desPruningKeepsListedFilesAndDeletesTheRest() throws Exception {
        // no resource or js folder yet
        write(new File(game, "des.json"), des(entry("resource/", "a", "b", "png"), entry("js/", "m", "k", "js")).toString());
        // The listed folders don't exist yet, and parsing must still succeed.
        assertNotNull(DocOperationHelper.sFile2Path());

        File logo = write(new File(game, "resource/ui/logo.a1.png"), "l");
        File defaults = write(new File(game, "resource/default.res.json"), "r");
        File stale = write(new File(game, "resource/old.a0.png"), "o");
        File main = write(new File(game, "js/main_b2.js"), "m");
        File staleJs = write(new File(game, "js/lib/x_c3.js"), "x");
        write(new File(game, "des.json"), des(entry("resource/ui/", "logo", "a1", "png"), entry("js/", "main", "b2", "js")).toString());
        // Pruning deletes unlisted resource and js files, even one in a js subfolder, while the
        // unlisted default.res.json survives.
        JSONObject d = DocOperationHelper.sFile2Path();
        assertNotNull(d);
        assertTrue(logo.exists() && defaults.exists() && main.exists());
        assertFalse(stale.exists());
        assertFalse(staleJs.exists());
        assertTrue(DocOperationHelper.checkJsonDesHasFile(d));

        assertTrue(main.delete());
        // The check holds only while every listed file exists; an object with no lists fails too.
        assertFalse(DocOperationHelper.checkJsonDesHasFile(d));
        assertFalse(DocOperationHelper.checkJsonDesHasFile(new JSONObject()));

        // a listed file in a folder whose name ends like the game folder's
        File nested = write(new File(game, "resource/minigame/m.a1.png"), "n");
        // main_b2.js is restored so that only the nested entry decides the check.
        write(main, "m");
        write(new File(game, "des.json"), des(entry("resource/minigame/", "m", "a1", "png"), entry("js/", "main", "b2", "js")).toString());
        assertTrue(DocOperationHelper.checkJsonDesHasFile(DocOperationHelper.sFile2Path()));
        // minigame/ ends in game/, like the game folder's path; its listed file must be neither
        // pruned nor missed.
        assertTrue(nested.exists());

        write(new File(game, "des.json"), "not json");
        // An unparsable des.json yields null.
        assertNull(DocOperationHelper.sFile2Path());
    }

    @Test
    public void delByJsonDataRebuildsNames() throws Exception {
        File res = write(new File(game, "resource/a.b.png"), "r");
        File js = write(new File(game, "js/m_k.js"), "j");
        File kept = write(new File(game, "js/n_k.js"), "n");
        // The middle entry has only a path and must be skipped without error.
        DocOperationHelper.delByJsonData(new ArrayList<>(Arrays.asList(entry("resource/", "a", "b", "png"),
                new JSONObject().put("path", "js/"), entry("js/", "m", "k", "js"))));
        assertFalse(res.exists());
        assertFalse(js.exists());
        // n_k.js shares only the k part, so no entry rebuilds its name.
        assertTrue(kept.exists());
    }

    @Test
    public void copyFolderAndErrorRecords() throws Exception {
        write(new File(GlobalConfInfo.preloadPath + "src/a.txt"), "a");
        write(new File(GlobalConfInfo.preloadPath + "src/sub/b.txt"), "b");
        assertTrue(FuncInterfaceWrapper.copyFolder(GlobalConfInfo.preloadPath + "src", GlobalConfInfo.preloadPath + "dst"));
        assertEquals("b", new String(Files.readAllBytes(new File(GlobalConfInfo.preloadPath + "dst/sub/b.txt").toPath()), "UTF-8"));
        // A missing source folder gives false, not an exception.
        assertFalse(FuncInterfaceWrapper.copyFolder(GlobalConfInfo.preloadPath + "none", GlobalConfInfo.preloadPath + "dst2"));

        // Each report leaves its message in the shared ErrMsg field.
        FuncInterfaceWrapper.reqSendSplashStartException("splash failed", "1.0.0");
        assertEquals("splash failed", GlobalConfInfo.ErrMsg);
        FuncInterfaceWrapper.reqSendWebPageComponentException("page failed");
        assertEquals("page failed", GlobalConfInfo.ErrMsg);
    }

    @Test
    public void configHelpers() {
        assertEquals("http/egret/game/", GlobalConfInfo.getFileDirFromUrl(GlobalConfInfo.LocalgameUrl));
        // The scheme separator becomes one slash, the file name is dropped and the colon before
        // the port is replaced.
        assertEquals("http/host#0A8080/a/", GlobalConfInfo.getFileDirFromUrl("http://host:8080/a/b.js"));
        assertEquals("1.0.0", GlobalConfInfo.getVerInfo(RuntimeEnvironment.getApplication()));
        // A negative size reads 0B and 1024 stays in bytes; 1536/1024 gives 1.50KB, and 1048577,
        // one byte over 1024², rounds to 1.00MB.
        assertEquals("0B", GlobalConfInfo.getFileSizeInfo(-5));
        assertEquals("1024B", GlobalConfInfo.getFileSizeInfo(1024));
        assertEquals("1.50KB", GlobalConfInfo.getFileSizeInfo(1536));
        assertEquals("1.00MB", GlobalConfInfo.getFileSizeInfo(1048577));
        assertEquals("2.00GB", GlobalConfInfo.getFileSizeInfo(2L * 1073741824));
    }

    @Test
    public void picturesEncodeDecodeAndSave() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        String b64 = PicOperationHelper.bitmap2Base64(bmp);
        assertNull(PicOperationHelper.bitmap2Base64(null));
        // Both a data URL and bare Base64 decode back to 40 by 30.
        Bitmap back = PicOperationHelper.dCode("data:image/png;base64," + b64);
        assertEquals(40, back.getWidth());
        assertEquals(30, PicOperationHelper.dCode(b64).getHeight());

        // This short base64 value is refused with false.
        assertFalse(PicOperationHelper.saveImage2Local(new JSONObject().put("base64", "short").put("id", 1).toString()));
        game.mkdirs();
        String data = new JSONObject().put("base64", b64).put("id", 12).toString();
        // Ensures the real encoding is far longer than the refused input before expecting success.
        assertTrue(b64.length() >= 300);
        assertTrue(PicOperationHelper.saveImage2Local(data));
        // The image is saved in the game folder as static_actimg/Activity plus the id.
        assertTrue(new File(game, "static_actimg/Activity12.jpg").length() > 0);

        File pictures = new File(android.os.Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        // Counting first makes the check below demand exactly one new picture, even though the
        // gallery insert fails afterwards.
        int before = pictures.list().length;
        try {
            PicOperationHelper.saveFileToLocalPath(RuntimeEnvironment.getApplication(), bmp);
        } catch (NullPointerException hostDecoder) {
            // Robolectric's ImageDecoder reads no files, so MediaStore.insertImage fails after the save.
        }
        assertEquals(before + 1, pictures.list().length);
    }
}
