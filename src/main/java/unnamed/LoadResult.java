package unnamed;

/** How loading (or buying) a chapter ended. */
public enum LoadResult {
    SUCESS, Error, NO_LOGIN, NO_Net, NO_ORDER, NO_MONEY
}
