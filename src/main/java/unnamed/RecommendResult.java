/*
 * Holds two BookDetail lists, editorlist and longlist.
 */
package unnamed;

import java.util.List;

public class RecommendResult {
  public List<BookDetail> editorlist;
  public List<BookDetail> longlist;
}
