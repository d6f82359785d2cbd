/*
 * Section with title and recommend text, an int imgUrl, and its BookDetail list.
 */
package unnamed;

import java.util.List;

public class BookRecommendSection {
    public String title;
    public String recommend;
    public int imgUrl;
    public List<BookDetail> bookInfos;
}
