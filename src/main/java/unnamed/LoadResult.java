package unnamed;

/** 章节加载（或购买）的结果 */
public enum LoadResult {
    SUCESS, Error, NO_LOGIN, NO_Net, NO_ORDER, NO_MONEY
}
