/*
 * Manages the game's local copy under GlobalConfInfo.preloadPath, whose files sit below
 * "http/egret/game/": it maps request URLs to local files, unpacks zip packages, reads
 * version.json, and reconciles disk contents with a descriptor JSON at GlobalConfInfo.LocalDesUrl.
 * The descriptor holds "resource" and "js" arrays of entries with path, name, name1 and name2.
 * sFile2Path deletes files the descriptor does not list, checkJsonDesHasFile confirms every listed
 * file is present, and delByJsonData deletes given entries. Paths are built by plain string
 * concatenation, so preloadPath must end with a separator.
 */
package game.script.helper;

import android.text.TextUtils;
import android.util.Log;

import game.script.GlobalConfInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adroid版本下的文件操作工具类
 *
 */

public class DocOperationHelper {


    /**
     * 获取请求到的资源文件对应的 本地文件
     *
     * @param mUrlPath   当前资源文件的 url 地址
     * @param parentPath 当前资源文件的（相对）父路径
     * @return 根据url拼接的本地文件
     */
    public static File getDocThing(String mUrlPath, String parentPath) {
        // Without a preload root there is nowhere to store files, so callers get null. No
        // separators are inserted: preloadPath "/d/", parentPath "http/" and mUrlPath "a/b.js"
        // give "/d/http/a/b.js".
        if (GlobalConfInfo.preloadPath == null) return null;
        // 根据当前可下载路径 拼接 路径
        String mLastPath = GlobalConfInfo.preloadPath + parentPath + mUrlPath;
        // 创建file 文件对象
        File mContentFile = new File(mLastPath);
        // 创建父目录；目录为新建时，删除已存在的同名文件
        if(mContentFile.getParentFile().mkdirs()){
            // mkdirs returns true only when it created the directories, so a file already present
            // in an existing directory is kept and returned unchanged.
            if (mContentFile.exists()) mContentFile.delete();
        }
        // 返回 拼接结果
        return mContentFile;
    }

    /**
     * 删除一个文件或一个目录
     *
     * @param mDeletionDoc 将要删除的
     */
    public static void rmFullDocs(File mDeletionDoc) {
        // 判空
        if (null == mDeletionDoc) return;
        // 校验是否真实存在
        if (!mDeletionDoc.exists()) return;
        // 校验是否是一个文件
        if (mDeletionDoc.isFile()) {
            // 直接删除
            boolean isSuccessD = mDeletionDoc.delete();
            // The first delete counts as one try and up to 10 more follow, so there are at most 11
            // attempts, after which the failure is silently ignored.
            int mDelPointer = 0;
            while (!isSuccessD) {
                // 删除失败，最多重试10次
                if (mDelPointer < 10) {
                    // Calling System.gc() between attempts may let finalizers close unreachable
                    // streams that still hold the file.
                    mDelPointer++;
                    // 提醒垃圾回收
                    System.gc();
                    // 二次删除
                    isSuccessD = mDeletionDoc.delete();
                } else {
                    break;
                }
            }
        }
        // 被删除的内容， 为一个夹（目录）， 则递归删除子项，然后再删除自身
        File[] mDeletionDocChilds = mDeletionDoc.listFiles();
        // For a plain file listFiles returns null and this is skipped; for a directory the
        // children go first, because File.delete fails on a non-empty directory.
        if (null != mDeletionDocChilds) {
            for (int i = 0; i < mDeletionDocChilds.length; i++) {
                // 递归删除子项目
                rmFullDocs(mDeletionDocChilds[i]);
            }
        }
        // 最后删除 自身
        mDeletionDoc.delete();
    }


