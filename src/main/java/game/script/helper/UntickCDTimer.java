/*
 * A CountDownTimer whose ticks do nothing; subclasses implement only onFinished, which onFinish
 * calls when the countdown ends.
 */
package game.script.helper;

import android.os.CountDownTimer;

public abstract class UntickCDTimer extends CountDownTimer {
    public UntickCDTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        onFinished();
    }

    public abstract void onFinished();
}
