/*
 * Carries a success flag, an error message and a raw Content string that callers such as
 * SendCommentTask parse as JSON.
 */
package unnamed;

public class ApiResponse {
	
    public boolean Success;
    public String ErrorMsg;
    public String Content;
    
}
