/*
 * Plain holder of three String fields, with no behaviour of its own.
 */
package unnamed;

public class DateText {
	public String oriString;
	public String addString;
	public String addDate;
}
