/*
 * Runs as an AsyncTask whose background step, unless the task is already cancelled, first
 * publishes a progress value of zero and then walks the installed-package list through
 * getUnInstallData. The package list includes packages that were removed but kept their data. The
 * pre-execute, progress and post-execute callbacks only defer to AsyncTask. progressUpdate is the
 * path for reporting a byte total: it publishes the total and logs it through
 * StringUtils.formatSiza.
 */
package game.script.dogAnother.utils;

import android.app.Activity;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.util.List;

public class OverScanTask extends AsyncTask<Void, Long, Void> {
    private static final String TAG = "OverScanTask";
    private long mApkTotalSize;
    private long  mAppCacheTotalSize;
    private long  mUnInstallDataSize;
    private Activity mActivity;
    private boolean mIsApkCheckAll;
    private final int   SCAN_LEVEL=5;
    private String mFromType;
    public static final String BIG_FILE_CLEAN= "BIG_FILE_CLEAN";
    public static final String DEEP_CLEAN="deep_clean";



    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(Void... voids) {

        // Returning early when cancel() was already called skips the package walk, and AsyncTask
        // then delivers onCancelled instead of onPostExecute.
        if (isCancelled())return null;

        // This zero reaches onProgressUpdate on the main thread as the starting value, before any
        // package work begins.
        publishProgress(0l);
        getUnInstallData();
        Environment.getExternalStorageDirectory();
        return null;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
    }



    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

    }

    /**
     * 8.0及以上系统垃圾扫描
     */
    private void getAppCacheO(){

        try {
            Context mContext = null;
            PackageManager pm =mContext.getPackageManager();
            StorageStatsManager mStorageStatsManager=(StorageStatsManager)mContext. getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager sm =(StorageManager)mContext.getSystemService(Context.STORAGE_SERVICE);
            sm.getStorageVolumes();
            for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
                    boolean isSystemApp = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /***
     * 获取App卸载残余
     */
    private void getUnInstallData() {
        try {
            // Takes the application context held by the Facebook SDK, so that SDK must have its
            // context set before this task runs; any exception here is only printed by the catch
            // below.
            PackageManager pm = FacebookSdk.getApplicationContext().getPackageManager();
            // GET_UNINSTALLED_PACKAGES widens the list to packages that were uninstalled while
            // their data was kept, alongside the normally installed ones.
            List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (int i = 0; i < packageInfos.size(); i++) {
                ApplicationInfo applicationInfo = packageInfos.get(i).applicationInfo;
                String pName = packageInfos.get(i).packageName;
                int mFlag = applicationInfo.flags;
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private boolean  compareToInstall(int versionCode,String pName){
        boolean  canClean=false;
        try {
            PackageInfo packageInfo = null;
            if(versionCode<= packageInfo.versionCode){
                canClean=true;
            }else{
                canClean=false;
            }
        }catch (Exception e2){
            canClean=false;
        }
        return canClean;
    }

    /**
     * Sends a running byte total to onProgressUpdate and logs it in readable form, e.g. 1536 is
     * logged as "1.5 KB".
     */
    private void progressUpdate(long totalSize){
        publishProgress(  totalSize);
        Log.d(TAG, "--- progressUpdate --- allSize ---"+ StringUtils.formatSiza( totalSize));

    }
}
