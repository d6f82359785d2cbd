/*
 * Option holding an int bg and an isSelect flag; the accessors read and write the public fields
 * with no checks.
 */
package unnamed;

public class ReadBgItem {
	public int bg;
    public boolean isSelect;
    public int getBg() {
        return bg;
    }
 
    public void setBg(int bg) {
        this.bg = bg;
    }
 
    public boolean isSelect() {
        return isSelect;
    }
 
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
