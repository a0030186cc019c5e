/*
 * Runs the Egret game on this page and connects it to native code through named engine interfaces.
 * setExternalInterfaces registers handlers for the engine's state and error reports and for two
 * game requests: notch info and Facebook sign-in. Answers go back to the game through
 * callExternalInterface under the client-to-game names. onCreate starts the join timeout, and only
 * a "running" state report cancels it; that same report shows the floating button. The login
 * result reaches the registered callback only because onActivityResult passes it to
 * mCallbackManager, and pause and resume are forwarded to the shared engine.
 */
package game.script;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import game.script.callbacks.FbookInterface;
import game.script.customseeingcomponent.CustomRlytLayout;

import java.util.Arrays;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏页面：Egret 引擎运行游戏，悬浮返回按钮，刘海与 Facebook 登录的跨语言交互
 */
public class WebvPage extends AbsWebPage {

    //游戏 -> 客户端
    public static final String JS_GET_NOTCH = "getNotch";
    public static final String JS_FB_LOGIN = "fbLogin";
    //客户端 -> 游戏
    public static final String JS_NOTCH = "notch";
    public static final String JS_FB_USER_INFO = "fbUserInfo";

    private CustomRlytLayout mBackButton;
    /**
     * Created with the page; the login callback is registered on this instance and
     * onActivityResult feeds it, so both must use the same one.
     */
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started after super.onCreate; only the engine's running state cancels it, so a game that
        // never starts lets it run out.
        mJoinGameTimeOut.start();
        mBackButton = new CustomRlytLayout(this, this);
    }

    @Override
    protected void setExternalInterfaces() {
        //引擎状态：游戏运行后取消超时并显示悬浮按钮
        sNativeAndroid.setExternalInterface(EgretNativeAndroid.STATE_INTERFACE, new EgretNativeAndroid.ExternalInterface() {
            @Override
            public void callback(String message) {
                try {
                    // The state report is JSON with a "state" key; any other state leaves the
                    // timer running and the button hidden, and malformed JSON is only printed.
                    if ("running".equals(new JSONObject(message).getString("state"))) {
                        mJoinGameTimeOut.cancel();
                        mBackButton.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //引擎错误
        sNativeAndroid.setExternalInterface(EgretNativeAndroid.ERROR_INTERFACE, new EgretNativeAndroid.ExternalInterface() {
            @Override
            public void callback(String message) {
                try {
                    // The error text is passed on whole; a failure while reporting is printed so
                    // it does not escape the engine's callback.
                    FuncInterfaceWrapper.reqSendWebPageComponentException(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        sNativeAndroid.setExternalInterface(JS_GET_NOTCH, new EgretNativeAndroid.ExternalInterface() {
            @Override
            public void callback(String message) {
                // The answer comes back through returnPhoneNotch below.
                getNotchArgumemts();
            }
        });
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                FuncInterfaceWrapper.getFbUserInfo(result, new FbookInterface.GetUserInfoCallback() {
                    @Override
                    public void onSuccess(String userinfo) {
                        // Success and failure share JS_FB_USER_INFO, so the game has to tell user
                        // info from an error text by its content.
                        sNativeAndroid.callExternalInterface(JS_FB_USER_INFO, userinfo);
                    }

                    @Override
                    public void onFailed(String errmsg) {
                        sNativeAndroid.callExternalInterface(JS_FB_USER_INFO, errmsg);
                    }
                });
            }

            @Override
            public void onCancel() {
                sNativeAndroid.callExternalInterface(JS_FB_USER_INFO, "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                // String.valueOf turns a null message into the text "null", so the game always
                // gets a non-null string.
                sNativeAndroid.callExternalInterface(JS_FB_USER_INFO, String.valueOf(error.getMessage()));
            }
        });
        sNativeAndroid.setExternalInterface(JS_FB_LOGIN, new EgretNativeAndroid.ExternalInterface() {
            @Override
            public void callback(String message) {
                // Only public_profile is requested; the outcome arrives later through
                // onActivityResult and the callback registered above.
                LoginManager.getInstance().logInWithReadPermissions(WebvPage.this, Arrays.asList("public_profile"));
            }
        });
    }

    @Override
    protected void returnPhoneNotch(String isNotch) {
        sNativeAndroid.callExternalInterface(JS_NOTCH, isNotch);
    }

    /**
     * 悬浮按钮点击：确认清除缓存
     */
    public void openConfirmView() {
        putRmDialog(GlobalConfInfo.ClearCache);
    }

    @Override
    protected void quit() {
        quitTouch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sNativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sNativeAndroid.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against destroying a button that was never created.
        if (mBackButton != null) {
            mBackButton.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this hand-off the login flow's result never reaches the FacebookCallback
        // registered in setExternalInterfaces.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
