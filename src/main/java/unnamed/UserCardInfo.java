/*
 * Serializable user card holding a readHistory BookDetail, order, collect and audio counts, level,
 * fans, image, name, and a VoiceInformal list.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public class UserCardInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public BookDetail readHistory;
    public int OrderCount;
    public int CollectCount;
    public int AudioCount;
    public int level;
    public String Fans;
    public String userImage;   //用户头像路径
    public String userName;
    public List<VoiceInformal> AudioList;
}
