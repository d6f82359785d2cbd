package unnamed;

public interface ButtonFlags {

    /* Bit values for the content types and the button bar flags. */

    public Integer TYPE_NONE = 0;
    /**
     * Each value is its own bit, so values combine with | and clear with & ~.
     */
    public Integer TYPE_LIST = 1;
    public Integer TYPE_LINK = 1<<1;
    public Integer FLAG_TITLE = 1<<2;
    public Integer FLAG_BUTTON = 1<<3;

}
