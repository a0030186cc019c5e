/*
 * Downloads one URL to a file on its own thread and reports through two Handlers so a UI thread
 * can follow it. run opens an HTTP connection and streams 8 KB chunks to saveDir/fileName. It
 * posts a progress Bundle after each chunk and a final one with done=true. Any failure, including
 * a non-200 status, becomes a single error Bundle. send and stopDloadFile lock the same thread
 * object, which orders a stop against message sending.
 */
package game.script.dloadaccess;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import game.script.GlobalConfInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程：把 url 下载到 saveDir/fileName
 * 进度发给 progress handler（done=false, lsize 已下载字节, msize 总字节），完成时发 done=true；
 * 失败时向 error handler 发送 Err。stopDloadFile() 之后不再发送任何消息。
 */
public class TouchWebDocThread extends Thread {

    private final WebLinkAboutThing mLink;
    private final Handler mProgressHandler;
    private final Handler mErrorHandler;
    private volatile boolean mStopped = false;

    public TouchWebDocThread(WebLinkAboutThing link, Handler progressHandler, Handler errorHandler) {
        this.mLink = link;
        this.mProgressHandler = progressHandler;
        this.mErrorHandler = errorHandler;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mLink.url).openConnection();
            // With 10 s timeouts, a server that goes silent makes connect or read throw, and the
            // catch reports NetErr.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status);
            }
            // This is -1 when the server sends no length, so msize can be -1 while lsize grows.
            long total = conn.getContentLengthLong();
            long done = 0;
            byte[] buf = new byte[8192];
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(new File(mLink.saveDir, mLink.fileName))) {
                int len;
                // mStopped is checked before each read, so a stop ends the loop at the next chunk;
                // send then drops the done message that follows.
                while (!mStopped && (len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    done += len;
                    send(mProgressHandler, progress(false, done, total));
                }
            }
            send(mProgressHandler, progress(true, done, total));
        } catch (Exception e) {
            Bundle b = new Bundle();
            // Every failure gets the same NetErr text; the cause is not passed on.
            b.putString("Err", GlobalConfInfo.NetErr);
            send(mErrorHandler, b);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static Bundle progress(boolean done, long lsize, long msize) {
        Bundle b = new Bundle();
        b.putBoolean("done", done);
        b.putLong("lsize", lsize);
        b.putLong("msize", msize);
        return b;
    }

    private synchronized void send(Handler handler, Bundle data) {
        // Because stopDloadFile takes the same lock, no new message can start once it has
        // returned.
        if (mStopped) return;
        Message msg = Message.obtain();
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 停止下载，之后不再发送消息
     */
    public synchronized void stopDloadFile() {
        mStopped = true;
        interrupt();
    }
}
