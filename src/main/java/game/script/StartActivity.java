/*
 * Drives the splash screen from launch until the game page opens. onCreate registers a callback on
 * the DloadAboutUtil singleton. Once storage permission is held it calls operateGameStart, which
 * checks the network and fetches the backend version JSON on a worker thread. Results come back
 * through two main-thread handlers: a valid JSON opens WebvPage, and an error is reported and
 * shown in a retry dialog whose OK runs operateGameStart again. The download singleton reaches
 * this activity only through the registered callback, which drives the progress bar and status
 * texts, unzips packages and can enter the game; onDestroy clears it.
 */
package game.script;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.fm.openinstall.OpenInstall;
import com.xs.eggguess.hw.R;

import game.script.dogAnother.DloadAboutUtil;
import game.script.helper.AccessLinkHelper;
import game.script.helper.DocOperationHelper;
import game.script.helper.PhoneThingHelper;
import game.script.helper.RIIRHelper;

import java.io.File;

public class    StartActivity extends AbsPage {


    private TextView mVersionTv;


    /**
     * Written by operateGameStart before the fetch thread starts, so the fetch and the error
     * report both read a value that is already set.
     */
    private static String sLocalApkVersion = "";

    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so it binds to that looper. Its dialogs therefore open on the UI thread even when a
     * worker thread posts the error. Each message carries its text under the "Err" key.
     */
    private Handler mErrHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String errStr = b.getString("Err");
            // The report is best effort: any exception it throws is dropped, so the hint dialog
            // below still appears.
            try {
                FuncInterfaceWrapper.reqSendSplashStartException(errStr, sLocalApkVersion);
            } catch (Exception e) {
            }
            putHintDialog(errStr);
        }
    };


    private static final String TAG = "*********************";


    /**
     * Set when unzipping fails. The hint dialog's OK then deletes the preload zip before retrying
     * and clears the flag, so the retry does not find the same archive on disk.
     */
    private boolean isBadZip = false;

    /*
       解析服务器后端配置json数据，有效则进入游戏
    */

    private Handler HANDLER_ServerJson_Launch = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String showJson = b.getString("value");
            // Reads the JSON that the fetch thread stored under "value". When pullBackendVerInfo
            // reports it invalid, this handler does nothing further and starts no dialog or retry.
            boolean isValidJsonObj = FuncInterfaceWrapper.pullBackendVerInfo(showJson); // 解析JSON字符串
            if (isValidJsonObj) {
                enterMyGame();
                return;
            }
        }
    };


    private ProgressBar mProgressBar;
    /**
     * Only the first entry is checked before asking, but both entries are requested together.
     */
    private static final String[] sPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,

    };


    private static final int REQUEST_CODE_PERMISSION = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_splash);
        // 初始化fb对象
        FacebookSdk.sdkInitialize(getApplicationContext());


        RIIRHelper.goAwayPDialog();


        mProgressBar = findViewById(R.id.Bar_Percentage);
        // The bar stays hidden until the download callback's updateProgressBarVisible shows it.
        mProgressBar.setVisibility(View.INVISIBLE);

        mUpdateTv = findViewById(R.id.update);
        mUpdateTv2 = findViewById(R.id.update2);

        // 用来显示当前版本号
        mVersionTv = findViewById(R.id.VersionView);
        mVersionTv.setText(GlobalConfInfo.getVerInfo(this));
        mUpdateTv.setVisibility(View.INVISIBLE);
        mUpdateTv2.setVisibility(View.INVISIBLE);
        // The clear-cache button asks for confirmation before it wipes local files and restarts
        // startup.
        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                putClnDialog(GlobalConfInfo.ClearCache);
            }
        });


        // Keeps the screen on while the splash waits on network and download work.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Installs a VM policy built with no checks, replacing the current one, so no VM
            // policy violations are detected or penalised from here on.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        }


        // 沉浸式方法
        dismissVirKeyButtonAndFullPage();


        // Registered before startup begins, so calls the singleton makes during the download reach
        // this activity; unregistCompressUpdate in onDestroy undoes it.
        regCompressUpdate();


        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){

            // Only the write permission decides. If it is missing, both permissions are requested
            // and onRequestPermissionsResult continues startup. Before API 23 permissions come
            // with install, so startup runs directly.
            if(checkSelfPermission(sPermissions[0])!= PackageManager.PERMISSION_GRANTED){

                requestPermissions(sPermissions, REQUEST_CODE_PERMISSION);

            }else{

                operateGameStart();

            }

        }else{

            operateGameStart();

        }

        OpenInstall.init(this);

        Log.e(TAG, "onCreate: OpenInstall");
    }


    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregistCompressUpdate();
    }


    @Override
    protected void quit() {
        quitTouch();
    }



    /**
     * Static so other classes can tell whether the splash is in front; it is false from onPause
     * until the next onResume.
     */
    public static boolean isForeground = false;
    private TextView mUpdateTv, mUpdateTv2;


    /*
    点击执行后 打开dialog 行为处理
     */
    private void putClnDialog(String msg) {

        // A finishing activity has no usable window for a dialog, so nothing is shown then.
        if (this.isFinishing()) {
            return;
        }


        genDialogBuilder(GlobalConfInfo.TIPS, msg, false)
                .setPositiveButton(GlobalConfInfo.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download is stopped before files are deleted, so it cannot keep writing into
                // what whenCleanTouch removes.
                DloadAboutUtil.getSingleton().stopDload();
                whenCleanTouch();
            }
        }).setNegativeButton(GlobalConfInfo.Cancel, new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog and leaves the startup state as it was.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }



    private void whenCleanTouch() {

        // Local client files are removed first, so the restarted startup runs without them.
        rmClientDoc();
        operateGameStart();

    }



    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first result, the write permission, decides. An empty array, which means the
        // request was interrupted, counts as a denial and shows the no-permission dialog, whose OK
        // calls operateGameStart without asking again.
        if(requestCode==REQUEST_CODE_PERMISSION){
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                operateGameStart();
            }else{
                putHintDialog(GlobalConfInfo.NoPermission);
            }
        }

    }



    /**
     * Prints rows of asterisks to standard output. The first row has one, the second four, and the
     * third three after a leading space. The fourth pass prints two spaced pairs with no line
     * break, and the fifth prints nothing.
     */
    public static void corePrintthingForTest(String[] args){



        for(int i=0;i<5;i++ ){

            if(i==0){

                System.out.print(" "+"*");

                System.out.println();
            }

            if(i==1){

                for(int j=0;j<4;j++){

                    System.out.print(" "+"*");
                }

                System.out.println();
            }

            if(i==2){

                System.out.print(" ");

                for(int j=0;j<3;j++){
                    System.out.print(" "+"*");
                }

                System.out.println();
            }

            if(i==3){

               for(int j=0;j<2;j++){
                   System.out.print(" "+"*"+" ");
               }
            }



        }


    }

    /*
       http client框 启动
       get 请求数据
    */

    private void operateGameStart() {
        // Without a network, any running download is stopped and the error goes through
        // mErrHandler like other failures, so the user gets the same retry dialog.
        boolean netTAG = AccessLinkHelper.checkIsNetCanAccess(getApplicationContext());
        if (!netTAG) {
            DloadAboutUtil.getSingleton().stopDload();
            Message msg = Message.obtain();
            Bundle b = new Bundle();
            b.putString("Err", GlobalConfInfo.NetErr + " !");
            msg.setData(b);
            mErrHandler.sendMessage(msg);
            return;
        }
        // Reset so that a retry starts the bar from zero.
        mProgressBar.setProgress(0);
        // The version and device id go into GlobalConfInfo before the fetch thread starts, so the
        // fetch and later requests can read them.
        sLocalApkVersion = GlobalConfInfo.getVerInfo(this);
        GlobalConfInfo.BaseAPKVersion = sLocalApkVersion;
        GlobalConfInfo.androidID = PhoneThingHelper.takeAndId(getApplicationContext());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String showJson = "";
                // One message per run: it goes to mErrHandler with "Err" on failure, or to the
                // launch handler with "value" on success, never both.
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                try {
                    showJson = FuncInterfaceWrapper.getBackendVerJson(sLocalApkVersion);
                    b.putString("value", showJson);
                } catch (Exception e) {
                    // A failed fetch shows the network error; its OK runs startup again.
                    b.putString("Err", GlobalConfInfo.NetErr);
                    msg.setData(b);
                    mErrHandler.sendMessage(msg);
                    return;
                }
                msg.setData(b);
                HANDLER_ServerJson_Launch.sendMessage(msg);
            }
        };


        // The fetch is network I/O, so it runs off the main thread, and the two handlers bring the
        // result back.
        new Thread(r).start();
    }




    /**
     * Offers two choices: OK retries startup and Cancel closes the splash. Any download is stopped
     * first, so nothing runs behind the dialog.
     */
    private void putHintDialog(String tip) {

        if (this.isFinishing()) {
            return;
        }
        DloadAboutUtil.getSingleton().stopDload();
        genDialogBuilder(GlobalConfInfo.TIPS, tip, false)
                .setPositiveButton(GlobalConfInfo.Confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The preload zip is deleted only after an unzip failure has set isBadZip.
                if (isBadZip) {
                    File m = new File(GlobalConfInfo.preloadDownLoadZIPPath);
                    if (m.exists()) DocOperationHelper.rmFullDocs(m);
                    isBadZip = false;
                }
                operateGameStart();
            }
        }).setNegativeButton(GlobalConfInfo.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }


    /*
       解压缩操作
       异常 处理机制
    */

    private void unZipAndEnterGame(File file, String path) {

        try {

            // Unpacks file into path. Any exception becomes an "Err" message to mErrHandler and
            // sets isBadZip, so the dialog's OK deletes the zip before retrying. The game is
            // entered only when unzipping completes.
            DocOperationHelper.antiZipOperation(file, path);

        } catch (Exception e) {
            Message msg = Message.obtain();
            Bundle b = new Bundle();
            String errInfo = e.getMessage();
            Log.d(TAG, "unzip exception:" + errInfo);
            b.putString("Err", errInfo);
            isBadZip = true;

            msg.setData(b);

            mErrHandler.sendMessage(msg);

            return;
        }


        // enterMyGame starts an activity and finishes this one, so it is posted to the UI thread
        // whatever thread called this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enterMyGame();
            }
        });


    }

    private void regCompressUpdate() {


        // The singleton keeps a reference to this activity until onDestroy sets the callback to
        // null.
        DloadAboutUtil.getSingleton().setLaunchCallback(new DloadAboutUtil.SplashInterface() {

            @Override
            public Context getContext() {
                // Returns the application context, not the activity, so holding it does not keep
                // the activity alive.
                return StartActivity.this.getApplicationContext();
            }



            @Override
            public void onRun() {


                StartActivity.this.operateGameStart();
            }

            @Override
            public void onJoinGame() {
                StartActivity.this.enterMyGame();
            }

            @Override
            public void unZipFile(File file, String path) {
                // Unzip requests from the singleton go through unZipAndEnterGame, which reports
                // errors and enters the game itself.
                unZipAndEnterGame(file, path);
            }

            @Override
            public Handler getErrorHandler() {
                return mErrHandler;
            }

            @Override
            public void updateTextViewVisible(int visible, int visible2) {
                mUpdateTv.setVisibility(visible);
                mUpdateTv2.setVisibility(visible2);
            }

            @Override
            public void updateTextViewContent(String mainStr, String subStr) {
                mUpdateTv.setText(mainStr);
                mUpdateTv2.setText(subStr);
            }

            @Override
            public void updateProgressBarVisible(int visible) {
                mProgressBar.setVisibility(visible);


            }




            @Override
            public void updateProgressBarNum(int num) {
                mProgressBar.setProgress(num);
            }
        });
    }





    /*
              进入游戏
     */


    private void enterMyGame() {
        // The downloaded zip is not needed once the game starts, so it is deleted before leaving;
        // a missing file is skipped.
        File file = new File(GlobalConfInfo.preloadDownLoadZIPPath);
        if (file.exists()) {
            DocOperationHelper.rmFullDocs(file);

        }
        Intent i = new Intent(this, WebvPage.class);
        Log.d(TAG, "enterMyGame: " + GlobalConfInfo.preloadPath);
        // WebvPage reads the unpacked game location from the "preloadPath" extra.
        i.putExtra("preloadPath", GlobalConfInfo.preloadPath);
        startActivity(i);
        // Zero animations make the switch from splash to game immediate.
        overridePendingTransition(0, 0);
        // Finishing takes the splash off the back stack; onDestroy then clears the download
        // callback.
        finish();
    }

    private void unregistCompressUpdate() {
        // Without this the singleton would keep calling into a destroyed activity and holding its
        // views.
        DloadAboutUtil.getSingleton().setLaunchCallback(null);
    }


}
