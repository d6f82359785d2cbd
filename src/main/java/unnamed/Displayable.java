package unnamed;

/**
 * 下拉筛选栏（ExpandTabView）里可弹出的面板
 */
public interface Displayable {
    void show();

    void hide();
}
