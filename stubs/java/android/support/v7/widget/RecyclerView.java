// Stand-in for support-v7's RecyclerView (not served: Google's repository only). It does the real work of a list:
// with an adapter and a layout manager set it holds one child per item, made by onCreateViewHolder and bound by
// onBindViewHolder, laid out by the layout manager in a column, a row or spans.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    private Adapter adapter;
    private LayoutManager layout;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final Recycler recycler = new Recycler();
    private final State state = new State();
    int scrollOffset;

    public RecyclerView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.attached.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attached.add(this);
        }
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        layout.recyclerView = this;
        rebuild();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListeners.clear();
        addOnScrollListener(listener);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        if (listener != null) {
            scrollListeners.add(listener);
        }
    }

    /** Scrolls the items by dy (or dx in a row) and tells the scroll listeners, as a drag does. */
    @Override
    public void scrollBy(int dx, int dy) {
        scrollOffset = Math.max(0, scrollOffset + (layout != null && layout.horizontal() ? dx : dy));
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, SCROLL_STATE_DRAGGING);
            listener.onScrolled(this, dx, dy);
            listener.onScrollStateChanged(this, SCROLL_STATE_IDLE);
        }
    }

    public void scrollToPosition(int position) {
        if (position >= 0 && position < holders.size()) {
            View child = holders.get(position).itemView;
            scrollOffset = layout != null && layout.horizontal() ? child.getLeft() : child.getTop();
        }
    }

    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder.position;
            }
        }
        return NO_POSITION;
    }

    void rebuild() {
        removeAllViews();
        holders.clear();
        if (adapter == null || layout == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = adapter.onCreateViewHolder(this, type);
            holder.viewType = type;
            holders.add(holder);
            bind(holder, i);
            addView(holder.itemView);
        }
        requestLayout();
    }

    @SuppressWarnings("unchecked")
    void bind(ViewHolder holder, int position) {
        holder.position = position;
        adapter.onBindViewHolder(holder, position);
    }

    void itemChanged(int position) {
        if (position >= 0 && position < holders.size() && adapter.getItemViewType(position) == holders.get(position).viewType) {
            bind(holders.get(position), position);
            requestLayout();
        } else {
            rebuild();
        }
    }

    Rect offsets(View child) {
        Rect all = new Rect();
        for (ItemDecoration decoration : decorations) {
            Rect rect = new Rect();
            decoration.getItemOffsets(rect, child, this, state);
            all.left += rect.left;
            all.top += rect.top;
            all.right += rect.right;
            all.bottom += rect.bottom;
        }
        return all;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (layout == null) {
            setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
            return;
        }
        layout.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout != null) {
            layout.layoutChildren(r - l);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, state);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(layout != null && layout.horizontal() ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> attached = new ArrayList<>();
        final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_POSITION;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(attached)) {
                view.rebuild();
            }
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView view : new ArrayList<>(attached)) {
                view.itemChanged(position);
            }
            for (AdapterDataObserver observer : new ArrayList<>(observers)) {
                observer.onItemRangeChanged(position, 1);
            }
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }
    }

    /** Hears an adapter's changes (a wrapping adapter passes them on). */
    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int viewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getPosition() {
            return position;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getLayoutPosition() {
            return position;
        }

        public final int getItemViewType() {
            return viewType;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** Hands the layout manager the view bound to a position. */
    public final class Recycler {
        public View getViewForPosition(int position) {
            return holders.get(position).itemView;
        }

        /** The children stay, one per item. */
        public void recycleView(View view) {
        }
    }

    public static class State {
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        boolean horizontal() {
            return false;
        }

        int spanCount() {
            return 1;
        }

        public int getItemCount() {
            return recyclerView != null && recyclerView.adapter != null ? recyclerView.adapter.getItemCount() : 0;
        }

        public int getChildCount() {
            return recyclerView != null ? recyclerView.getChildCount() : 0;
        }

        public View getChildAt(int index) {
            return recyclerView != null ? recyclerView.getChildAt(index) : null;
        }

        public int getPaddingLeft() {
            return recyclerView.getPaddingLeft();
        }

        public int getPaddingRight() {
            return recyclerView.getPaddingRight();
        }

        public int getPaddingTop() {
            return recyclerView.getPaddingTop();
        }

        public int getPaddingBottom() {
            return recyclerView.getPaddingBottom();
        }

        public void setMeasuredDimension(int width, int height) {
            recyclerView.setMeasuredDimension(width, height);
        }

        /** Measures each child (a row of spans at a time in a grid) and sizes the list to hold them all. */
        public void onMeasure(Recycler recycler, State state, int widthSpec, int heightSpec) {
            RecyclerView view = recyclerView;
            int span = spanCount();
            int available = MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
            int main = 0;
            int cross = 0;
            int rowMain = 0;
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                Rect extra = view.offsets(child);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int margins = lp.leftMargin + lp.rightMargin + extra.left + extra.right;
                int childWidth = span > 1
                        ? MeasureSpec.makeMeasureSpec(Math.max(0, available / span - margins), MeasureSpec.EXACTLY)
                        : getChildMeasureSpec(horizontal() ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                        : MeasureSpec.makeMeasureSpec(Math.max(0, available), MeasureSpec.getMode(widthSpec)), margins, lp.width);
                int childHeight = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        lp.topMargin + lp.bottomMargin + extra.top + extra.bottom, lp.height);
                child.measure(childWidth, childHeight);
                int w = child.getMeasuredWidth() + margins;
                int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + extra.top + extra.bottom;
                if (horizontal()) {
                    main += w;
                    cross = Math.max(cross, h);
                } else {
                    rowMain = Math.max(rowMain, h);
                    cross = Math.max(cross, span > 1 ? available : w);
                    if (i % span == span - 1 || i == view.getChildCount() - 1) {
                        main += rowMain;
                        rowMain = 0;
                    }
                }
            }
            int width = horizontal() ? main : cross;
            int height = horizontal() ? cross : main;
            setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthSpec),
                    resolveSize(height + getPaddingTop() + getPaddingBottom(), heightSpec));
        }

        void layoutChildren(int width) {
            RecyclerView view = recyclerView;
            int span = spanCount();
            int cell = (width - getPaddingLeft() - getPaddingRight()) / span;
            int x = getPaddingLeft();
            int y = getPaddingTop();
            int rowHeight = 0;
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                Rect extra = view.offsets(child);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int left = (span > 1 ? getPaddingLeft() + (i % span) * cell : x) + lp.leftMargin + extra.left;
                int top = y + lp.topMargin + extra.top;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + extra.left + extra.right;
                int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + extra.top + extra.bottom;
                if (horizontal()) {
                    x += w;
                } else {
                    rowHeight = Math.max(rowHeight, h);
                    if (i % span == span - 1 || i == view.getChildCount() - 1) {
                        y += rowHeight;
                        rowHeight = 0;
                    }
                }
            }
        }

        /** The first item whose end is past the scrolled-off part. */
        int firstVisible() {
            RecyclerView view = recyclerView;
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                if ((horizontal() ? child.getRight() : child.getBottom()) > view.scrollOffset) {
                    return i;
                }
            }
            return NO_POSITION;
        }

        /** The last item that starts inside the list's window; all of them before the list is laid out. */
        int lastVisible() {
            RecyclerView view = recyclerView;
            int size = horizontal() ? view.getWidth() : view.getHeight();
            if (size == 0) {
                return view.getChildCount() - 1;
            }
            int last = NO_POSITION;
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                if ((horizontal() ? child.getLeft() : child.getTop()) < view.scrollOffset + size) {
                    last = i;
                }
            }
            return last;
        }
    }
}
