// Stand-in for hongyang's base-rvadapter CommonAdapter (com.zhy, not served), under the name the app gives it: one item
// layout, inflated into a ViewHolder that convert() fills; setData swaps the list.
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends BaseRecyclerAdapter2<T> {
    protected int mLayoutId;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
        setListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    protected abstract void convert(ViewHolder holder, T t, int position);

    public void setData(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }
}
