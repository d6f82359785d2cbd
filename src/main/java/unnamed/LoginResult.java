/*
 * Login reply holding ggid and ggid_code strings.
 */
package unnamed;

public class LoginResult {
    public String ggid_code;
    public String ggid;
}
