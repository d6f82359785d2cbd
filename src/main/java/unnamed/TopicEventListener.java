package unnamed;

/** 话题讨论页的录音按钮回调 */
public interface TopicEventListener extends RecordListener {
}
