/*
 * Pairs one top string with a list of strings in last.
 */
package unnamed;

import java.util.List;

public class IntroRewardInfo {
    public String top;
    public List<String> last;
}
