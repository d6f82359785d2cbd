package unnamed;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 计时期间按钮不可点，结束后恢复（防连点）
 */
public class CountdownEnabler extends CountDownTimer {
    private Button button;

    public CountdownEnabler(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
    }
}
