/*
 * Record made of four strings: info, blank, validate_date and add_date.
 */
package unnamed;

/**
 * 赠送书币记录
 */
public class FreeGrainRecord {

        public String info;
        public String blank;
        public String validate_date;
        public String add_date;
}
