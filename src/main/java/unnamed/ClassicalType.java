/*
 * Serializable subtype with id and name strings, an int selected and a boolean delete.
 */
package unnamed;

import java.io.Serializable;

public class ClassicalType implements Serializable{
	public String StypeId;
	public String StypeName;
	public int selected;
	public boolean delete;
}
