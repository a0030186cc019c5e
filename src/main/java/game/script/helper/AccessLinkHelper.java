/*
 * Reports whether the device has an active network on Wi-Fi, cellular or VPN transport, and
 * returns false for a null context, for no active network or for any other transport. Below
 * Android M it reads the legacy NetworkInfo type of the active network. From M on it reads the
 * NetworkCapabilities of getActiveNetwork().
 */
package game.script.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 网络状态校验工具
 *
 */

public class AccessLinkHelper {

    /**
     * 校验是否连接到网络上
     *
     * @param mCtx   上下文
     * @return true 连接上，false 未连接
     */
    public static boolean checkIsNetCanAccess(Context mCtx) {
        // 处理空值问题
        if (mCtx != null) {
            // The manager is looked up again on every call, and nothing is cached between calls.
            final ConnectivityManager mCM = (ConnectivityManager)
                    mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 版本判断
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // 低版本
                final NetworkInfo info = mCM.getActiveNetworkInfo();
                // 校验实体是否有值
                if (info != null) {
                    // 判断是否WiFi连接
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        // 连接上了
                        return true;
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // 连接上了
                        return true;
                    } else if (info.getType() == ConnectivityManager.TYPE_VPN) {
                        // 连接上了
                        return true;
                    }
                }
            } else {
                // 高版本
                // 获取当前默认激活的网络链接
                final Network acNetwork = mCM.getActiveNetwork();
                // 校验网络链接是否有值
                if (acNetwork != null) {
                    // 根据激活的网络链接获取其对应的功能
                    final NetworkCapabilities ncs = mCM.getNetworkCapabilities(acNetwork);
                    // Capabilities can be null if the network was lost between the two calls,
                    // which falls through to false. Only the transport is tested, not internet
                    // validation, so a Wi-Fi link with no internet access still yields true.
                    if (ncs != null) {
                        // 判断是否WiFi连接
                        if (ncs.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            // 连接上了
                            return true;
                        } else if (ncs.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            // 连接上了
                            return true;
                        } else if (ncs.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            // 连接上了
                            return true;
                        }
                    }
                }
            }
        }
        // 校验可知，手机未连接到网络上
        return false;
    }
}
