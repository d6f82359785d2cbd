/*
 * Builds a full-width options dialog anchored to the bottom, with a list of text rows and a fixed
 * cancel row. newIPhoneStyleOptions wires the dialog, list, adapter and click handling into an
 * OptionsInfo. The caller then adds or deletes options and sets a title, and setIPhoneStyleOptions
 * pushes those into the dialog and adapter. Options live in an insertion-ordered map, and removed
 * Option objects wait in a pool for reuse. When done, releaseIPhoneStyleOptions must be called,
 * since an unreleased OptionsInfo throws from finalize.
 */
package com.evrotia.bookv4.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class IPhoneStyle {

    /**
     * Return true to let the dialog dismiss after the click, false to keep it open; textId is the
     * id that was given to addOption.
     */
    public interface OnOptionClickListener {
        public boolean onOptionClick(OptionsInfo optionsInfo, int textId);
    }

    /**
     * Set to the text of the last non-null title passed to an InternalDialog that has a custom
     * title view; shared by all dialogs.
     */
    public static String Email_ADDRESS;

    /**
     * Caches a row's title view in the row's tag so recycled rows skip findViewById.
     */
    static class Holder {

        private TextView title;

        private Holder() {
        }
    }

    /**
     * Holds the state of one options dialog; add and delete calls only record changes and set
     * mChanged, which setIPhoneStyleOptions later reads to refresh the adapter.
     */
    public static class OptionsInfo {

        private Dialog mDialog;

        private ListView mListView;

        private IPhoneStyleListAdapter mListAdapter;


        /**
         * Keyed by option id and kept in insertion order, which becomes the row order; putting an
         * id that already exists replaces its Option but keeps its place.
         */
        private LinkedHashMap<Integer, Option> mOptionsMap;

        /**
         * Option objects removed from the map, reused by addOption before a new one is allocated.
         */
        private LinkedList<Option> mOptionPool;

        /**
         * True when the map changed since the adapter was last filled; cleared by
         * setIPhoneStyleOptions.
         */
        private boolean mChanged;

        private OnOptionClickListener mOptionClickListener;

        private CharSequence mTitle;


        /**
         * Once true, add and delete calls throw IllegalArgumentException, and finalize no longer
         * throws.
         */
        private boolean mReleased;

        private OptionsInfo() {
            mTitle = "";
            mOptionsMap = new LinkedHashMap<Integer, Option>();
            mOptionPool = new LinkedList<Option>();

        }

        public void setTitle(CharSequence title) {
            mTitle = title;
        }

        public CharSequence getmTitle() {
            return mTitle;
        }

        public void getTitle() {
            if (mTitle != null) {
                getmTitle();
            }
        }

        public Dialog getDialog() {
            return mDialog;
        }


        public void deleteAllOptions() {
            if (mReleased) {
                throw new IllegalArgumentException();
            }

            // iterate over a copy, deleteOption modifies the map
            for (Integer optionId : new ArrayList<Integer>(mOptionsMap.keySet())) {
                deleteOption(optionId);
            }
        }

        /**
         * Marks the options changed even when no option had this id. A removed Option goes to the
         * front of the pool while addOption takes from the back, so the oldest deleted one is
         * reused first: delete A, then B, the pool is [B, A], and the next add reuses A.
         */
        public void deleteOption(int itemId) {
            if (mReleased) {
                throw new IllegalArgumentException();
            }

            mChanged = true;
            Option option = mOptionsMap.remove(itemId);
            if (option != null) {
                mOptionPool.addFirst(option);
            }
        }

        public void addOption(int optionId, CharSequence opitonText) {
            if (mReleased) {
                throw new IllegalArgumentException();
            }

            mChanged = true;
            Option option;
            if (!mOptionPool.isEmpty()) {
                option = mOptionPool.removeLast();
            } else {
                option = new Option();
            }

            option.mItemId = optionId;
            option.mItemText = opitonText;
            mOptionsMap.put(optionId, option);
        }

        /**
         * Ids are the array indexes 0 to length-1, so calling this again replaces earlier options
         * with those ids rather than appending after them.
         */
        public void addOptions(String[] opitonTexts) {
            if (mReleased) {
                throw new IllegalArgumentException();
            }
            for (int i = 0, len = opitonTexts.length; i < len; i++) {
                addOption(i, opitonTexts[i]);
            }
        }


        public void setOptionClickListener(OnOptionClickListener optionClickListener) {
            mOptionClickListener = optionClickListener;
        }

        /**
         * Drops every reference and clears the adapter's list; the instance can't be used
         * afterwards, and add or delete calls throw.
         */
        public void release() {
            mReleased = true;
            mOptionsMap.clear();
            mOptionsMap = null;
            mOptionPool.clear();
            mOptionPool = null;
            mDialog = null;
            mListView = null;
            mListAdapter.clearListData();
            mListAdapter = null;
            mOptionClickListener = null;
        }

        /**
         * Throws when an instance is collected without release having been called.
         */
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            if (!mReleased) {
                throw new RuntimeException("Maybe forget to release OptionsInfo instance!");
            }
        }

        static class Option {
            private int mItemId;

            private CharSequence mItemText;

            private Option() {
            }

            @Override
            public String toString() {
                return String.valueOf(mItemText);
            }

        }

    }

    /**
     * Shows the list given to setItems, one row per item, using each item's toString as the row
     * text.
     */
    static class IPhoneStyleListAdapter extends BaseAdapter {

        private Context mContext;

        private LayoutInflater mInflater;

        private List mItems;

        /**
         * Cached size of mItems, set only in setItems, so getCount doesn't see later changes to
         * the list until setItems runs again.
         */
        private int mCount;

        private IPhoneStyleListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Clears the previous list before taking the new one; setIPhoneStyleOptions passes a fresh
         * copy each time, so this clearing never touches the option map.
         */
        public void setItems(List items) {
            clearListData();
            mItems = items;
            mCount = items != null ? items.size() : 0;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; item clicks read the Option's own id instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                convertView = newIPhoneStyleOption(mContext, parent, true);
                holder = new Holder();
                convertView.setTag(holder);
                holder.title = (TextView) convertView.findViewById(android.R.id.title);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.title.setText(String.valueOf(getItem(position)));
            return convertView;
        }

        public void clearListData() {
            if (mItems != null) {
                try {
                    // Clearing is skipped silently if the list refuses it, for example an
                    // unmodifiable list.
                    mItems.clear();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Creates the dialog but neither shows it nor fills the list; options appear only after
     * setIPhoneStyleOptions, and the caller shows the dialog through getDialog.
     */
    public static OptionsInfo newIPhoneStyleOptions(Activity activity, OnOptionClickListener optionClickListener) {
        final OptionsInfo optionsInfo = new OptionsInfo();

        final InternalDialog dialog = new InternalDialog(activity, R.style.iPhone_style_options_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final View anchor = LayoutInflater.from(activity).inflate(R.layout.iphone_style_options, null);
        final ListView listView = (ListView) anchor.findViewById(android.R.id.list);

        // The cancel row is a footer with its own click listener that only dismisses the dialog;
        // adding it as not selectable keeps it out of the item click handler below.
        final View footer = newIPhoneStyleOption(activity, listView, false);
        final TextView cancelView = (TextView) footer.findViewById(android.R.id.title);
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                optionsInfo.mDialog.dismiss();

            }
        });
        final IPhoneStyleListAdapter listAdapter = new IPhoneStyleListAdapter(activity);
        listView.addFooterView(footer, null, false);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // With no listener every click dismisses; otherwise the listener's return value
                // decides. The position is resolved through the list view, so it yields the Option
                // and its id.
                boolean dismiss = true;
                if (optionsInfo.mOptionClickListener != null) {
                    dismiss = optionsInfo.mOptionClickListener.onOptionClick(optionsInfo,
                            ((OptionsInfo.Option) adapterView.getItemAtPosition(position)).mItemId);
                }
                if (dismiss) {
                    optionsInfo.mDialog.dismiss();
                }
            }
        });

        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(anchor, contentParams);

        // Looks up a title view inside the inflated layout; when one exists,
        // InternalDialog.setTitle writes to it instead of the window title, and the empty title
        // set next makes it visible.
        View title = dialog.findViewById(android.R.id.title);
        if (title instanceof TextView) {
            dialog.setCustomTitle((TextView) title);
        }
        dialog.setTitle("");

        setAttributes(dialog);

        optionsInfo.mDialog = dialog;
        optionsInfo.mListView = listView;
        optionsInfo.mListAdapter = listAdapter;
        optionsInfo.mOptionClickListener = optionClickListener;

        return optionsInfo;
    }

    static class InternalDialog extends Dialog {

        private TextView mCustomTitle;

        public InternalDialog(Context context) {
            super(context);
        }

        public InternalDialog(Context context, int theme) {
            super(context, theme);
        }

        protected InternalDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        /**
         * Once set, setTitle goes to this view: null hides it, and any other text shows it.
         */
        protected void setCustomTitle(TextView title) {
            mCustomTitle = title;
        }

        @Override
        public void setTitle(CharSequence title) {
            if (mCustomTitle != null) {
                if(title == null) {
                    mCustomTitle.setVisibility(View.GONE);
                } else {
                    mCustomTitle.setText(title);
                    Email_ADDRESS = title.toString();
                    mCustomTitle.setVisibility(View.VISIBLE);
                }
            } else {
                super.setTitle(title);
            }
        }
    }

    /**
     * Widens the window to the screen, anchors it to the bottom and lets a touch outside the
     * dialog cancel it.
     */
    private static void setAttributes(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(true);
        Window mainWindow = dialog.getWindow();
        WindowManager.LayoutParams params = mainWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mainWindow.setAttributes(params);
        mainWindow.setGravity(Gravity.BOTTOM);
        mainWindow.setSoftInputMode(3);
    }

    /**
     * Re-applies the title on every call, but rebuilds the adapter's list only when options
     * changed; the list is a copy of the map values in insertion order.
     */
    public static void setIPhoneStyleOptions(OptionsInfo optionsInfo) {
        optionsInfo.getDialog().setTitle(optionsInfo.mTitle);

        if (optionsInfo.mChanged) {
            optionsInfo.mChanged = false;
            final IPhoneStyleListAdapter listAdapter = optionsInfo.mListAdapter;
            listAdapter.setItems(new ArrayList<OptionsInfo.Option>(optionsInfo.mOptionsMap.values()));
            listAdapter.notifyDataSetChanged();
        }

    }


    public static void releaseIPhoneStyleOptions(OptionsInfo optionsInfo) {
        if (optionsInfo != null) {
            optionsInfo.release();
        }
    }

    /**
     * When normal is true this inflates the regular row layout, otherwise the cancel layout; list
     * layout params are set so the view can serve as a list row or footer.
     */
    private static View newIPhoneStyleOption(Context context, ViewGroup parent, boolean normal) {
        final View itemView = LayoutInflater.from(context).inflate(normal ? R.layout.btn_iphone_style_option_normal
                : R.layout.btn_iphone_style_option_cancel, parent, false);
        itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return itemView;
    }

}
