/*
 * Serializable top-level type with id, name and count strings, and its ClassicalType subtypes in
 * Stype.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class BigLabel implements Serializable{
	private static final long serialVersionUID = 1L;
public String FtypeId;
public String FtypeName;
public String Count ;
public List<ClassicalType> Stype;
}
