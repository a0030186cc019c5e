package game.script.helper.utils;

/**
 * 音频变声处理,由jni做了一层封装
 * <p>
 * 使用方法:
 * VoiceUtils.fix (mp3path, MODE_DASHU);
 */

public class VoiceUtils {
    static {
        // Loaded once, when the class initializes. A missing library throws UnsatisfiedLinkError
        // on first use. The mode values below are passed unchanged to the native fix.
        System.loadLibrary("sound");
    }

    //音效的模式,0正常,1萝莉,2大叔,3惊悚,4搞怪,5空灵
    public static final int MODE_NORMAL = 0; // 正常
    public static final int MODE_LUOLI = 1; // 萝莉
    public static final int MODE_DASHU = 2; // 大叔
    public static final int MODE_JINGSONG = 3; // 惊悚
    public static final int MODE_GAOGUAI = 4; // 搞怪
    public static final int MODE_KONGLING = 5; // 空灵

    /**
     * 按指定模式处理音频
     *
     * @param srcPath 音频的源路径
     * @param mode    转换的模式
     */

    public native static void fix(String srcPath, int mode);
}
