/*
 * Shows reading-background choices as image rows. Each row's picture comes from a fixed table of
 * six selector drawables, chosen by position, and the ReadBgItem whose isSelect is true gets a
 * tick and the selected state. The item list decides how many rows there are and which one is
 * chosen; the table decides what each row looks like.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrotia.bookv4.R;

import java.util.List;

public class ReadBgAdapter extends BaseAdapter {

	/**
	 * Indexed directly by position, so the list may hold at most six items; entry n is the
	 * background for row n.
	 */
	private int[] bgResIds = {R.drawable.selector_setting_bg1,R.drawable.selector_setting_bg2,
			R.drawable.selector_setting_bg3,R.drawable.selector_setting_bg4,R.drawable.selector_setting_bg5,R.drawable.selector_setting_bg6};
			
	private List<ReadBgItem> bgs;
	private Context context;

	public ReadBgAdapter(Context ctx, List<ReadBgItem> bgs) {
		this.context = ctx;
		this.bgs = bgs;
	}

	@Override
	public int getCount() {
		return bgs.size();
	}

	@Override
	public Object getItem(int position) {
		return bgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(this.context).inflate(R.layout.item_read_setting_one_bg, null);
			holder.bgView = (ImageView) view.findViewById(R.id.iv_readseting_bg);
			holder.selectView = (ImageView) view.findViewById(R.id.iv_readsetting_select);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// 为控件加载数据
		holder.bgView.setBackgroundResource(bgResIds[position]);
		
		// 为选中的
		if(this.bgs.get(position).isSelect()){
			holder.selectView.setVisibility(View.VISIBLE);
			holder.bgView.setSelected(true);
		}else{
			holder.bgView.setSelected(false);
			holder.selectView.setVisibility(View.GONE);
		}
		return view;
	}

	// 使用viewholder模式加速
	class ViewHolder {
		ImageView bgView; // 背景
		ImageView selectView;// 是否被选中的

		private ViewHolder() {}
	}
}
