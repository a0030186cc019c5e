/*
 * Static helpers used by the game pages. They fetch the Facebook user's id, name and picture as a
 * JSON string, request and parse backend version info, copy folders recursively, download des.json
 * from the CDN and record error text. Version flow: getBackendVerJson returns Base64 text,
 * pullBackendVerInfo decodes it and fills GlobalConfInfo, and reqGetBackendDes later builds its
 * URL from the cdnURL and BaseH5VersionStr set there.
 */
package game.script;

import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import game.script.callbacks.FbookInterface;
import game.script.dogAnother.DloadAboutUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/*跨平台交互--辅助功能*/
public class FuncInterfaceWrapper {

    private static final String TAG = "ApiHelper";

    /*获取FB用户信息*/
    public static void getFbUserInfo(LoginResult result, final FbookInterface.GetUserInfoCallback listener) {
        // The user id is read from the token before the async request, so the callback can use it.
        final String sig_sitemid = result.getAccessToken().getUserId();
        GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, GraphResponse response) {
                        // A null graph object ends in onFailed with an empty message; any
                        // exception below does the same.
                        if (object == null) {
                            listener.onFailed("");
                            return;
                        }
                        try {
                            Log.d(TAG, response.toString());
                            String name = response.getJSONObject().getString("name");
                            String mico = "";
                            // With no current profile, the picture URL stays "", and micon ends up
                            // empty.
                            if (Profile.getCurrentProfile() != null) {
                                mico = Profile.getCurrentProfile().getProfilePictureUri(200, 200).toString();
                            }
                            // Splitting on "?" keeps only the part before any query string; for
                            // example, "a/pic?x=1" becomes "a/pic".
                            Log.d(TAG, "MICON: " + mico.split("\\?")[0]);
                            // The JSON is built by hand: name is escaped with JSONObject.quote,
                            // while the id and micon are inserted as they are.
                            String userInfo = "{ \"sig_sitemid\":\"" + sig_sitemid + "\"," +
                                    "\"name\":" + JSONObject.quote(name) + "," + "\"micon\":\"" + mico.split("\\?")[0] + "\" }";
                            listener.onSuccess(userInfo);
                        } catch (Exception e) {
                            listener.onFailed("");
                            e.printStackTrace();
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * 解析版本信息
     *
     * @param responseInfo
     * @return
     */
    public static boolean pullBackendVerInfo(String responseInfo) {
        try {
            Log.d(TAG, "pullBackendVerInfo: " + responseInfo);
            // The response is Base64-decoded before parsing; text that does not parse as JSON
            // raises JSONException, and the method returns false.
            responseInfo = DeAndAntiProtectUtil.decrypt(responseInfo);
            JSONObject json = new JSONObject(responseInfo);
            Log.d(TAG, "getServerVersionInfo: " + responseInfo);
            // 处理json字符串
            if (json.getJSONObject("data").getInt("data1") == 1) {
                GlobalConfInfo.BaseH5Version = json.getJSONObject("data").getString("data3");
                GlobalConfInfo.H5DownLoadPath = json.getJSONObject("data").getString("data4");
                GlobalConfInfo.H5DownLoadName = json.getJSONObject("data").getString("data5");
                GlobalConfInfo.cdnURL = json.getJSONObject("data").getString("data6");
                GlobalConfInfo.H5HotBol = json.getJSONObject("data").getInt("data2");
            }
            GlobalConfInfo.Update = json.getJSONObject("data").getInt("data1");
            // For example, "1.2.3" becomes "123", which reqGetBackendDes uses in its path.
            GlobalConfInfo.BaseH5VersionStr = GlobalConfInfo.BaseH5Version.replaceAll("\\.", "");
            // Update 1 starts the zip version check and returns false. Update 0 copies the bundled
            // "gamezs" folder into "game" and returns true, with the copy result only logged. Any
            // other value returns false.
            if (GlobalConfInfo.Update == 1) {
                DloadAboutUtil.getSingleton().toZipCheckVer();
                return false;
            } else {
                if (GlobalConfInfo.Update == 0) {
                    //使用本地包
                    boolean copySuc = copyFolder(GlobalConfInfo.preloadPath + "gamezs",
                            GlobalConfInfo.preloadPath + "game");
                    Log.d(TAG, "pullBackendVerInfo: " + copySuc);
                    GlobalConfInfo.USELocalResourcePlay = true;
                    return true;//使用目录拉起游戏
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /*复制文件夹及其子文件、文件夹*/
    public static boolean copyFolder(String oldPath, String newPath) {
        try {
            //判断此目录是否存在，不存在则创建
            File newFile = new File(newPath);
            // mkdirs also creates missing parents; if it fails, the copy stops with false.
            if (!newFile.exists()) {
                if (!newFile.mkdirs()) {
                    Log.e("--Method--", "copyFolder: cannot create directory.");
                    return false;
                }
            }
            //子目录下的文件列表
            File oldFile = new File(oldPath);
            // list() gives null when oldPath is not a readable directory; the loop then throws,
            // and the catch below returns false.
            String[] file = oldFile.list();
            File temp;
            for (String aFile : file) {
                //文件是以File.separator结尾时，返回原路径+文件名
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + aFile);
                } else {
                    temp = new File(oldPath + File.separator + aFile);
                }
                if (temp.isDirectory()) {
                    // Subdirectories are copied depth-first, and the first failure stops the whole
                    // copy.
                    if (!copyFolder(oldPath + "/" + aFile, newPath + "/" + aFile)) {
                        return false;
                    }
                } else {
                    //IO流拷贝
                    if (!temp.exists()) {
                        Log.e("--Method--", "copyFolder:  oldFile not exist.");
                        return false;
                    } else if (!temp.isFile()) {
                        Log.e("--Method--", "copyFolder:  oldFile not file.");
                        return false;
                    } else if (!temp.canRead()) {
                        Log.e("--Method--", "copyFolder:  oldFile cannot read.");
                        return false;
                    }
                    // Both streams close on exit. FileOutputStream without append truncates, so an
                    // existing target file is overwritten.
                    try (FileInputStream fis = new FileInputStream(temp);
                         FileOutputStream fos = new FileOutputStream(newPath + "/" + temp.getName())) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = fis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Files copied before the failure are left in place.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /*获取后台版本文件*/
    public static String getBackendVerJson(String localApkVersion) throws Exception {
        //建立连接
        String json_str = "{\"vi\":\"" + localApkVersion + "\",\"di\":\"" + GlobalConfInfo.androidID + "\",\"clang\":\"" + Locale.getDefault().getLanguage() + "\"}";
        // The payload carries the app version, androidID and the default locale language. It is
        // Base64-encoded and then URL-encoded, because Base64 output can contain '+', '/', '=' and
        // newlines.
        Log.d(TAG, "getBackendVerJson: " + json_str);
        URL url = new URL(GlobalConfInfo.versionURL + "?pstr=" + GlobalConfInfo.param_str + "&oinfo=" + URLEncoder.encode(DeAndAntiProtectUtil.encrypt(json_str), "UTF-8"));
        Log.d(TAG, "getBackendVerJson: " + url);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        //设置连接属性
        urlConn.setReadTimeout(10000);//设置读取超时为10s
        // Connect and read each time out after 10 s; a timeout throws to the caller.
        urlConn.setConnectTimeout(10000);
        urlConn.setDoOutput(false);
        urlConn.setRequestMethod("GET");
        //获取数据
/*获取json数据*/
        urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Lines are rejoined with "\n", so the result ends in a newline. The connection is
        // released in finally even when reading throws.
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "utf-8"));
            Log.d(TAG, "getBackendVerJson: " + url);
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                data.append(line + "\n");
            }
            return data.toString();
        } finally {
            urlConn.disconnect();
        }
    }

    /*记录设备启动异常 或 无包名等异常信息*/
    public static void reqSendSplashStartException(String Err_info_msg, String param_id) throws Exception {
        // Only stores the message in GlobalConfInfo.ErrMsg; no request is sent.
        GlobalConfInfo.ErrMsg = Err_info_msg;
    }

    /*记录WebPage组件异常 或 初始化异常信息*/
    public static void reqSendWebPageComponentException(String Err_info_msg) throws Exception {
        GlobalConfInfo.ErrMsg = Err_info_msg;
    }

    /*获取后台 des.json 内容*/
    public static String reqGetBackendDes() throws Exception {
        // For example, BaseH5VersionStr "123" gives cdnURL followed by "game123/des.json", so
        // cdnURL must end with "/".
        String fileDir = "game" + GlobalConfInfo.BaseH5VersionStr + "/";
        fileDir += "des.json";
        String backendDesUrl = GlobalConfInfo.cdnURL + fileDir;
        URL url = new URL(backendDesUrl);

        Log.d(TAG, "reqGetBackendDes: " + backendDesUrl);

        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

        //设置连接属性
        urlConn.setReadTimeout(10000);//设置读取超时为10s
        urlConn.setConnectTimeout(10000);
        urlConn.setRequestMethod("GET");

        try {
            // An error HTTP status makes getInputStream throw, which propagates to the caller.
            InputStream is = urlConn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                data.append(line + "\n");
            }
            return data.toString();
        } finally {
            urlConn.disconnect();
        }

    }
}
