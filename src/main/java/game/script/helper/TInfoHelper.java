/*
 * Toast wrappers: the short and long variants, for text or a string resource id, all pass through
 * the two show methods with Toast.LENGTH_SHORT or LENGTH_LONG.
 */
package game.script.helper;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示类
 * 1、短时间显示Toast
 * 2、长时间显示Toast
 * 3、自定义显示Toast时间
 *
 */

public class TInfoHelper {

    /**
     * Throws so the class is only used through its static methods.
     */
    private TInfoHelper() {
        throw new UnsupportedOperationException("ToastUtils doesn't need to be initialized!");
    }

    public static void showSInfo(Context ctxt, CharSequence text) {
        show(ctxt, text, Toast.LENGTH_SHORT);
    }

    public static void showSInfo(Context ctxt, int resId) {
        show(ctxt, resId, Toast.LENGTH_SHORT);
    }

    public static void showLInfo(Context ctxt, CharSequence text) {
        show(ctxt, text, Toast.LENGTH_LONG);
    }

    public static void showLInfo(Context ctxt, int resId) {
        show(ctxt, resId, Toast.LENGTH_LONG);
    }

    public static void show(Context ctxt, CharSequence text, int duration) {
        // The toast is built with the application context, so it holds no reference to a possibly
        // short-lived Activity.
        Toast.makeText(ctxt.getApplicationContext(), text, duration).show();
    }

    /**
     * resId must name a string resource, or Resources.NotFoundException is thrown.
     */
    public static void show(Context ctxt, int resId, int duration) {
        Toast.makeText(ctxt.getApplicationContext(), resId, duration).show();
    }
}
