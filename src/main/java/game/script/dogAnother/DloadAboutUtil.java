/*
 * Decides at startup whether the game's H5 resources must be refreshed, then launches the game,
 * downloads and unzips a full package, or fetches a server manifest and downloads only the files
 * whose checksums differ. Control starts at toZipCheckVer, which feeds the local and server
 * version strings into judgeAndCheckVer; every path ends in a SplashInterface callback
 * (onJoinGame, onRun, unZipFile) or an "Err" message to its error handler. Each download runs on a
 * TouchWebDocThread that reports through HANDLER_DownLoad_ZIP or HANDLER_DownLoad_RES, and those
 * handlers update shared byte counters that two polling timers turn into stall checks and progress
 * text. setLaunchCallback must be called first, since these paths dereference mLaunchCallback, and
 * stopDload runs before each new download to end the previous thread and timers.
 */
package game.script.dogAnother;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import game.script.FuncInterfaceWrapper;
import game.script.GlobalConfInfo;
import game.script.dloadaccess.TouchWebDocThread;
import game.script.dloadaccess.WebLinkAboutThing;
import game.script.helper.DocOperationHelper;
import game.script.helper.PhoneThingHelper;
import game.script.helper.UntickCDTimer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DloadAboutUtil {


    private static String TAG = "★Z====IP★★";

    /**
     * volatile lets the double-checked locking in getSingleton publish a fully constructed
     * instance; the Handler and timer fields are built then, so the first getSingleton call must
     * happen on a thread with a Looper.
     */
    private volatile static DloadAboutUtil mInstance;
    private SplashInterface mLaunchCallback;

    //是否获得本地版本号
    private boolean mLocalVersionGet = false;
    //是否获得服务器版本号
    private boolean mServerVersionGet = false;

    /**
     * Version components split on dots, e.g. "1.2.10" becomes ["1","2","10"]; empty until set.
     */
    private String[] mLocalVersionList = new String[0];
    private String[] mServerVersionList = new String[0];

    /**
     * Count of consecutive slow timer ticks, shared by both speed timers and reset to 0 by the ZIP
     * watchdog.
     */
    private int mLowNetworkType = 0;

    private boolean sptimeing = true;
    /**
     * lSpeed holds bytes received since the last timer tick, sSpeed its snapshot, sCSize and
     * sLastSize the current and previous cumulative sizes reported by the download thread, and
     * sMaxsize the total size it reported.
     */
    private long lSpeed = 0, sSpeed = 0, sLastSize = 0, sCSize = 0, sMaxsize = 0;

    /**
     * Set once the full package finishes; dloadGetGameResources then unzips the existing file
     * instead of downloading again.
     */
    public boolean downOK = false;

    /**
     * On expiry aborts the current download, wipes the ZIP folder and restarts the full download
     * from scratch.
     */
    private UntickCDTimer mCountDownTimer = new UntickCDTimer(8000L, 1000L) {
        @Override
        public void onFinished() {
            stopDload();

            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }

            File _deleteZipFile = new File(GlobalConfInfo.preloadDownLoadZIPPath);
            if (_deleteZipFile.exists()) {
                DocOperationHelper.rmFullDocs(_deleteZipFile);
            }
            dloadGetGameResources();
        }
    };

    /**
     * Set to "0" by dloadGetGameResources when the clipboard text qualifies.
     */
    private String mTag = "1";

    private DloadAboutUtil() {
    }

    public static DloadAboutUtil getSingleton() {
        if (mInstance == null) {
            synchronized (DloadAboutUtil.class) {
                if (mInstance == null) {
                    mInstance = new DloadAboutUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * 对外开放的查询版本号是否需要更新的接口
     */
    public void toZipCheckVer() {
        // The watchdog starts before the checks so that a stalled path ends in a network error
        // after 6 seconds; both flags are cleared so judgeAndCheckVer waits until both versions
        // are known.
        mZIPCountDownTimer.start();
        mLocalVersionGet = false;
        mServerVersionGet = false;
        // The local call runs first: when it succeeds judgeAndCheckVer returns early because the
        // server flag is still false, and the server call below then triggers the real comparison;
        // when it downloads or fails the local flag stays false, so the second call compares
        // nothing.
        setClientVerInfo(DocOperationHelper.getClientVerInfo());
        setBackendVerInfo(GlobalConfInfo.BaseH5Version);

    }

    /**
     * 通过版本号判断是否需要更新版本，
     *
     * @param _localVerInfo 本地版本数据
     */
    private void setClientVerInfo(String _localVerInfo) {
        if (TextUtils.equals(_localVerInfo, "")) {
            Log.d(TAG, "没有本地版本直接下载.");
            dloadGetGameResources();
        } else {
            try {
                JSONObject _verJson = new JSONObject(_localVerInfo);
                String _localVersion = _verJson.getString("version");
                // The dot is escaped because split takes a regex and a bare "." would match every
                // character.
                mLocalVersionList = _localVersion.split("\\.");
            } catch (JSONException e) {
                // The unreadable version file goes, so the rerun downloads the game again.
                mZIPCountDownTimer.cancel();
                DocOperationHelper.delFileByName(GlobalConfInfo.preloadPath + "http/egret/game/version.json");
                mLaunchCallback.onRun();
                return;
            }
            // Set only after a successful parse, so a missing or broken local version never
            // reaches the comparison.
            mLocalVersionGet = true;
            judgeAndCheckVer();
        }
    }

    /**
     * 设置服务器版本号，并做一次版本判断
     *
     * @param _version BaseH5Version
     */
    public void setBackendVerInfo(String _version) {
        // _version must not be null, or split throws NullPointerException.
        mServerVersionList = _version.split("\\.");
        mServerVersionGet = true;
        judgeAndCheckVer();
    }

    /**
     * Watchdog of 6 seconds: unless cancelled by a download message or by a decision, it stops all
     * downloads and sends GlobalConfInfo.NetErr under "Err" to the host's error handler.
     */
    private UntickCDTimer mZIPCountDownTimer = new UntickCDTimer(6000L, 1000L) {
        @Override
        public void onFinished() {
            mLowNetworkType = 0;
            if (mDownLoadSpeed != null)
                mDownLoadSpeed.cancel();

            stopDload();
            Message _errMsg = Message.obtain();
            Bundle _errBundle = new Bundle();
            _errBundle.putString("Err", GlobalConfInfo.NetErr);
            _errMsg.setData(_errBundle);
            mLaunchCallback.getErrorHandler().sendMessage(_errMsg);
        }
    };

    /**
     * Compares component by component; a non-numeric component makes parseInt throw out of this
     * method. Examples: local 1.2.3 vs server 1.3.0 stops at the second part with 3 > 2 and
     * downloads; local 2.0 vs server 1.9 gives -1 and joins the game; local 1.2 vs server 1.2.1
     * ties and downloads because the server has more parts.
     */
    private void judgeAndCheckVer() {
        if (!mLocalVersionGet || !mServerVersionGet) {
            return;
        }

        // A version that splits to nothing, e.g. "...", whose trailing empty parts split drops,
        // counts as no local version.
        if (mLocalVersionList.length <= 0) {
            dloadGetGameResources();
            return;
        }

        if (mServerVersionList.length <= 0) {
            mLaunchCallback.onRun();
            return;
        }

        int _loopCount = Math.min(mLocalVersionList.length, mServerVersionList.length);
        int _versionResult = 0;
        boolean _isNeedDownloadRes = false;

        for (int i = 0; i < _loopCount; ++i) {
            if (Integer.parseInt(mServerVersionList[i]) > Integer.parseInt(mLocalVersionList[i])) {
                _versionResult = 1;
                break;
            } else if (Integer.parseInt(mServerVersionList[i]) < Integer.parseInt(mLocalVersionList[i])) {
                _versionResult = -1;
                break;
            }
        }

        if (_versionResult == 0) {
            // Same length means identical versions; when the local version has more parts, the
            // flag keeps its initial false.
            if (mLocalVersionList.length == mServerVersionList.length) {
                _isNeedDownloadRes = false;
            } else if (mServerVersionList.length > mLocalVersionList.length) {
                _isNeedDownloadRes = true;
            } else if (mServerVersionList.length > mLocalVersionList.length) {
                _isNeedDownloadRes = false;
            }
        } else {
            // 只有服务器版本更高时才需要下载
            _isNeedDownloadRes = _versionResult == 1;
        }

        if (!_isNeedDownloadRes) {
            // Nothing to fetch, so the watchdog is cancelled before joining the game.
            mZIPCountDownTimer.cancel();
            mLaunchCallback.onJoinGame();

            return;
        }

        // Incremental updates run only when H5HotBol is 1; otherwise the whole package is fetched.
        if (GlobalConfInfo.H5HotBol != 1) {
            dloadGetGameResources();
            return;
        }

        // The incremental path needs the local manifest file to exist, parse and list files that
        // exist; any failure falls back to the full download.
        if (!DocOperationHelper.judgeAndCheckHasDesDotJsonFile()) {
            dloadGetGameResources();
            return;
        }

        sLocalDesJsonObj = DocOperationHelper.sFile2Path();
        if (sLocalDesJsonObj == null) {
            dloadGetGameResources();
            return;
        }

        if (!DocOperationHelper.checkJsonDesHasFile(sLocalDesJsonObj)) {
            dloadGetGameResources();
            return;
        }

        // The watchdog keeps running through the manifest request; dloadGameRes restarts it for
        // the first file.
        getServiceDesJson();
    }

    /**
     * Ends the running download thread and drops its reference, then cancels the watchdog and both
     * speed timers so no stale timer fires into the next download.
     */
    public void stopDload() {
        if (mDownloadFetch != null) {
            mDownloadFetch.stopDloadFile();
            mDownloadFetch = null;
        }
        if (mZIPCountDownTimer != null)
            mZIPCountDownTimer.cancel();
        if (mDownLoadSpeed != null)
            mDownLoadSpeed.cancel();
        if (sDownLoadSpeed != null)
            sDownLoadSpeed.cancel();

    }

    /**
     * Full-package monitor ticking each second: a tick under 10 bytes counts as slow, and more
     * than 6 slow ticks in a row (7 seconds) stop the download with NetErr. Progress is
     * sCSize*100/sMaxsize in long arithmetic, e.g. 512000 of 2048000 bytes shows 25%. onFinish
     * restarts it until downOK is set, so it polls for the whole download.
     */
    private CountDownTimer mDownLoadSpeed = new CountDownTimer(10000L, 1000L) {
        @Override
        public void onTick(long l) {
            sSpeed = lSpeed;
            if (sSpeed < 10L) {
                mLowNetworkType += 1;
            } else {
                mLowNetworkType = 0;
            }
            if (mLowNetworkType > 6) {
                stopDload();
                Message _errMsg = Message.obtain();
                Bundle _errBundle = new Bundle();
                _errBundle.putString("Err", GlobalConfInfo.NetErr);
                _errMsg.setData(_errBundle);
                mLaunchCallback.getErrorHandler().sendMessage(_errMsg);
                mLowNetworkType = 0;

                mDownLoadSpeed.cancel();
            }
            if (sCSize != 0 && sMaxsize != 0) {
                int scaleI = (int) (sCSize * 100 / sMaxsize);
                if (sptimeing) {
                    mLaunchCallback.updateTextViewContent(scaleI + "%", "Releasing resources");
                } else {
                    mLaunchCallback.updateTextViewContent(scaleI + "%", "Releasing resources");
                }
                mLaunchCallback.updateProgressBarNum(scaleI);
            }
            // Reset each tick so lSpeed measures only the bytes of the next interval.
            lSpeed = 0;
        }

        @Override
        public void onFinish() {
            if (!downOK) {
                mDownLoadSpeed.start();
            }

        }
    };

    private void dloadGetGameResources() {
        // Clipboard text such as "20000=>x" has a numeric first part above 10000 and sets mTag to
        // "0"; text without "=>" or with a non-numeric first part leaves mTag unchanged, and parse
        // failures are swallowed.
        String _ret = PhoneThingHelper.getTextInfoFromCpboard(mLaunchCallback.getContext());
        String[] _retSpl = _ret.split("=>");
        try {
            if (_retSpl.length > 1 && Integer.parseInt(_retSpl[0]) > 10000) {
                mTag = "0";
            }
        } catch (Exception ex) {

        }

        stopDload();

        if (!downOK) {
            mZIPCountDownTimer.start();
            mDownLoadSpeed.start();

            // The extraction folder is wiped and recreated so the new package never mixes with old
            // files.
            String _dirZipPath = GlobalConfInfo.preloadPath + GlobalConfInfo.getFileDirFromUrl(GlobalConfInfo.LocalgameUrl);
            File _deleteFile = new File(_dirZipPath);
            if (_deleteFile.exists()) {
                DocOperationHelper.rmFullDocs(_deleteFile);
            }
            if (!_deleteFile.exists()) {
                _deleteFile.mkdirs();
            }
            _deleteFile = new File(GlobalConfInfo.preloadDownLoadZIPPath);
            if (!_deleteFile.exists()) {
                _deleteFile.mkdirs();
            }
            try {
                WebLinkAboutThing linkAboutThing = new WebLinkAboutThing(GlobalConfInfo.H5DownLoadPath, GlobalConfInfo.preloadDownLoadZIPPath, GlobalConfInfo.H5DownLoadName, 1);
                Log.d(TAG, "dloadGetGameResources: ////////////////////////////////" + GlobalConfInfo.H5DownLoadPath);
                // Progress goes to HANDLER_DownLoad_ZIP, failures straight to the host's error
                // handler.
                mDownloadFetch = new TouchWebDocThread(linkAboutThing, HANDLER_DownLoad_ZIP, mLaunchCallback.getErrorHandler());
                mDownloadFetch.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The package is already complete: it is only unzipped again, and if the file has
            // vanished downOK is reset and the host told to run.
            try {
                String _zipPath = GlobalConfInfo.preloadDownLoadZIPPath + "/" + GlobalConfInfo.H5DownLoadName;
                File _ZipFile = new File(_zipPath);
                if (_ZipFile.exists()) {
                    mLaunchCallback.unZipFile(_ZipFile, GlobalConfInfo.preloadPath + GlobalConfInfo.getFileDirFromUrl(GlobalConfInfo.LocalgameUrl));
                } else {
                    downOK = false;
                    mLaunchCallback.onRun();
                }
                mDownloadFetch = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载文件的handler
     */
    public Handler HANDLER_DownLoad_ZIP = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mZIPCountDownTimer != null) {
                mZIPCountDownTimer.cancel();
            }

            Bundle _dataJson = msg.getData();
            boolean _isDone = _dataJson.getBoolean("done");
            mLaunchCallback.updateProgressBarVisible(View.VISIBLE);
            mLaunchCallback.updateTextViewVisible(View.VISIBLE, View.VISIBLE);
            sCSize = _dataJson.getLong("lsize", 0);
            long _msize = _dataJson.getLong("msize", 0);
            if (!_isDone) {
                lSpeed += sCSize - sLastSize;
                sLastSize = sCSize;
                if (sCSize != 0 && _msize != 0) {
                    sMaxsize = _msize;
                }
            } else {
                stopDload();
                // Set before the size check, so a later dloadGetGameResources unzips this file
                // rather than downloading.
                downOK = true;
                String _zipPath = GlobalConfInfo.preloadDownLoadZIPPath + "/" + GlobalConfInfo.H5DownLoadName;
                File _ZipFile = new File(_zipPath);
                if (_ZipFile.exists()) {
                    // The file must match the reported total byte for byte before unzipping; a
                    // mismatch reports DownLoadErr + "2", and a missing file triggers no callback.
                    if (_ZipFile.length() == sMaxsize) {
                        mLaunchCallback.updateProgressBarNum(100);
                        mLaunchCallback.unZipFile(_ZipFile, GlobalConfInfo.preloadPath + GlobalConfInfo.getFileDirFromUrl(GlobalConfInfo.LocalgameUrl));
                    } else {
                        Message _errMsg = Message.obtain();
                        Bundle _errBundle = new Bundle();
                        _errBundle.putString("Err", GlobalConfInfo.DownLoadErr + "2");
                        _errMsg.setData(_errBundle);
                        mLaunchCallback.getErrorHandler().sendMessage(_errMsg);
                    }
                }
            }
        }
    };

    /**
     * 请求获得URL的MD5Json
     */
    private void getServiceDesJson() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Message _msg = Message.obtain();
                Bundle _data = new Bundle();
                try {
                    String _destValue = FuncInterfaceWrapper.reqGetBackendDes();
                    _data.putString("value", _destValue);
                } catch (Exception ex) {
                    mServerJsonHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dloadGetGameResources();
                        }
                    });
                    return;
                }
                _msg.setData(_data);
                mServerJsonHandler.sendMessage(_msg);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Builds the update list: "resource" and "js" entries are downloaded unless an identical local
     * entry exists, while every "json" entry is always downloaded. Any missing key or mismatch
     * raised by judgeAndCheckJsonData throws JSONException and falls back to the full package.
     */
    private Handler mServerJsonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle _data = msg.getData();
            String _value = _data.getString("value");

            sUpdateJsonData = new ArrayList<>();
            sDelJsonData = new ArrayList<>();
            try {
                JSONObject _jsonObject = new JSONObject(_value);
                JSONArray _resJSONArr = _jsonObject.getJSONArray("resource");
                JSONArray _jsJSONArr = _jsonObject.getJSONArray("js");
                JSONArray _jsonJSONArr = _jsonObject.getJSONArray("json");
                JSONArray _resJSONArrLocal = sLocalDesJsonObj.getJSONArray("resource");
                JSONArray _jsJSONArrLocal = sLocalDesJsonObj.getJSONArray("js");

                JSONObject _jsonObjTemp;
                for (int i = 0; i < _resJSONArr.length(); ++i) {
                    _jsonObjTemp = _resJSONArr.getJSONObject(i);
                    if (!judgeAndCheckJsonData(_jsonObjTemp, _resJSONArrLocal)) {
                        sUpdateJsonData.add(_jsonObjTemp);
                    }
                }

                for (int i = 0; i < _jsJSONArr.length(); ++i) {
                    _jsonObjTemp = _jsJSONArr.getJSONObject(i);
                    if (!judgeAndCheckJsonData(_jsonObjTemp, _jsJSONArrLocal)) {
                        sUpdateJsonData.add(_jsonObjTemp);
                    }
                }

                for (int i = 0; i < _jsonJSONArr.length(); ++i) {
                    _jsonObjTemp = _jsonJSONArr.getJSONObject(i);
                    sUpdateJsonData.add(_jsonObjTemp);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                dloadGetGameResources();
                return;
            }
            // Total for this round, used as the denominator of the "(done/total)" text.
            mResMaxCount = sUpdateJsonData.size();
            dloadGetFileByJsonData();
        }
    };

    /**
     * 检测需要从后台更新的json数据和本地的比较
     *
     * @param _jsonObjTemp 需要比较的json
     * @return 比较的json是否包含在本地里面
     * @throws JSONException
     */
    private boolean judgeAndCheckJsonData(JSONObject _jsonObjTemp, JSONArray _targetJSONArr) throws JSONException {
        String _jsonPath = _jsonObjTemp.getString("path");
        String _jsonName = _jsonObjTemp.getString("name");
        String _jsonName1 = _jsonObjTemp.getString("name1");
        String _jsonName2 = _jsonObjTemp.getString("name2");
        String _md5Code = _jsonObjTemp.getString("md5Code");

        JSONObject _targetJSONObj;
        String _targetPath;
        String _targetName;
        String _targetName2;
        String _targetName1;
        String _targetMd5Code;
        for (int i = 0; i < _targetJSONArr.length(); ++i) {
            _targetJSONObj = _targetJSONArr.getJSONObject(i);
            _targetPath = _targetJSONObj.getString("path");
            _targetName = _targetJSONObj.getString("name");
            _targetName2 = _targetJSONObj.getString("name2");
            if (_jsonPath.equals(_targetPath) && _jsonName.equals(_targetName) && _jsonName2.equals(_targetName2)) {
                _targetName1 = _targetJSONObj.getString("name1");
                _targetMd5Code = _targetJSONObj.getString("md5Code");
                if (_md5Code.equals(_targetMd5Code)) {
                    if (!_jsonName1.equals(_targetName1)) {
                        throw new JSONException("Error");
                    } else {
                        return true;
                    }
                } else {
                    sDelJsonData.add(_targetJSONObj);
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * 通过json数据筛选下载文件
     */
    private void dloadGetFileByJsonData() {
        // An empty list ends the update: counters and timers are cleared, outdated local files
        // removed and the game joined.
        if (sUpdateJsonData.size() <= 0) {
            DocOperationHelper.delFileByName(mDownResLocalSizeInfo);
            mDownResLocalSizeInfo = "";
            mResHaveCount = 0;

            mZIPCountDownTimer.cancel();
            sDownLoadSpeed.cancel();
            rmFileByJsonData();
            return;
        } else {
            DocOperationHelper.delFileByName(mDownResLocalSizeInfo);
            mResHaveCount = sUpdateJsonData.size();
        }

        JSONObject _JSONObject = sUpdateJsonData.remove(0);
        try {
            String _path = _JSONObject.getString("path");
            String _name = _JSONObject.getString("name");
            // Entries with md5Code get versioned names: under a "resource" path name.name1.name2,
            // e.g. "bg.abc.png", elsewhere name_name1.name2, e.g. "main_abc.js"; entries without
            // it keep their plain name.
            if (_JSONObject.has("md5Code")) {
                String _name1 = _JSONObject.getString("name1");
                String _name2 = _JSONObject.getString("name2");
                int _loc = _path.indexOf("resource");
                if (_loc != -1) {
                    _name += "." + _name1 + "." + _name2;
                } else {
                    _name = _name + "_" + _name1 + "." + _name2;
                }
            }
            String _url = GlobalConfInfo.cdnURL + "game" + GlobalConfInfo.BaseH5VersionStr + "/" + _path + _name;

            Log.d(TAG, "dloadGetFileByJsonData: " + _url);

            String _localDir = GlobalConfInfo.preloadPath + "http/egret/game/";
            String _localPath = _localDir + _path;

            // A path that resolves outside the game folder, e.g. one containing "../", aborts the
            // incremental update in favour of the full package.
            if (!isInsideDir(_localDir, _localPath) || !isInsideDir(_localDir, _localPath + _name)) {
                dloadGetGameResources();
                return;
            }

            // Stored so that the next call, or the empty-list branch, deletes this file.
            mDownResLocalSizeInfo = _localPath + _name + ".sizeinfo";

            try {
                getSingleton().dloadGameRes(_url, _localPath, _name);
            } catch (Exception ex) {
                dloadGetGameResources();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dloadGetGameResources();
            return;
        }
    }

    /**
     * Canonical paths resolve ".." and links; appending the separator stops a sibling such as
     * "/data/game2" passing as inside "/data/game". An IOException counts as outside.
     */
    private static boolean isInsideDir(String _baseDir, String _filePath) {
        try {
            String _base = new File(_baseDir).getCanonicalPath();
            String _target = new File(_filePath).getCanonicalPath();
            return _target.equals(_base) || _target.startsWith(_base.endsWith(File.separator) ? _base : _base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Rebuilt on each manifest response; sUpdateJsonData is consumed from the front, and
     * sDelJsonData holds local entries whose checksum changed.
     */
    private ArrayList<JSONObject> sUpdateJsonData, sDelJsonData;
    /**
     * Same progress handling as the ZIP handler but with no size check: completion simply starts
     * the next file.
     */
    public Handler HANDLER_DownLoad_RES = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mZIPCountDownTimer != null) {
                mZIPCountDownTimer.cancel();
            }

            Bundle _dataJson = msg.getData();
            boolean _isDone = _dataJson.getBoolean("done");
            mLaunchCallback.updateProgressBarVisible(View.VISIBLE);
            mLaunchCallback.updateTextViewVisible(View.VISIBLE, View.VISIBLE);
            sCSize = _dataJson.getLong("lsize", 0);
            long _msize = _dataJson.getLong("msize", 0);

            if (!_isDone) {
                lSpeed += sCSize - sLastSize;
                sLastSize = sCSize;
                if (sCSize != 0 && _msize != 0) {
                    sMaxsize = _msize;
                }
            } else {
                dloadGetFileByJsonData();
            }
        }
    };

    /**
     * Clears the previous download, restarts the watchdog and per-file speed timer, then deletes
     * any existing target so the file is written fresh; the declared IOException makes the caller
     * fall back to the full package.
     */
    public void dloadGameRes(String _url, String _path, String _name) throws IOException {
        stopDload();
        mZIPCountDownTimer.start();
        sDownLoadSpeed.start();
        File _dirPath = new File(_path);
        if (!_dirPath.exists()) {
            _dirPath.mkdirs();
        }
        File _dirPathTemp = new File(_path + _name);
        if (_dirPathTemp.exists()) {
            _dirPathTemp.delete();
        }

        WebLinkAboutThing linkAboutThing = new WebLinkAboutThing(_url, _path, _name, 1);
        mDownloadFetch = new TouchWebDocThread(linkAboutThing, HANDLER_DownLoad_RES, mLaunchCallback.getErrorHandler());
        mDownloadFetch.start();
    }

    /**
     * 删除本地需要删除的文件
     */
    private void rmFileByJsonData() {
        DocOperationHelper.delByJsonData(sDelJsonData);
        mLaunchCallback.onJoinGame();
    }

    /**
     * Local manifest parsed in judgeAndCheckVer and read by mServerJsonHandler for comparison.
     */
    private JSONObject sLocalDesJsonObj;
    /**
     * Current download thread; null when none is running.
     */
    private TouchWebDocThread mDownloadFetch = null;
    /**
     * Per-file monitor ticking every 500 ms: a tick with no bytes counts as slow, and more than 12
     * in a row, about 6.5 seconds, stop with NetErr + "2s". The text shows finished over total
     * files, e.g. 2/5 when mResMaxCount is 5 and mResHaveCount is 3.
     */
    private CountDownTimer sDownLoadSpeed = new CountDownTimer(10000L, 500L) {
        @Override
        public void onTick(long l) {
            sSpeed = lSpeed;
            if (sSpeed < 1L) {
                mLowNetworkType += 1;
            } else {
                mLowNetworkType = 0;
            }
            if (mLowNetworkType > 12) {
                stopDload();
                Message _errMsg = Message.obtain();
                Bundle _errBundle = new Bundle();
                _errBundle.putString("Err", GlobalConfInfo.NetErr + "2s");
                _errMsg.setData(_errBundle);
                mLaunchCallback.getErrorHandler().sendMessage(_errMsg);
                mLowNetworkType = 0;

                sDownLoadSpeed.cancel();

            }
            if (sCSize != 0 && sMaxsize != 0) {
                int scaleI = (int) (sCSize * 100 / sMaxsize);
                if (sptimeing) {
                    mLaunchCallback.updateTextViewContent(scaleI + "%", "    (" + (mResMaxCount - mResHaveCount) + "/" + mResMaxCount + ")");
                } else {
                    mLaunchCallback.updateTextViewContent(scaleI + "%", "    (" + (mResMaxCount - mResHaveCount) + "/" + mResMaxCount + ")");
                }
                mLaunchCallback.updateProgressBarNum(scaleI);
            }
            lSpeed = 0;
        }

        @Override
        public void onFinish() {
            // Restarts while files remain; dloadGetFileByJsonData zeroes mResHaveCount when the
            // list is exhausted.
            if (mResHaveCount != 0)
                sDownLoadSpeed.start();
        }
    };

    private String mDownResLocalSizeInfo = "";
    /**
     * mResMaxCount is the number of files this round, mResHaveCount those not yet finished
     * including the one downloading.
     */
    private int mResMaxCount = 0, mResHaveCount = 0;

    /**
     * Must be set before toZipCheckVer or any download starts.
     */
    public void setLaunchCallback(SplashInterface _launchCallback) {
        this.mLaunchCallback = _launchCallback;
    }

    /**
     * Host screen hooks, invoked from the handler and timer callbacks on the looper thread the
     * singleton was created on.
     */
    public interface SplashInterface {
        Context getContext();

        /**
         * Receives the finished package and the extraction folder preloadPath plus the folder
         * derived from LocalgameUrl.
         */
        void unZipFile(File _file, String _destDir);

        /**
         * Receives Messages with an "Err" string and is also handed to each download thread for
         * its own failures.
         */
        Handler getErrorHandler();

        /**
         * Called when the local version file is unreadable, the server version splits to nothing,
         * or a completed package has vanished.
         */
        void onRun();

        /**
         * Called when no update is needed or an incremental update has finished.
         */
        void onJoinGame();

        /**
         * First text is the percentage, second a status label or the file count.
         */
        void updateTextViewContent(String _text1, String _text2);

        void updateTextViewVisible(int _visible1, int _visible2);

        void updateProgressBarNum(int _num);

        void updateProgressBarVisible(int _visible);
    }
}
