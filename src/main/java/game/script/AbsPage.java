/*
 * Base activity for the game screens. The back key is handed to the subclass's quit(), which can
 * use quitTouch for a press-twice-to-exit flow. Helpers cover immersive fullscreen, a shared
 * dialog builder, and deleting the local game file directory.
 */
package game.script;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import game.script.helper.DocOperationHelper;
import game.script.helper.TInfoHelper;

import java.io.File;

public abstract class AbsPage extends Activity {

    /**
     * Time of the last back press that showed the hint; starting at 0 makes the first press always
     * show it.
     */
    private long mExitTime = 0;             //退出时间

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and passed to quit(); super is skipped, so the default back
        // handling does not run from this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void quitTouch() {
        // Example: the first press at time t shows the hint; a press at t+1000 is within 1500 ms,
        // so the activity finishes and the process exits; a press at t+2000 shows the hint again
        // and restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 1500) {
            TInfoHelper.showSInfo(getApplicationContext(), GlobalConfInfo.QuitGame);
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * 抹除虚拟按钮，并且全屏
     */
    protected void dismissVirKeyButtonAndFullPage() {
        // Flags are reset to 0 first, then the immersive-sticky set is applied as a whole.
        View _decorView = getWindow().getDecorView();
        //重置系统界面状态
        _decorView.setSystemUiVisibility(0);
        //隐藏虚拟按键和状态栏和导航栏
        _decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |        //全屏
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    //子类实现关闭此页面行为
    protected abstract void quit();

    protected AlertDialog.Builder genDialogBuilder(String _title, String _msg, boolean _cancelable) {
        return new AlertDialog.Builder(this)
                .setTitle(_title)
                .setMessage(_msg)
                .setCancelable(_cancelable);
    }

    //清除客户端存储文件
    protected void rmClientDoc() {
        // preloadPath holds the downloaded or copied game files; if it is absent there is nothing
        // to delete.
        File preloadDir = new File(GlobalConfInfo.preloadPath);
        if (preloadDir.exists()) {
            DocOperationHelper.rmFullDocs(preloadDir);
        }
    }
}
