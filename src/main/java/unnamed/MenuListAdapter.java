/*
 * Lists menu entries as rows and marks one row, chosen by selectedIndex, as the current one. The
 * constructor normalises both strings: a null or empty selectedIndex becomes "0", so the first row
 * is marked, and a null or empty percentText becomes "0.0%". getView recycles rows through
 * MenuHolder, then styles each row as current, cached, VIP not ordered, VIP ordered, or plain.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class MenuListAdapter extends BaseAdapter {
    private Context context;
    private List<MenuItem> menus;
    /**
     * Kept as a string and parsed on every getView; it must hold an integer, otherwise
     * Integer.parseInt throws NumberFormatException.
     */
    private String selectedIndex;
    private String percentText;

    class MenuHolder {
        TextView nameView;
        TextView typeView;

        private MenuHolder() {
        }
    }

    /**
     * @param context       上下文
     * @param menus         -        目录集合
     * @param selectedIndex -   选中的id
     */
    public MenuListAdapter(Context context, List<MenuItem> menus, String selectedIndex, String percentText) {
        this.context = context;
        this.menus = menus;
        this.percentText = percentText;
        if (selectedIndex == null || selectedIndex.equals("")) {
            this.selectedIndex = "0";
        } else {
            this.selectedIndex = selectedIndex;
        }

        if (percentText == null || percentText.equals("")) {
            this.percentText = "0.0%";
        } else {
            this.percentText = percentText;
        }
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuHolder holder;
        if (convertView == null) {
            holder = new MenuHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_menu, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_menu_name);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_menu_type);
            convertView.setTag(holder);
        } else {
            holder = (MenuHolder) convertView.getTag();
        }
        holder.nameView.setText(menus.get(position).MenuName);
        // With selectedIndex "3" only row 3 takes the title bar colour and shows the percentage in
        // brackets, for example "[42.5%]"; this test runs first, so the current row never shows a
        // cache or VIP label.
        if (Integer.parseInt(selectedIndex) == position) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_title_bar));
            holder.typeView.setTextColor(context.getResources().getColor(R.color.color_title_bar));
            holder.typeView.setText("["+percentText+"]");
        } else {
            // 设置已经缓存的字项颜色为灰色
            if (menus.get(position).isCache) {
                holder.nameView.setTextColor(Color.BLACK);
                holder.typeView.setText(context.getString(R.string.had_cache));
                holder.typeView.setTextColor(context.getResources().getColor(R.color._888888));
            } else {
                holder.nameView.setTextColor(Color.BLACK);
                // Each branch sets both the label text and its colour, so a recycled row never
                // keeps a label or colour from the row it showed before.
                if (menus.get(position).IsVip && !menus.get(position).HasOrder) {
                    holder.typeView.setText("[VIP]");
                    holder.typeView.setTextColor(context.getResources().getColor(R.color.item_book_menu_vip));
                } else if (menus.get(position).IsVip && menus.get(position).HasOrder) {
                    holder.typeView.setText(R.string.book_menu_has_buy);
                    holder.typeView.setTextColor(Color.BLACK);
                } else {
                    holder.typeView.setText("");
                    holder.typeView.setTextColor(Color.BLACK);
                }
            }
        }
        return convertView;
    }
}
