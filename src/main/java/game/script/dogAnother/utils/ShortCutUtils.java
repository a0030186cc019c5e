/*
 * Creates a home-screen shortcut that reopens the calling activity, and picks the mechanism by API
 * level. On 8.0 and later it sends a pin request through ShortcutManager. On 7.1 it publishes a
 * dynamic shortcut. Below that it sends the launcher's install broadcast. isShortCutExist looks up
 * a shortcut by title in the launcher's favorites provider, at the URI that getAuthority builds
 * from the SDK level. The inner CallBackReceiver only logs the broadcast sent back after a pin
 * request.
 */
package game.script.dogAnother.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class ShortCutUtils {

    private static final String TAG = "ShortcutUtils";



    /**
     * 添加快捷方式
     */
    public static void addShortcut(Activity activity, String shortCutName, int iconId){

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The target is the caller's own activity class, so tapping the shortcut relaunches that
        // same activity.
        intent.setClassName(activity, activity.getClass().getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//8.0
            //获取系统的快捷方式的管理者
            ShortcutManager shortcutManager = (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);
            Log.i(TAG, "启动器是否支持固定快捷方式: " + shortcutManager.isRequestPinShortcutSupported());//判断当前系统是否支持添加快捷方式
            // If the launcher cannot pin shortcuts, nothing is added and no other path is tried.
            if (shortcutManager.isRequestPinShortcutSupported()){
                //设置添加快捷方式的意图
                intent.setAction(Intent.ACTION_VIEW);
                //创建了一个添加的快捷方式的信息
                ShortcutInfo info = new ShortcutInfo.Builder(activity,shortCutName)
                        .setIcon(Icon.createWithResource(activity,iconId))//设置添加的快捷方式的图标
                        .setShortLabel(shortCutName)//设置添加的快捷方式的显示的名称（短名称）
                        .setLongLabel(shortCutName)//长名称
                        .setIntent(intent)//是的我们的快捷方式具有跳转的功能
                        .build();
                //创建意图：这个意图用于接收添加的快捷方式的回调
                Intent callbackIntent = new Intent(activity,CallBackReceiver.class);
                // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls share one
                // PendingIntent and replace its extras instead of creating new ones.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(activity,0,callbackIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                //执行固定（添加）快捷方式
                shortcutManager.requestPinShortcut(  info,pendingIntent.getIntentSender());

            }
        }else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1){
            //设置添加快捷方式的意图
            ShortcutManager shortcutManager = (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);
            // A dynamic shortcut shows in the launcher's long-press menu for the app rather than
            // as a pinned home-screen icon.
            intent.setAction(Intent.ACTION_VIEW);

            //动态构建快捷方式
            ShortcutInfo info = new ShortcutInfo.Builder(activity,shortCutName)
                    .setShortLabel(shortCutName)
                    .setLongLabel(shortCutName)
                    .setIcon(Icon.createWithResource(activity,iconId))
                    .setIntent(intent)
                    .build();

            // setDynamicShortcuts replaces every dynamic shortcut the app published before, so
            // after this call only this one shortcut remains.
            shortcutManager.setDynamicShortcuts(Arrays.asList(info));
        }else {
            //普通广播发送的方式创建快捷方式
            //设置添加快捷方式的意图
            Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            //需要添加一些信息：
            //快捷方式的名称
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,shortCutName);
            //不重复添加
            addIntent.putExtra("duplicate",false);
            //快捷方式的图标
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(activity,iconId));
            //点击快捷方式之后做什么体现在意图
            Intent shortIntent = new Intent();
            shortIntent.setClassName(activity, activity.getClass().getName());
            shortIntent.setAction("android.intent.action.MAIN");
            shortIntent.addCategory("android.intent.category.LAUNCHER");
            // NEW_TASK is set because the launcher starts this intent from outside any of the
            // app's own tasks.
            shortIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            shortIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            //设置点击快捷方式的意图
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,shortIntent);

            //发送意图
            activity.sendBroadcast(addIntent);
        }
    }


    public static boolean isShortCutExist(Context context, String title) {
        boolean exist = false;
        // A null context or an empty title returns false without querying anything.
        if (null != context && !TextUtils.isEmpty(title)) {
            String authority = getAuthority();
            ContentResolver cr = context.getContentResolver();
            if (!TextUtils.isEmpty(authority)) {
                try {
                    // Matches the trimmed title exactly against the title column; if the query
                    // fails, the exception is logged and the method returns false.
                    Cursor c = cr.query(Uri.parse(authority), new String[]{"title"}, "title=?", new String[]{title.trim()}, null);
                    if (c != null && c.getCount() > 0) {
                        exist = true;
                    }
                    if (null != c && !c.isClosed()) {
                        c.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "isShortCutExist:" + e.getMessage());
                }

            }
        }
        return exist;
    }


    public static String getAuthority() {
            int sdkInt = Build.VERSION.SDK_INT;
            String launcherPkgName = "";
            if (sdkInt < Build.VERSION_CODES.FROYO) {
                launcherPkgName = "com.android.launcher.settings";
            } else if (sdkInt <= Build.VERSION_CODES.KITKAT) {
                launcherPkgName = "com.android.launcher2.settings";
            } else {
                launcherPkgName = "com.android.launcher3.settings";
            }
            return "content://" + launcherPkgName + "/favorites?notify=true";
    }

    //回调接收器
    class CallBackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs the callback and changes no state.
            Log.i(TAG, "onReceive: 固定快捷方式的回调" + intent.getDataString());
        }
    }
}