    /**
     * 解压文件
     *
     * @param zipFile     需要解压的路径
     * @param descDir     解压到目标路径
     * @throws Exception
     */
    public static void antiZipOperation(File zipFile, String descDir) throws Exception {
        try (FileInputStream fis = new FileInputStream(zipFile.getAbsolutePath());
             ZipInputStream zIs = new ZipInputStream(new BufferedInputStream(fis))) {
            // Canonical paths resolve "..", "." and symlinks, so an entry cannot be written
            // outside descDir.
            final String basePath = new File(descDir).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/d/gameX" from passing the prefix
            // test for base "/d/game".
            final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            ZipEntry zE;
            while ((zE = zIs.getNextEntry()) != null) {
                try {
                    byte[] buf = new byte[4096];
                    String fileName = zE.getName();
                    // descDir is joined without a separator, so it must end with one, e.g.
                    // "/d/game/" + "js/a.js".
                    File descFile = new File(descDir + fileName);//创建文件
                    final String descPath = descFile.getCanonicalPath();
                    // Example: with base "/d/game", entry "../x" resolves to "/d/x", which matches
                    // neither the base nor "/d/game/", so the whole extraction is aborted; entries
                    // already written stay on disk.
                    if (!descPath.equals(basePath) && !descPath.startsWith(basePrefix)) {
                        throw new Exception(GlobalConfInfo.DownLoadErr);
                    }
                    // Zip directory entries end in "/" and carry no data, so only the folder is
                    // created.
                    if (fileName.endsWith("/")) {//文件夹
                        descFile.mkdirs();
                        continue;
                    }
                    // A file entry may arrive before its directory entry, or without one, so the
                    // parent is created here.
                    File folderD = new File(descFile.getParent());
                    if (!folderD.exists()) {//文件夹不存在时就创建文件路径
                        folderD.mkdirs();
                    }
                    try (FileOutputStream out = new FileOutputStream(descFile);
                         BufferedOutputStream bos = new BufferedOutputStream(out, 4096)) {
                        int realLength = 0;
                        // read returns -1 at the end of the current entry, not of the archive;
                        // getNextEntry then moves on to the next one.
                        while ((realLength = zIs.read(buf, 0, 4096)) != -1) {
                            bos.write(buf, 0, realLength);
                        }
                    }
                }catch(Exception e){
                    throw new Exception(GlobalConfInfo.DownLoadErr);
                }
            }
        }catch(Exception e){
            // Every failure is caught here, including the DownLoadErr thrown inside the loop, so
            // callers always receive an exception with the NetErr message and no cause attached.
            throw new Exception(GlobalConfInfo.NetErr);
        }
        // This line is reached only when every entry was written; on failure the archive is kept.
        zipFile.delete();
    }


    /**
     * 获取客户端资源版本号信息
     *
     * @return json string for format
     */
    public static String getClientVerInfo() {
        // version.json sits directly under the game folder, and the whole file is returned as text
        // for getClientVerInfo(String) to parse.
        final String path = GlobalConfInfo.preloadPath + "http/egret/game/version.json";

        // 文件对象
        File file = new File(path);

        try (final Reader reader = new InputStreamReader(new FileInputStream(file), "utf-8")) {
            final StringBuffer sb = new StringBuffer();
            for (int i; (i = reader.read()) != -1; ) {
                sb.append((char) i);
            }
            return sb.toString();
        } catch (IOException e) {
            // A missing or unreadable file yields "", which getClientVerInfo(String) also maps to
            // "", so callers see an empty version.
            return "";
        }
    }

