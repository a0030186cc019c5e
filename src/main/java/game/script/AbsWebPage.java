/*
 * Base activity that hosts the EgretNativeAndroid runtime. onCreate builds the runtime, checks GL
 * ES support, sets window flags and fullscreen, lets the subclass register JS interfaces, fills in
 * config, initializes with the local game URL and shows the runtime's root layout. When loading
 * fails, dialogs lead to rePushOpenGame, which deletes local game files, opens StartActivity and
 * finishes this page. It also reports to subclasses whether the screen has a cutout, as the
 * strings "true" or "false".
 */
package game.script;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import game.script.dogAnother.DloadAboutUtil;
import game.script.helper.CoreHandler;
import game.script.helper.TInfoHelper;
import game.script.helper.UntickCDTimer;

import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public abstract class AbsWebPage extends AbsPage {

    /**
     * Static, so it is shared by all instances; each onCreate replaces it with a runtime bound to
     * the new activity.
     */
    protected static EgretNativeAndroid sNativeAndroid;

    /**
     * Countdown of 10000 ms with 1000 ms ticks; when it runs out, the exit dialog shows
     * DownLoadErr with "1" appended.
     */
    protected UntickCDTimer mJoinGameTimeOut = new UntickCDTimer(10000, 1000) {
        @Override
        public void onFinished() {
            putExitDialog(GlobalConfInfo.DownLoadErr + "1");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sNativeAndroid = new EgretNativeAndroid(this);
        // Returning here, and on the initialize failure below, leaves the activity with no content
        // view.
        if (!sNativeAndroid.checkGlEsVersion()) {
            TInfoHelper.showLInfo(this, "This device does not support OpenGL ES 2.0.");
            return;
        }
        /**
         * adjust Size
         * SOFT_INPUT_ADJUST_RESIZE(调整大小)
         * SOFT_INPUT_STATE_VISIBLE(显示键盘)
         */
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        /*
         * 改为平移窗口以显示输入框
         * */
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //保持屏幕处于高亮状态
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //隐藏虚拟按键并且全屏
        dismissVirKeyButtonAndFullPage();
        //设置(JS)跨语言交互
        setExternalInterfaces();
        sNativeAndroid.config.showFPS = false;
        sNativeAndroid.config.fpsLogTime = 30;
        // Native render is disabled above KitKat (API 19) and enabled on KitKat and older.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            sNativeAndroid.config.disableNativeRender = true;
        } else {
            sNativeAndroid.config.disableNativeRender = false;
        }
        /*关闭GLES20Batch功能*/
        sNativeAndroid.config.enableGLBatch = false;
        sNativeAndroid.config.loadingTimeout = 0;

        //初始化/启动游戏
        if (!GlobalConfInfo.USELocalResourcePlay) {
            // Unless local resources are in use, the preload path comes from the "preloadPath"
            // extra of the launching Intent.
            sNativeAndroid.config.preloadPath = getIntent().getStringExtra("preloadPath");
        }
        // Every config field above is set before this call, so initialize sees the final values.
        if (!sNativeAndroid.initialize(GlobalConfInfo.LocalgameUrl)) {
            TInfoHelper.showLInfo(this, "Initialize native failed.");
            return;
        }
        setContentView(sNativeAndroid.getRootFrameLayout());
    }

    /**
     * 注册(JS)跨语言交互回调
     */
    protected abstract void setExternalInterfaces();

    /**
     * 动态加载游戏失败
     */
    private void putExitDialog(String _info) {
        // No dialog is shown once the activity is finishing.
        if (isFinishing()) return;
        genDialogBuilder(GlobalConfInfo.TIPS, _info, false)
                .setPositiveButton(GlobalConfInfo.Confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rePushOpenGame();
                    }
                })
                .create()
                .show();
    }

    /**
     * Keeps at most one remove dialog on screen at a time; either button clears it. Because the
     * dialog is not cancelable, it cannot be dismissed without going through a button.
     */
    private boolean mShowing = false;

    protected void putRmDialog(final String msg) {
        // Posted to the UI thread, so this method can be called from other threads.
        CoreHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second request while a dialog is open is dropped, not queued.
                if (isFinishing() || mShowing) return;
                mShowing = true;
                genDialogBuilder(GlobalConfInfo.TIPS, msg, false)
                        .setPositiveButton(GlobalConfInfo.Confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mShowing = false;
                                // The running download is stopped before its files are deleted and
                                // the game is restarted.
                                DloadAboutUtil.getSingleton().stopDload();
                                rePushOpenGame();
                            }
                        })
                        .setNegativeButton(GlobalConfInfo.Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mShowing = false;
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    /**
     * true有刘海 false没刘海
     */
    protected abstract void returnPhoneNotch(String isNotch);

    /**
     * 重新拉起游戏 清除已下载文件 打开开屏界面
     */
    public void rePushOpenGame() {
        // Order: delete preloadPath, start StartActivity, then finish this page, so the next
        // launch starts with no local game files.
        rmClientDoc();
        startActivity(new Intent(AbsWebPage.this, StartActivity.class));
        this.finish();
    }

    /**
     * 获取是否有刘海
     */
    public void getNotchArgumemts() {
        try {
            // DisplayCutout exists from API 28 (above O_MR1); older devices report "false" at
            // once.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                final View decorView = getWindow().getDecorView();
                // Posted to the decor view so the insets are read on the UI thread after the
                // current frame work; the callback runs later, outside this try block.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                        if (displayCutout == null) {
                            returnPhoneNotch("false");
                        } else {
                            // Only a cutout with at least one bounding rect counts as a notch.
                            List<Rect> rects = displayCutout.getBoundingRects();
                            if (rects == null || rects.size() == 0) {
                                returnPhoneNotch("false");
                            } else {
                                returnPhoneNotch("true");
                            }
                        }
                    }
                });
            } else {
                returnPhoneNotch("false");
            }
        } catch (Exception e) {
            returnPhoneNotch("false");
        }
    }
}
