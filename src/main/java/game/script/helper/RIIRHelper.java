/*
 * On Android 9 and later, uses reflection to set the current ActivityThread's
 * mHiddenApiWarningShown flag to true, so the system treats its hidden-API warning dialog as
 * already shown. It also loads PackageParser$Package and makes its String constructor accessible.
 * Each reflective step sits in its own try block, so a failure in the first does not skip the
 * second, and exceptions are printed and swallowed.
 */
package game.script.helper;

import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RIIRHelper {

    // 适配安卓9.0 反射方法，关闭隐藏API警告弹窗
    public static void goAwayPDialog() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Runs only on Android 9 (API 28) and later.
        if (sdkInt > Build.VERSION_CODES.O_MR1) {
            try {
                Class cls = Class.forName("android.content.pm.PackageParser$Package");
                Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
                declaredConstructor.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Class cls = Class.forName("android.app.ActivityThread");
                Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                // currentActivityThread is static, so invoking it with a null receiver returns
                // this process's ActivityThread instance, which is the object whose field is set
                // below.
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
