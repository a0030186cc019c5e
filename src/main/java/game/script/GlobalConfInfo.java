/*
 * Process-wide static settings for the game. They include fixed endpoints and the package name,
 * version and download fields that pullBackendVerInfo fills in, UI message strings, and storage
 * paths under the app's external files directory. Helpers turn a URL into a local directory form,
 * read the installed version name and format byte counts.
 */
package game.script;

import android.content.Context;
import android.content.pm.PackageManager;

import com.facebook.FacebookSdk;

import java.text.DecimalFormat;

//读取配置信息
public class GlobalConfInfo {
    public static final String PackageName = "com.xs.eggguess.hw";
    public static final String demo = "0";
    public static final String release = "3";
    /**
     * Version endpoint; getBackendVerJson appends the pstr and oinfo query parameters.
     */
    public static final String versionURL = "http://api.vendor.example/romareq/";

    public static final String ErrorURL = "http://api.vendor.example/romareq/error/";

    /* 发布版会用到的配置信息 */
    public static String BaseAPKVersion = "";//X.Y.Z  主渠道包版本号
    public static String BaseH5Version = "";//X.Y.Z
    public static String BaseH5VersionStr = "";//去除点号后的版本号
    public static String H5DownLoadPath = "";
    public static String H5DownLoadName = "";//下载文件名
    public static String Devplatform = "Android";//平台
    public static String ErrMsg = "Android err";
    //选中线路地址 选中
    public static String cdnURL = "";

    /**
     * Sent unchanged as the pstr query parameter.
     */
    public static final String param_str = "WSl+nrrYr4cMKbyogQP2sgQVF/ClNrNzY3ZCPBcWIZRrmwEp3a8ZWXMiLM0hXXg3";
    /**
     * "0" until assigned elsewhere; sent as "di" in the version request.
     */
    public static String androidID = String.valueOf(0);     //设备ID

    public static final String LocalgameUrl = "http://egret/game/index.html";
    public static final String LocalDesUrl = "http/egret/game/des.json";

    /**
     * Set to true when the backend reports Update 0. AbsWebPage then skips the preloadPath Intent
     * extra.
     */
    public static Boolean USELocalResourcePlay = false; //是否使用本地资源启动

    /**
     * Filled from data2, only when data1 is 1.
     */
    public static int H5HotBol = 1;

    //1有新版本需要更新，0没有更新
    public static int Update = 0;

    //国际化
    public static String DownLoadErr = "Some resource files are missing, please update again";
    public static String NetErr = "The network connection failed, please reconnect when the network is normal";
    public static String TIPS = "Tips";
    public static String NoAppTryAgain = "The application is not installed. Please reinstall";
    public static String Confirm = "Ok";
    public static String Cancel = "cancel";
    public static String CopyFail = "Copy failed";
    public static String CopySuccess = "Copy successfully";
    public static String QuitGame = "Click again to exit the game";
    public static String ClearCache = "OK to clear the cache";
    public static String NoPermission = "Unable to proceed without relevant authorization, please restart the application permissions";

    //*文件存储路径**/
    public static final String preloadPath = FacebookSdk.getApplicationContext()
            .getExternalFilesDir(null) + "/" + PackageName + "/inside/";/*存储游戏文件的外部目录*/
    /**
     * Like preloadPath, this is fixed when the class is initialized, so FacebookSdk must already
     * have an application context when this class is first used. It has no trailing separator.
     */
    public static final String preloadDownLoadZIPPath = preloadPath + "DownLoadZIP";

    private static String TAG = "★★CONFIG★★";

    /**
     * 获取文件所在目录
     *
     * @param url url
     * @return String 如：http/egret/game/
     */
    public static String getFileDirFromUrl(String url) {
        // With LocalgameUrl, cutting after the last '/' drops index.html, and replacing the first
        // "://" gives the http/egret/game/ form shown above. Any remaining ':', such as a port in
        // host:8080, becomes "#0A".
        return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/")
                .replace(":", "#0A");
    }

    /**
     * 获取版本信息
     *
     * @param context 上下文
     * @return String 当前版本号
     */
    public static String getVerInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            // If the package is not found, "" is returned.
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 将文件字节数转转换成 合理的代表文件大小的符号
     */
    public static String getFileSizeInfo(long size) {
        // Negative sizes are clamped to 0, giving "0B".
        if (size < 0) size = 0;
        float fileSize;
        DecimalFormat df = new DecimalFormat(".00");
        String fileSizeString;
        // Thresholds are strict: exactly 1024 bytes gives "1024B", while 1536 gives 1536/1024 =
        // 1.5, formatted as "1.50KB".
        if ((fileSize = size) > 1073741824) {
            fileSizeString = df.format(fileSize / 1073741824) + "GB";
        } else if (fileSize > 1048576) {
            fileSizeString = df.format(fileSize / 1048576) + "MB";
        } else if (fileSize > 1024) {
            fileSizeString = df.format(fileSize / 1024) + "KB";
        } else {
            fileSizeString = size + "B";
        }

        return fileSizeString;
    }
}
