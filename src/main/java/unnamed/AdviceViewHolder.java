/*
 * Shows the book names of a BookIndexItem as a rotating vertical ticker. bind rebuilds the
 * ViewFlipper with one inflated row per BookDetail, then starts automatic flipping only when more
 * than one row exists.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evrotia.bookv4.R;

import java.util.List;

public class AdviceViewHolder extends RecyclerView.ViewHolder {


    private Activity activity;
    private View rootView;
    private ViewFlipper adviceFlipper;
    private List<BookDetail> books;

    public AdviceViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        this.rootView = itemView;
        initViews();
    }

    private void initViews() {
        adviceFlipper = (ViewFlipper) rootView.findViewById(R.id
                .vf_user_advice);
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id
                .vf_user_layout);
    }

    /**
     * Does nothing when the item's list is null or empty, so the flipper keeps the rows a previous
     * bind left.
     */
    public void bind(BookIndexItem item) {
        if (item.list != null && item.list.size() > 0) {
            this.books = item.list;
            // Clearing first stops a recycled holder from stacking new rows after the previous
            // item's rows.
            adviceFlipper.removeAllViews();
            for (int i = 0; i < this.books.size(); i++) {
                final BookDetail book = books.get(i);
                View viewFlipperItem = LayoutInflater.from(activity).inflate(R.layout.item_viewflipper_advice,
                        null);
                TextView name = (TextView) viewFlipperItem.findViewById(R.id.tv_user_advise);
                // A null BookName falls back to an empty string.
                name.setText(book.BookName != null ? book.BookName : "");
                viewFlipperItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                adviceFlipper.addView(viewFlipperItem);
            }

            adviceFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_in));
            adviceFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_out));

            // A single row has nothing to rotate to, so flipping stops. For example, two books
            // start the cycle and one book stays static.
            if (adviceFlipper != null && adviceFlipper.getChildCount() > 1) {
                adviceFlipper.startFlipping();
            } else {
                adviceFlipper.stopFlipping();
            }
        }
    }
}
