package game.script.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * 核心handler
 *
 */

public class CoreHandler extends Handler{

    /**
     * Created when the class loads and bound to the main looper. Everything posted through it runs
     * on the main thread.
     */
    private static CoreHandler mInstance = new CoreHandler(Looper.getMainLooper());

    /**
     * 使用给定的 {@link Looper} 创建 handler
     *
     */
    protected CoreHandler(Looper mainLooper) {
        super(mainLooper);
    }

    public static CoreHandler getInstance(){
        return mInstance;
    }

    /**
     * 运行在主线程
     *
     * @param runnable the runnable to post to the queue
     */

    public static void runOnUiThread(Runnable runnable) {
        // 判断当前调用的线程是不是主线程
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            // 是主线程，直接执行 runnable 命令 即可
            runnable.run();
        } else {
            // 不是，将run 命令发送到 主线程队列 然后在主线程执行
            mInstance.post(runnable);
        }
    }

    public void runForTest() {
        System.out.println("!!!!");
    }
}
