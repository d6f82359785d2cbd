/*
 * Groups a list of ShareContent entries with one extra ShareContent held separately in more.
 */
package unnamed;

import java.util.List;

public class AdRecommendItem {
    public List<ShareContent> list;
    public ShareContent more;
}
