package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表底部“加载更多”：列表有满一页的书时加上（只加一次）并显示底部视图
 */
public class LoadMoreFooterHelper {

    public static void setFooterState(Activity activity, RecyclerView recyclerView, int pageSize, View footerView) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof FooterAdapter)) {
            return;
        }
        FooterAdapter footerAdapter = (FooterAdapter) adapter;
        if (footerAdapter.getInnerItemCount() < pageSize) {
            return;
        }
        footerView.setVisibility(View.VISIBLE);
        if (footerAdapter.getFooterViewsCount() == 0) {
            footerAdapter.addFooterView(footerView);
        }
    }

    public static void setFooterViewState(Activity activity, RecyclerView recyclerView, int pageSize, View footerView) {
        setFooterState(activity, recyclerView, pageSize, footerView);
    }

    public static void showFooter(Activity activity, RecyclerView recyclerView, int pageSize, View footerView) {
        setFooterState(activity, recyclerView, pageSize, footerView);
    }
}
