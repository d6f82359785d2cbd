// Stand-in for Umeng analytics (MobclickAgent) under the name WelcomeActivity and the member screens use: the same no-op recorder as StatisticsAgent.
package unnamed;

public class StatHelper extends StatisticsAgent {

    static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
