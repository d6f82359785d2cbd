/*
 * Serializable member record with id, user_type and endtime strings.
 */
package unnamed;

import java.io.Serializable;

public class Member implements Serializable{

	private static final long serialVersionUID = 8666561754786625537L;
	public String id; 
	public String user_type;
	public String endtime;

}
