/*
 * Static helpers that ask the Android PackageManager whether a package is installed, fetch its
 * PackageInfo, launch its launcher activity, or open a URL with ACTION_VIEW. getApkInfothing,
 * isPkgCanUse and startApplication share one lazily cached PackageManager, while getApkInfo
 * fetches its own each call. startApplication goes through judgeAndCheckPkgExist, which calls
 * getApkInfothing, and reports failures as short toasts through TInfoHelper.
 */
package game.script.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用工具类
 * 支持软件和游戏安装状态查询、启动、打开链接等
 */

public class PkgHelper {
    private static final String TAG = "Utile";
    /**
     * Filled from whichever context first reaches a method that checks it for null; later calls
     * reuse it whatever context they pass.
     */
    private static PackageManager mPkgMgr = null;

    /**
     * Throws so the class can only be used through its static methods.
     */
    private PkgHelper() {
        // 工具类，禁止实例化
        throw new IllegalStateException("AppUtils doesn't need to be initialized!");
    }

    /**
     * 获取apk包的信息：版本号，名称，图标等
     *
     * @param context 上下文
     * @param path    包名
     * @return PackageInfo，未找到时为null
     */
    public static PackageInfo getApkInfothing(Context context, String path) {

        if (mPkgMgr == null) {
            mPkgMgr = context.getPackageManager();
        }
        PackageInfo info = null;
        try {
            // An unknown package throws NameNotFoundException, which is printed and leaves info
            // null, so null is the "not installed" signal that judgeAndCheckPkgExist relies on.
            info = mPkgMgr.getPackageInfo(path, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 判断指定包是否已安装
     *
     * @param context     上下文对象
     * @param packageName 包名
     * @return "true"已安装，否则"false"
     */
    public static String isPkgCanUse(Context context, String packageName) {
        // 1、获取packManager
        if (mPkgMgr == null) {
            mPkgMgr = context.getPackageManager();
        }

        // 2、安装的包的信息
        List<PackageInfo> pin = mPkgMgr.getInstalledPackages(0);

        // 3、判断是否存在
        for (int j = 0; pin != null && j < pin.size(); j++) {
            // Exact, case-sensitive match. A null packageName matches nothing, because
            // equals(null) is false, so the result is "false". Callers get the strings "true" or
            // "false", not booleans.
            if (pin.get(j).packageName.equals(packageName)) {
                return ("true");
            }
        }
        return ("false");
    }

    /**
     * 开启指定的app实现代码
     *
     * @param ctxt    上下文对象
     * @param pkgName 包名
     */
    public static void startApplication(Context ctxt, String pkgName) {
        // Checking first gives a missing package a different message from an installed package
        // that has no launcher entry.
        if (!judgeAndCheckPkgExist(ctxt, pkgName)) {
            TInfoHelper.showSInfo(ctxt, "请先安装App");
            return;
        }

        if (mPkgMgr == null) {
            mPkgMgr = ctxt.getPackageManager();
        }
        Intent mainIntent = mPkgMgr.getLaunchIntentForPackage(pkgName);
        // getLaunchIntentForPackage returns null when the package declares no launcher activity.
        if (mainIntent == null) {
            TInfoHelper.showSInfo(ctxt, "App启动失败");
            return;
        }
        // Needed because ctxt may be a non-Activity context, and starting an activity from one
        // without this flag throws.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctxt.startActivity(mainIntent);
    }

    /**
     * 判断应用是否安装
     *
     * @param ctxt    上下文对象
     * @param pkgName 包名， 如 com.android.alarmclock
     * @return true已安装
     */
    public static boolean judgeAndCheckPkgExist(Context ctxt, String pkgName) {
        return getApkInfothing(ctxt, pkgName) != null;
    }

    /**
     * 过滤获取指定包信息
     *
     * @param context     上下文
     * @param packageName 包名
     * @return PackageInfo
     */
    public static PackageInfo getApkInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        PackageManager pm = context.getPackageManager();

        //1、获取所有已经安装过的应用程序,用来判断该包名的应用程序是否存在
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);

        //创建一集合对象，用来保存所有已经安装应用程序包名
        List<String> packageNames = new ArrayList<>();

        // Lists every installed package name, then looks up the full info only if the requested
        // name is among them; otherwise the result stays null.
        if (packageInfos != null) {
            //循环遍历，把获取到的所有安装的app，依次存到创建好的list集合中
            for (int i = 0; i < packageInfos.size(); i++) {
                String pkgStr = packageInfos.get(i).packageName;
                packageNames.add(pkgStr);
            }
        }
        //判断app 的包名是否存在该包名数组中
        if (packageNames.contains(packageName)) {
            try {
                packageInfo = pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    /**
     * 加载指定url
     */
    public static void startBroApp(Context mContext, String url) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        intent.setAction(Intent.ACTION_VIEW);
        // Same new-task reason as startApplication. If no installed app can handle the URI,
        // startActivity throws ActivityNotFoundException, and it reaches the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


}
