/*
 * RecyclerView adapter that shows each BigLabel as a name and count row and reports taps on a
 * row's label area to an optional listener, by position. The list passed to the constructor is
 * used directly, and getItemCount treats null as empty.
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

public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ClassifyViewHolder> {
    private Context context;
    private ClassifyItemClickListener itemClickListener;
    private List<BigLabel> items;

    public ClassifyAdapter(Context context, List<BigLabel> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(ClassifyItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ClassifyViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // Inflated with a null parent, so the layout_* attributes on the item root are not applied
        // and RecyclerView supplies default layout params.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_classify, null);
        ClassifyViewHolder viewHolder = new ClassifyViewHolder(itemView);
        return viewHolder;
    }

    class ClassifyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        public TextView nameView;
        public TextView countView;
        public LinearLayout labelLayout;

        public ClassifyViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView
                    .findViewById(R.id.tv_name);
            countView = (TextView) itemView
                    .findViewById(R.id.tv_num);
            labelLayout = (LinearLayout) itemView
                    .findViewById(R.id.lable_bg_lo);
            // Only the label layout is clickable; taps elsewhere on the row do nothing.
            labelLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // getLayoutPosition is the position as currently drawn, which can differ from the
                // adapter position while updates are pending.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ClassifyViewHolder viewHolder,
                                 final int index) {
        // Assumes index lies within the list given to the constructor; the element itself is not
        // null-checked.
        final BigLabel bigLabel = items.get(index);
        viewHolder.nameView.setText(bigLabel.FtypeName);
        viewHolder.countView.setText(bigLabel.Count);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Overrides the adapter's getItemId, using the position as the id. RecyclerView only uses ids
     * when stable ids are enabled, and nothing here enables them.
     */
    public long getItemId(int index) {
        return index;
    }

    /**
     * Receives the layout position of the tapped row.
     */
    public interface ClassifyItemClickListener {
        public void onItemClick(int index);
    }
}
