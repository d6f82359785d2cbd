package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架的列表模式：封面、书名、作者、阅读进度、更新标记，选择模式下的勾选框；
 * 最后一行是“添加”（与宫格模式的 BookShelfAdapter 一样）
 */
public class BookListAdapter extends BaseAdapter {

    private Context context;
    private List<BookDetail> books;
    private View.OnClickListener addClickListener;

    public boolean selectionMode = false;
    public Map<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();

    public BookListAdapter(Context context, List<BookDetail> books, View.OnClickListener addClickListener) {
        this.context = context;
        this.books = books;
        this.addClickListener = addClickListener;
    }

    public void setBooks(List<BookDetail> list) {
        books = new ArrayList<BookDetail>();
        books.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_self_lv, parent, false);
            holder = new ListHolder();
            holder.bookLayout = convertView.findViewById(R.id.rl_book_self_item);
            holder.addLayout = convertView.findViewById(R.id.add);
            holder.coverView = (ImageView) convertView.findViewById(R.id.iv_book_self_item);
            holder.updateIcon = (ImageView) convertView.findViewById(R.id.iv_update);
            holder.nameView = (TextView) convertView.findViewById(R.id.book_name);
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_book_author);
            holder.progressView = (TextView) convertView.findViewById(R.id.tv_writing_progress);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_collection_delete);
            holder.addLayout.setOnClickListener(addClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ListHolder) convertView.getTag();
        }

        // 最后一行是“添加”
        if (position == getCount() - 1) {
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.bookLayout.setVisibility(View.GONE);
            return convertView;
        }
        holder.addLayout.setVisibility(View.GONE);
        holder.bookLayout.setVisibility(View.VISIBLE);

        BookDetail book = books.get(position);
        holder.nameView.setText(book.BookName);
        holder.authorView.setText(book.Author);
        holder.progressView.setText(book.unReadInfo);
        holder.updateIcon.setVisibility(book.IsNewUpdate == 0 ? View.GONE : View.VISIBLE);
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(checkedItems.containsKey(position) && checkedItems.get(position).booleanValue());

        if (DateTextUtils.isBlank(book.Webface)) {
            if (book.dependType == 2) {
                holder.coverView.setImageResource(R.drawable.bg_book_txt);
            } else if (book.dependType == 3) {
                holder.coverView.setImageResource(R.drawable.bg_book_umd);
            } else if (book.dependType == 4) {
                holder.coverView.setImageResource(R.drawable.bg_book_epub);
            } else {
                holder.coverView.setImageResource(R.drawable.default_book);
            }
        } else {
            Glide.with(context)
                    .load(book.Webface)
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default_failed)
                    .into(holder.coverView);
        }
        return convertView;
    }

    static class ListHolder {
        View bookLayout;
        View addLayout;
        ImageView coverView;
        ImageView updateIcon;
        TextView nameView;
        TextView authorView;
        TextView progressView;
        CheckBox checkBox;
    }
}
