package unnamed;

/** 书籍讨论页的录音按钮回调 */
public interface DiscussListener extends RecordListener {
}
