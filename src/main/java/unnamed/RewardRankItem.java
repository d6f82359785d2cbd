/*
 * Ranking row with level, name, ggid, image, total and sick.
 */
package unnamed;

public class RewardRankItem {
    public int userLevel;
    public String username;
    public String ggid;
    public String userImage;
    public String total;
    public String sick;
}
