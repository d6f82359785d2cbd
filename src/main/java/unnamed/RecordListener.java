package unnamed;

/**
 * 录音按钮的回调：开始录音，录音完成（文件路径与秒数）
 */
public interface RecordListener {

    void onStartRecord();

    void onFinishedRecord(String audioPath, int secs);
}
