package unnamed;

/**
 * 已安装插件的包名
 */
public class PlugPackageInfo {

    private String pakageName;

    public String getPakageName() {
        return pakageName;
    }

    public void setPakageName(String pakageName) {
        this.pakageName = pakageName;
    }
}
