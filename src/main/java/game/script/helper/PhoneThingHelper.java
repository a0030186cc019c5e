package game.script.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.provider.Settings;

/**
 * 手机相关 小工具
 *
 */

public class PhoneThingHelper {
    /**
     * 获取手机的唯一识别码
     *
     * @param mContext 上下文
     * @return 唯一识别码
     */
    public static String takeAndId(Context mContext){
        // Reads the ID through the application context's content resolver. The result is returned
        // as-is and may be null.
        return Settings.System.getString(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 将字符串 内容 拷贝道 手机 剪切板上
     *
     * @param mContext 上下文内容
     * @param labelInfo 标签名
     * @param cpTextInfo 拷贝的文本内容
     */
    public static void cpTextInfoToCpboard(Context mContext, String labelInfo, String cpTextInfo) {
        // Replaces whatever the clipboard held before.
        final ClipboardManager mCpInfoManager = (ClipboardManager) mContext.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData mCpClip = ClipData.newPlainText(labelInfo, cpTextInfo);
        mCpInfoManager.setPrimaryClip(mCpClip);
    }

    /**
     * 获取手机剪切板上的内容
     *
     * @param mContext 上下文
     * @return 剪切板上的文本内容
     */
    public static String getTextInfoFromCpboard(Context mContext) {
        // Returns "" for an empty clipboard. It also returns "" when the first item has no text,
        // since the toString() failure is caught.
        try {
            final ClipboardManager mCpInfoManager = (ClipboardManager) mContext.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mCpClipItem = mCpInfoManager.getPrimaryClip();
            // 有无剪切板的条目
            if (null == mCpClipItem) return "";
            // 返回第一项对应的文本
            return mCpClipItem.getItemAt(0).getText().toString();
        }catch (Exception e) {
            return "";
        }
    }

}
