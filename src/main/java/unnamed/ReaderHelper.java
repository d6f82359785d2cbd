package unnamed;

/**
 * 当前阅读会话的状态，打开一本书时重置
 */
public class ReaderHelper {

    // 打开一本书时调用；会话里还没有要清掉的状态
    public void reset() {
    }
}
