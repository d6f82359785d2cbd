package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 精品页列表：每个 BookIndexItem 一行，按 item.type 选择 holder
 */
public class BoutiqueListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_BANNER = 1;
    public static final int TYPE_HOT = 2;
    public static final int TYPE_DISCOUNT = 3;
    public static final int TYPE_ADVICE = 4;
    public static final int TYPE_LIMIT_FREE = 5;
    public static final int TYPE_TOPIC = 6;
    public static final int TYPE_NESTED_LIST = 7;
    public static final int TYPE_NESTED_RECYCLER = 8;

    private Activity activity;
    private List<BookIndexItem> items;
    private int channelType;

    public BoutiqueListAdapter(Activity activity, List<BookIndexItem> items, int channelType) {
        this.activity = activity;
        this.items = new ArrayList<BookIndexItem>();
        if (items != null) {
            this.items.addAll(items);
        }
        this.channelType = channelType;
    }

    public void setData(List<BookIndexItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int type = items.get(position).type;
        if (type < TYPE_BANNER || type > TYPE_NESTED_RECYCLER) {
            return TYPE_HOT;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case TYPE_BANNER:
                return new FocusBannerHolder(activity, inflater.inflate(R.layout.item_boutique_banner, parent, false));
            case TYPE_DISCOUNT:
                return new DiscountViewHolder(activity, inflater.inflate(R.layout.item_boutique_discount, parent, false));
            case TYPE_ADVICE:
                return new AdviceViewHolder(activity, inflater.inflate(R.layout.item_boutique_advice, parent, false));
            case TYPE_LIMIT_FREE:
                return new LimitFreeHolder(activity, inflater.inflate(R.layout.layout_channel_books, parent, false), channelType);
            case TYPE_TOPIC:
                return new SpecialTopicHolder(activity, inflater.inflate(R.layout.item_boutique_topic, parent, false));
            case TYPE_NESTED_LIST:
                return new NestedListViewHolder(activity, inflater.inflate(R.layout.item_boutique_nested, parent, false));
            case TYPE_NESTED_RECYCLER:
                return new NestedRecyclerViewHolder(activity, inflater.inflate(R.layout.item_boutique_nested, parent, false));
            default:
                return new BoutiqueHotViewHolder(activity, inflater.inflate(R.layout.item_boutique_hot, parent, false), channelType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookIndexItem item = items.get(position);
        if (holder instanceof FocusBannerHolder) {
            ((FocusBannerHolder) holder).setItems(item.list);
        } else if (holder instanceof DiscountViewHolder) {
            ((DiscountViewHolder) holder).bind(item);
        } else if (holder instanceof AdviceViewHolder) {
            ((AdviceViewHolder) holder).bind(item);
        } else if (holder instanceof LimitFreeHolder) {
            ((LimitFreeHolder) holder).bindSection(item);
        } else if (holder instanceof SpecialTopicHolder) {
            ((SpecialTopicHolder) holder).bindSection(item);
        } else if (holder instanceof NestedListViewHolder) {
            ((NestedListViewHolder) holder).bindData(item);
        } else if (holder instanceof NestedRecyclerViewHolder) {
            ((NestedRecyclerViewHolder) holder).bindData(item);
        } else if (holder instanceof BoutiqueHotViewHolder) {
            ((BoutiqueHotViewHolder) holder).bind(item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
