package game.script.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 用于本地上线文参数的保存工具
 *
 */
public class LocalXmlSavingHelper {

    /**
     * 保存在手机里面的文件名
     */
    private static final String DEFAULT_SP_FILE_NAME = "default_sp_file";

    /**
     * 保证不被 其他相关操作符使用
     */
    private LocalXmlSavingHelper() {
        // Throwing here stops even reflective construction; the class is static-only.
        throw new UnsupportedOperationException("SharedPrefsUtils can't be initialized!");
    }

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param context 上下文引用
     * @param key   键
     * @param object 值
     */
    public static void addPutThing(Context context, String key, Object object) {
        // The short overloads all use the shared default preferences file.
        addPutThing(context, DEFAULT_SP_FILE_NAME, key, object);
    }


    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     *
     * @param context 上下文引用
     * @param fileName 准备的比保存的文件名
     * @param key      存储的键名
     * @param object   存储的数值
     */
    public static void addPutThing(Context context, String fileName, String key, Object object) {
        // 获取SharedPreferences对象
        SharedPreferences mSP = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSP.edit();

        // 根据文件内容添加数据
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, object.toString());
        }

        // 调用合适的方法保存数据
        SharedPreferencesCompat.apply(editor);
    }


    /**
     * 抓取数据
     *
     * @param context 上下文
     * @param key   获取模块 的 键
     * @param defaultObject 缺省内容
     * @return 最终内容
     */
    public static Object getThing(Context context, String key, Object defaultObject) {
        return getThing(context, DEFAULT_SP_FILE_NAME, key, defaultObject);
    }

    /**
     * 获取保存的数据
     *
     * @param context 上下文
     * @param fileName 存储文件名
     * @param key      存储的键名
     * @param defaultObject 默认值
     * @return 存储的数值
     */
    public static Object getThing(Context context, String fileName, String key, Object defaultObject) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);

        // 根据数值进行配置获取
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }


    /**
     * 删除对应 存储
     *
     * @param context 上下文
     * @param key   存储key
     */
    public static void remove(Context context, String key) {
        remove(context, DEFAULT_SP_FILE_NAME, key);
    }

    /**
     * 移除保存的数据
     *
     * @param context 上下文
     * @param fileName 存储文件名
     * @param key      存储的键名
     */
    public static void remove(Context context, String fileName, String key) {
        // Changes go through SharedPreferencesCompat, so they are written asynchronously when
        // apply is found.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }


    /**
     * 清空外部储存对照表
     *
     * @param context 上下文引用
     */
    public static void clear(Context context) {
        clear(context, DEFAULT_SP_FILE_NAME);
    }

    /**
     * 清除所有数据
     *
     * @param context 上下文
     * @param fileName 存储文件名
     */
    public static void clear(Context context, String fileName) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }


    /**
     * 校验是否存在对应的 key
     *
     * @param context 上下文
     * @param key   被校验的key
     * @return 是否存在
     */
    public static boolean contains(Context context, String key) {
        return contains(context, DEFAULT_SP_FILE_NAME, key);
    }

    /**
     * 查询某个key是否已经存在
     *
     * @param context 上下文
     * @param fileName 存储文件名
     * @param key      存储的键名
     * @return 是否存在
     */
    public static boolean contains(Context context, String fileName, String key) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }


    /**
     * 获取存储的所有数据
     *
     * @param context 上下文
     * @return 所有数据
     */
    public static Map<String, ?> getAll(Context context) {
        return getAll(context, DEFAULT_SP_FILE_NAME);
    }

    /**
     * 根据不同的数据文件，获取 所有数据
     *
     * @param context 上下文
     * @param fileName 存储文件名
     * @return 文件的所有数据
     */
    public static Map<String, ?> getAll(Context context, String fileName) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 通过反射调用 合适的 SharedPreferences提交 的方法，进行操作
     */
    private static class SharedPreferencesCompat {
        /**
         * Resolved once when the class loads and reused for every write.
         */
        private static final Method sApplyMethod = findApply();

        /**
         * 寻找到 apply的反射操作
         * @return apply 的反射操作
         */
        private static Method findApply() {
            // Returns null when apply cannot be found, which makes every write use commit.
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * 通过反射调用 apply 或者 commit 方法，进行数据的保存
         * @param editor 操作
         */
        private static void apply(SharedPreferences.Editor editor) {

                // apply queues the disk write and returns at once. If the reflective call fails,
                // this falls through to the synchronous commit, so the write is never lost.
                try {
                    if (sApplyMethod != null) {
                        sApplyMethod.invoke(editor);
                        return;
                    }
                } catch (IllegalAccessException | InvocationTargetException e ) {
                    e.printStackTrace();
                }

            editor.commit();
        }
    }
}
