/*
 * Orders BookDetail objects by add time, newest first, and puts books with an add time ahead of
 * books without one.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class AddTimeComparator implements Comparator<Object> {
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    @Override
    public int compare(Object o1, Object o2) {
        BookDetail b1 = (BookDetail) o1;
        BookDetail b2 = (BookDetail) o2;
        int res = 0;
        if (!TextUtils.isEmpty(b1.addTime) && !TextUtils.isEmpty(b2.addTime)) {
            Date addTime1 = DateTextUtils.parseDateTime(b1.addTime);
            Date addTime2 = DateTextUtils.parseDateTime(b2.addTime);

            // Compares epoch milliseconds, so a later time returns -1 and sorts first. A book
            // added at 12:00 comes before one added at 09:00, and equal times leave res at 0.
            if (addTime1.getTime() > addTime2.getTime()) {
                res = -1;
            } else if (addTime1.getTime() < addTime2.getTime()) {
                res = 1;
            }
        } else if (!TextUtils.isEmpty(b1.addTime)) {
            // Only b1 has an add time, so it goes first. If neither has one, res stays 0 and the
            // two count as equal.
            res = -1;
        } else if (!TextUtils.isEmpty(b2.addTime)) {
            res = 1;
        }
        return res;
    }
}
