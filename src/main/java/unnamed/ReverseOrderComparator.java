/*
 * Sorts BookDetail objects by descending order by subtracting b1 from b2, so 5 comes before 2.
 */
package unnamed;

import java.util.Comparator;

public class ReverseOrderComparator implements Comparator<Object> {
    @Override
    public int compare(Object o1, Object o2) {
        BookDetail b1 = (BookDetail) o1;
        BookDetail b2 = (BookDetail) o2;
        return b2.order - b1.order;
    }
}
