/*
 * Shows each SearchKeyItem's keyStr as one list row. A row is inflated only when no recycled view
 * is given, and its TextView is cached in a holder stored in the row's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class SearchKeyAdapter extends BaseAdapter {

	private List<SearchKeyItem> items;
	private Context context;

	public SearchKeyAdapter(Context c, List<SearchKeyItem> list) {
		this.items = list;
		this.context = c;
	}

	@Override
	public int getCount() {
		// The list is used as passed, so it must not be null; changes to it show after
		// notifyDataSetChanged.
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchKeyHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without a parent, so the layout root's own layout parameters are not
			// applied.
			convertView = inflater.inflate(R.layout.item_search_key, null);
			holder = new SearchKeyHolder();
			holder.keyText = (TextView) convertView.findViewById(R.id.tv_item_search_key);
			convertView.setTag(holder);
		} else {
			holder = (SearchKeyHolder) convertView.getTag();
		}

		SearchKeyItem key = items.get(position);
		holder.keyText.setText(key.keyStr);

		return convertView;
	}

	class SearchKeyHolder {
		TextView keyText;

		private SearchKeyHolder() {}
	}

}
