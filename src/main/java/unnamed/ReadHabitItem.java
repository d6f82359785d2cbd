/*
 * Option holding a habit string and an isSelect flag that starts false; the getters and setters
 * read and write the public fields with no checks.
 */
package unnamed;

public class ReadHabitItem {

    public String habit;
    public boolean isSelect;
    public String getHabit() {
        return habit;
    }
 
    public void setHabit(String habit) {
        this.habit = habit;
    }
 
    public boolean isSelect() {
        return isSelect;
    }
 
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
	 
}
