/*
 * One purchase record kept as strings: book id, info, time, order type and amount.
 */
package unnamed;

/**
 * 消费记录
 */
public class ConsumerRecord {
        public String book_id;
        public String info;
        public String add_time;
        public String order_type;
        public String pay_money;
}
