package unnamed;

/**
 * 当前阅读会话的状态，打开一本书时重置
 */
public class ReaderHelper {
}
