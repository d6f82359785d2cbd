/*
 * Shows a list of strings as single TextView rows and highlights the row whose text equals the
 * stored selected value; the strings come from a List or an array, depending on which constructor
 * ran. A row click reads the position from the row's tag and records it through setSelectedIndex,
 * which stores the matching value and redraws. It then tells the optional
 * OnChooseItemClickListener. Rows are matched by value, so rows with equal text all show the
 * selected background. The text-size field starts at 0 and getView applies it as is, so
 * setTextSize should be called before rows are drawn.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class ChooseItemAdapter extends ArrayAdapter<String> {

    /**
     * Only one of items and itemArray is set, by whichever constructor is used. The setters look
     * at items before itemArray, and getSelectedIndex checks itemArray first.
     */
    private List<String> items;
    private String[] itemArray;
    private Context context;
    private int selectedIndex = -1;
    /**
     * Drives the highlight in getView. It is compared by equals against each row's raw value, not
     * by position.
     */
    private String selectedValue = "";
    private Drawable selectedBackground;
    private View.OnClickListener itemClickListener;
    private OnChooseItemClickListener onItemClickListener;
    private int normalBackgroundRes;
    private float textSize;

    public ChooseItemAdapter(Context c, List<String> items, int backgroundRes, int backgroundUnselect) {
        super(c, R.string.no_data, items);
        this.context = c;
        this.items = items;
        selectedBackground = context.getResources().getDrawable(backgroundRes);
        normalBackgroundRes = backgroundUnselect;
        initClickListener();
    }

    public ChooseItemAdapter(Context c, String[] items, int backgroundRes, int backgroundUnselect) {
        super(c, R.string.no_data, items);
        this.context = c;
        this.itemArray = items;
        selectedBackground = context.getResources().getDrawable(backgroundRes);
        normalBackgroundRes = backgroundUnselect;
        initClickListener();
    }

    private void initClickListener() {
        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the row position set in getView, so a recycled row reports the
                // position it shows now.
                selectedIndex = (Integer) v.getTag();
                setSelectedIndex(selectedIndex);
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, selectedIndex);
            }
        };
    }

    //重置选中项
    public void setSelectedIndex(int index) {
        // Only the upper bound is checked, so callers must pass a non-negative index. An index
        // past the end leaves the stored value and the rows unchanged.
        if (items != null && index < items.size()) {
            selectedIndex = index;
            selectedValue = items.get(index);
            notifyDataSetChanged();
        } else if (itemArray != null && index < itemArray.length) {
            selectedIndex = index;
            selectedValue = itemArray[index];
            notifyDataSetChanged();
        }
    }

    //重置选中项名称
    public void setSelectedIndexSilently(int index) {
        // Unlike setSelectedIndex, this stores the index even when it is out of range and does not
        // call notifyDataSetChanged, so the highlight changes only on the next redraw.
        selectedIndex = index;
        if (items != null && index < items.size()) {
            selectedValue = items.get(index);
        } else if (itemArray != null && index < itemArray.length) {
            selectedValue = itemArray[index];
        }
    }

    public int getSelectedIndex() {
        // An index at or past the end, such as 5 for three items, is reported as -1.
        if (itemArray != null && selectedIndex < itemArray.length) {
            return selectedIndex;
        } else if (items != null && selectedIndex < items.size()) {
            return selectedIndex;
        }
        return -1;
    }

    public void setTextSize(float f) {
        textSize = f;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            textView = (TextView) inflater.inflate(R.layout.choose_item, parent, false);
        } else {
            textView = (TextView) convertView;
        }

        textView.setTag(Integer.valueOf(position));

        String value = "";
        if (items != null) {
            value = (position < items.size()) ? items.get(position) : "";
        } else if (itemArray != null) {
            value = (position < itemArray.length) ? itemArray[position] : "";
        }
         //去掉有些列表内容中的‘不限’字样
        if (value.contains("不限")) {
            textView.setText("不限");
        } else {
            textView.setText(value);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        if (selectedValue != null && selectedValue.equals(value)) {
            textView.setBackgroundDrawable(selectedBackground);
        } else {
            textView.setBackgroundDrawable(context.getResources().getDrawable(normalBackgroundRes));
        }
        // Set after the background, because setting a background drawable can replace the view's
        // padding. The 20 is in pixels.
        textView.setPadding(20, 0, 0, 0);
        textView.setOnClickListener(this.itemClickListener);
        return textView;
    }

    public void setOnItemClickListener(OnChooseItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnChooseItemClickListener {
        public void onItemClick(View v, int position);
    }

}