    /**
     * #获取客户端资源版本号信息
     *
     * @param jsonStr json string for format
     * @return version
     */
    public static String getClientVerInfo(String jsonStr) {
        try {
            if (TextUtils.equals(jsonStr, "")) return "";
            // 解析json
            final JSONObject message = new JSONObject(jsonStr);
            // A missing "version" key throws JSONException, which also ends as "".
            return message.getString("version");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 判断和校验是否存在描述 文件
     *
     * @return true 校验完成，文件校验成功, false 文件校验失败
     */
    public static boolean judgeAndCheckHasDesDotJsonFile() {
        // Only existence is tested, so an empty or malformed descriptor still counts as present.
        final String path = GlobalConfInfo.preloadPath + GlobalConfInfo.LocalDesUrl;
        // 文件对象
        File file = new File(path);
        // 校验是否存在
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除多余资源文件
     *
     * @return null for json object
     */
    public static JSONObject sFile2Path() {

        final String desJsonPath = GlobalConfInfo.preloadPath + GlobalConfInfo.LocalDesUrl;

        // An absent or unreadable descriptor reads as "", which skips pruning and returns null.
        final String jsonStr = getClientDesJsonFileContent(desJsonPath);

        // 判空
        if (!TextUtils.equals(jsonStr,"")) {
            // 解析json
            JSONObject message = null;
            try {
                message = new JSONObject(jsonStr);
            } catch (JSONException e) {
                // Invalid JSON returns null before anything is deleted.
                return null;
            }

            //删除资源目录中多余文件

            final String checkPath = GlobalConfInfo.preloadPath + "http/egret/game/resource";
            // 获取 checkPath 下的子文件
            rmDocsNotInDes(new File(checkPath), message);

            //删除js目录下多余文件

            final String jsPath = GlobalConfInfo.preloadPath + "http/egret/game/js";
            // 获取 checkPath 下的子文件
            rmDocsNotInDes(new File(jsPath), message);
            // The parsed descriptor is handed back so the caller need not read the file again.
            return message;
        }
        return null;
    }

    /**
     * 读取描述文件的内容
     *
     * @param desJsonPath 文件路径
     * @return 文件内容，读取失败返回空串
     */
    public static String getClientDesJsonFileContent(String desJsonPath) {
        try {
            File file = new File(desJsonPath);
            try (final Reader reader = new InputStreamReader(new FileInputStream(file), "utf-8")) {
                final StringBuffer sb = new StringBuffer();
                for (int i; (i = reader.read()) != -1; ) {
                    sb.append((char) i);
                }
                return sb.toString();
            }
        } catch (IOException e) {
            return "";
        }
    }


    /**
     * A missing checkPathFile directory has nothing to prune. Files not listed in the descriptor
     * are deleted at any depth.
     */
    private static void rmDocsNotInDes(File checkPathFile, JSONObject message) {
        // listFiles returns null for a missing path or a non-directory, which ends the walk.
        final File[] files = checkPathFile.listFiles();
        if (files == null) return;
        // Only files are deleted; directories stay even when pruning empties them.
        for (File docItem : files) {
            // 判断是否是目录
            if (docItem.isDirectory()) {
                // 目录内 再 迭代
                rmDocsNotInDes(docItem, message);
            } else {
                if (docItem.isFile()) {
                    // 如果是一个文件, 判断是否存在
                    if (!checkFileHasJsonDes(docItem.getPath(), message)) {
                        //描述中不存在则删除该文件
                        docItem.delete();
                    }
                }
            }
        }
    }

    /**
     * 查找des.json 中是否存在当前文件
     *
     * @param mNodePath pointer of item
     * @param jObject   des.json json object
     */
    private static boolean checkFileHasJsonDes(String mNodePath, JSONObject jObject) {
        // mNodePath must lie in the game folder. The match uses the path inside it, e.g.
        // "…/http/egret/game/resource/ui/b.x.png" gives "resource/ui/b.x.png".
        final String checkItemPathStr = mNodePath.split("http/egret/game/", 2)[1];
        // The array is picked by whether "resource" occurs anywhere in the full path, preloadPath
        // included; otherwise the "js" array is used.
        int indexOf = mNodePath.indexOf("resource");
        try {
            JSONArray jsonArray;
            if (indexOf != -1) {
                jsonArray = jObject.getJSONArray("resource");
            } else {
                jsonArray = jObject.getJSONArray("js");
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                final String path = jsonArray.getJSONObject(i).getString("path");
                final String name = jsonArray.getJSONObject(i).getString("name");
                final String name1 = jsonArray.getJSONObject(i).getString("name1");
                final String name2 = jsonArray.getJSONObject(i).getString("name2");
                // Resource entries join with dots and js entries with an underscore: path
                // "resource/a/", name "bg", name1 "1", name2 "jpg" gives "resource/a/bg.1.jpg",
                // while path "js/", name "lib", name1 "v2", name2 "js" gives "js/lib_v2.js".
                final String desItemPath = indexOf != -1 ? path + name + "." + name1 + "." + name2 : path + name + "_" + name1 + "." + name2;
                //如果存在资源返回true
                if (checkItemPathStr.equals(desItemPath) || checkItemPathStr.indexOf("default.res") != -1) {
                    // Any path containing "default.res" is kept, but only once the loop runs, so
                    // with an empty array such files are deleted too.
                    return true;
                }
            }
        } catch (JSONException e) {
            // A missing array or key ends the scan with false, so the caller deletes the file;
            // without a "js" array every js file goes.
            e.printStackTrace();
        }
        return false;
    }

    private static ArrayList<String> filename;

    /**
     * 获取指定路径下所有子文件并放入linkedlist中
     */
    private static void getfilename(File fileItem) {
        // 广度遍历linkkedlist
        final LinkedList<File> linkedList = new LinkedList<>();
        // 判断fileIteam文件是否存在
        if (fileItem.exists()) {
            //获取当前fileIteam目录下所有的子文件
            final File[] files = fileItem.listFiles();
            Log.e("==============", "checkFile:1111111111111111 " + files);
            // listFiles returns null when fileItem is not a readable directory.
            if (files == null) {
                Log.e("==============", "checkFile:1111111111111111 ");
                return;
            } else {
                for (int i = 0; i < files.length; i++) {
                    Log.e("********************", "getfilename: " + files[i].getName());
                }
            }

            //将所有文件加入linkedList
            linkedList.addAll(Arrays.asList(fileItem.listFiles()));
            Log.e("+++++++++++++++++++++++++++", "getfilename: " + filename);
        } else {
            Log.e("==============", "checkFile:2222222222222222222 ");
        }
    }

    /**
     * 检查文件目录下是否存在targetItem这个文件
     */
    private static boolean checkFile(File fileItem, JSONObject targetItem) {
        // 广度遍历linkkedlist
        final LinkedList<File> linkedList = new LinkedList<>();
        // 需要寻找的目标文件名
        String targetName = "";
        // If an entry lacks a key, targetName stays "" and no file's relative path can equal it,
        // so the result is false.
        try {
            //需要寻找的目标文件所在路径
            final String pathItem = targetItem.getString("path");
            // Here the dot or underscore form is chosen from the entry's path field, not from the
            // file's location on disk.
            int indexOf = pathItem.indexOf("resource");
            final String name = targetItem.getString("name");
            final String name1 = targetItem.getString("name1");
            final String name2 = targetItem.getString("name2");

            //根据需要寻找的目标文件所在路径pathItem，获取需要寻找的目标文件名
            targetName = indexOf != -1 ? pathItem + name + "." + name1 + "." + name2 : pathItem + name + "_" + name1 + "." + name2;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Searches breadth-first through every level under fileItem and compares paths relative to
        // the game folder "http/egret/game/".
        if (fileItem.exists()) {//如果文件存在
            //获取当前fileItem目录下所有的子文件
            final File[] files = fileItem.listFiles();
            if (files == null) {
                return false;
            } else {//如果子文件不为空
                //获取根目录下所有的文件或文件目录
                for (File docItem : files) {
                    //保证被查文件是文件而不是文件目录
                    if (docItem.isDirectory()) {
                        // Subdirectories are queued for the breadth-first pass below, while files
                        // at this level are compared right away.
                        linkedList.add(docItem);
                    } else {
                        //比较当前文件名字和目标文件的名字是否相同
                        if (docItem.getPath().split("http/egret/game/", 2)[1].equals(targetName)) {
                            return true;
                        }
                    }
                }
                //将所有文件加入linkedList，是广度优先遍历的一种实现方式
                linkedList.addAll(Arrays.asList(fileItem.listFiles()));
                //遍历linkedList
                while (!linkedList.isEmpty()) {
                    //移除一个绑定文件
                    final File[] firstNode = linkedList.removeFirst().listFiles();
                    // The addAll above queued every top-level child again: files return null here
                    // and are skipped, and each top-level directory is listed a second time.
                    if (firstNode == null) continue;
                    for (File docItem : firstNode) {
                        //如果文件是一个文件目录（夹）
                        if (docItem.isDirectory()) {
                            //文件目录（夹）该类文件夹要被遍历
                            linkedList.add(docItem);
                        } else {
                            //当前文件名和当前需要寻找的文件名相同，则存在
                            if (docItem.getPath().split("http/egret/game/", 2)[1].equals(targetName)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        //没有找到则不存在
        return false;
    }

    /**
     * Returns true only when every "resource" entry is found under resource/ and then every "js"
     * entry under js/. It stops at the first missing file, and empty arrays pass. Each entry runs
     * a full directory search, so time grows with the number of entries times the number of files.
     */
    public static boolean checkJsonDesHasFile(JSONObject message) {
        final String testResPath = GlobalConfInfo.preloadPath + "http/egret/game/resource/";
        final File testRes = new File(testResPath);
        final String testJsPath = GlobalConfInfo.preloadPath + "http/egret/game/js/";
        final File testJs = new File(testJsPath);
        JSONObject itemRes = null;
        JSONArray checkRes;
        JSONArray checkJs;
        try {
            checkRes = message.getJSONArray("resource");
            for (int i = 0; i < checkRes.length(); i++) {
                itemRes = checkRes.getJSONObject(i);
                Log.e("//////////////", "judgeAndCheckVer: 111111111111111111" + testRes);
                Log.e("//////////////", "judgeAndCheckVer: 222222222222222222" + itemRes);

                if (!checkFile(testRes, itemRes)) {
                    return false;
                }

            }
            // The js array is read only after every resource entry has been found.
            checkJs = message.getJSONArray("js");
            for (int i = 0; i < checkJs.length(); i++) {
                itemRes = checkJs.getJSONObject(i);
                if (!checkFile(testJs, itemRes)) {
                    return false;
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing array or a malformed entry is logged and counts as not present.
            return false;
        }
    }


    /**
     * Each entry maps to an absolute file, e.g. path "js/", name "main", name1 "abc", name2 "js"
     * gives preloadPath + "http/egret/game/js/main_abc.js".
     */
    public static void delByJsonData(ArrayList<JSONObject> result) {
        for (int i = 0; i < result.size(); i++) {
            final JSONObject itemRes = result.get(i);
            try {
                final String path = itemRes.getString("path");
                final String name = itemRes.getString("name");
                final String name1 = itemRes.getString("name1");
                final String name2 = itemRes.getString("name2");
                final int indexOf = path.indexOf("resource");
                final String endStr = indexOf != -1 ? name + "." + name1 + "." + name2 : name + "_" + name1 + "." + name2;
                final String allPath = GlobalConfInfo.preloadPath + "http/egret/game/" + path + endStr;

                delFileByName(allPath);
            } catch (JSONException e) {
                // A malformed entry is logged and skipped, and later entries are still processed.
                e.printStackTrace();
            }

        }
    }

    /**
     * 根据指定路径删除 文件
     *
     * @param deleteName 文件路径
     */
    public static void delFileByName(String deleteName) {
        // 校验是否是空串
        if (!TextUtils.equals(deleteName, "")) {
            // A null name passes the empty check; new File(null) then throws NullPointerException,
            // which the catch below logs.
            File file = null;
            try {
                // 获取对应的 file对象
                file = new File(deleteName);
                // 校验是否存在
                if (file.exists()) {
                    // 删除
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
