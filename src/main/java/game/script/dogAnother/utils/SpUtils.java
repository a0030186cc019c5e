/*
 * Wraps a single private SharedPreferences file named "sharedpreference". The file is opened
 * lazily from the Facebook SDK's application context on the first getInstace call and kept in a
 * static field. Each getInstace call returns a new SpUtils, but every instance reads and writes
 * that same store. The key constants name the stored settings. save picks the typed put by the
 * value's runtime type, and the getters fall back to an empty string, false or zero when a key is
 * absent.
 */
package game.script.dogAnother.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;

public class SpUtils {
	private static final String SP = "sharedpreference";
	private static SharedPreferences mSp;
	private static SpUtils sInstance;

	/**
	 * The store is opened only here; later calls reuse it and just allocate a new wrapper around
	 * it.
	 */
	public static SpUtils getInstace(){
		if(mSp == null){
			mSp = FacebookSdk.getApplicationContext().getSharedPreferences(SP, Context.MODE_PRIVATE);
		}
		return new SpUtils();
	}

	public static final String IS_AGREE = "is_agree";
	public static final String OUTER_ID = "outerId";
	public static final String LOCK_SCREEN_KEY = "lockScreen";
	public static final String LOCK_NUM = "lockNum";
	public static final String LOCK_DATE = "lockDate";
	public static final String BANNER = "banner";
	public static final String GAME_RECOMMEND = "gameRecommend";
	public static final String OPEN_GAME = "openGame";
	public static final String Good_GAME = "goodGame";
	public static final String Hot_Game = "hotGame";
	public static final String RED_PKG_CLOSE = "red_pkg_close";
	public static final String KEY_MAX_ALARM_ID = "key_max_alarm_id";
	public static final String WEATHER_NOW = "weather_now";
	/**
	 * 当前地址
	 */
	public static final String CURRENT_ADDRESS = "current_address";
	public static final String CURRENT_SCAN_TIME = "current_scan_time";
	//存一下大文件上次扫描的时间
	public static final String LAST_BIG_FILE_TIME = "last_big_file_time";
	public static final String LAST_BIG_FILE_SIZE = "last_big_file_size";
	public static final String HAS_LOCK_SCREEN = "has_lock_screen";
	//安装时间
	public static final String INSTALL_TIME = "install_time";
	public static final String IS_OPEN_NOTIFY = "is_open_notify";
	public static final String IS_RESCAN = "is_rescan";
	/**
	 * 上次扫描出来的垃圾文件大小
	 */
	public static final String LAST_SCAN_SIZE = "last_scan_size";

	public static final String IS_SPEED_UP_FINISH = "is_speed_up_finish";
	/**
	 * 上次一建加速缩小的内存
	 */
	public static final String LAST_SPEED_SIZE = "last_speed_size";
	/**
	 * 上次一键加速时间
	 */
	public static final String LAST_SPEED_TIME = "last_speed_time";

	public static final String IS_LAUNCH_DIALOG_SHOW = "is_launch_dialog_show";
	//锁屏次数
	public static final String LAST_LOCK_NUM="last_lock_num";
	public static final String LAST_POPUP_NUM="last_popup_num";
	public static final String LAST_LOCK_DATE="last_lock_date";
	public static final String LAST_POPUP_DATE="last_popup_date";
	public static final String POPUP_DATE="popupDate";
	public static final String POPUP_NUM="popupNum";
	public static final String REWARD_VIDEO_NUM = "reward_video_num";
	public static final String IS_WECHAT_CLEAN_FINISH = "is_wechat_clean_finish";





	/**
	 * Values of any other type, such as Float or null, are ignored without a write. commit writes
	 * synchronously, so each call blocks the calling thread until the file is written.
	 */
	public void save(String key, Object val){
		if(val instanceof String){
			mSp.edit().putString(key, (String) val).commit();
		}else if(val instanceof Boolean){
			mSp.edit().putBoolean(key, (boolean) val).commit();
		}else if(val instanceof Integer){
			mSp.edit().putInt(key, (int) val).commit();
		}else if(val instanceof Long){
			mSp.edit().putLong(key, (long) val).commit();
		}
	}

	public String getString(String key){
		// An absent key comes back as the empty string, so a caller cannot tell it apart from a
		// stored empty value.
		return mSp.getString(key, "");
	}

	public boolean getBoolean(String key){
		return mSp.getBoolean(key, false);
	}

	public int  getInt(String key){
		return mSp.getInt(key, 0);
	}

	/**
	 * Reads must match the stored type: save(key, 5) stores an int, so getInt is needed to read it
	 * back, and getLong on that key throws ClassCastException.
	 */
	public long getLong(String key){
		return mSp.getLong(key, 0l);
	}

	public void remove(String key){
		mSp.edit().remove(key).commit();
	}
}
