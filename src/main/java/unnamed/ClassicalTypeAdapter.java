/*
 * Binds a list of ClassicalType entries to RecyclerView rows that show each entry's StypeName. A
 * tap on a row's container goes to the optional OnItemClickListener with the row's layout
 * position. The framework callbacks onCreateViewHolder and onBindViewHolder forward to
 * createHolder and bindHolder. updateData swaps the whole list and redraws every row.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class ClassicalTypeAdapter extends RecyclerView.Adapter {

    private OnItemClickListener itemClickListener;
    private List<ClassicalType> types;
    private Context context;

    public ClassicalTypeAdapter(Context context, List<ClassicalType> types) {
        this.context = context;
        this.types = types;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ClassicalTypeHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_sell_classical, null);
        ClassicalTypeHolder holder = new ClassicalTypeHolder(view);
        return holder;
    }

    public void bindHolder(ClassicalTypeHolder holder, int position) {
        holder.container.setTag(Integer.valueOf(position));
        ClassicalType type = types.get(position);
        holder.nameText.setText(type.StypeName);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ClassicalTypeHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return types != null ? types.size() : 0;
    }
    /**
     * 更新列表
     */
    public void updateData(List<ClassicalType> types) {
        // Keeps the caller's list itself, not a copy, so later changes to it show only after
        // another notify call.
        this.types = types;
        notifyDataSetChanged();
    }

    class ClassicalTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText;
        public LinearLayout container;

        public ClassicalTypeHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            container = (LinearLayout) itemView.findViewById(R.id.lable_bg_lo);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // getLayoutPosition gives the position as currently laid out, read at click time
                // rather than stored in the holder.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }
    
    @Override
    public long getItemId(int i) {
        return i;
    }
}
