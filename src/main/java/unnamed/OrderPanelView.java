/*
 * Builds a vertical panel with an optional content view above a CViewMethods button bar. The type
 * picks the content view: a ListPickerView for TYPE_LIST, a LinkTextView for TYPE_LINK, or none.
 * The two item and button factories call buildContent at once, but create does not, so its caller
 * sets fields and calls buildContent itself. Title, subtitle, items, selectable, flags and button
 * image are read only inside buildContent. setOrderData, setExtraData, setFooterData,
 * setContentIcon and setCallbacks forward only to views that already exist.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.unionpay.mobile.android.global.b;
import com.unionpay.mobile.android.languages.c;
import com.unionpay.mobile.android.views.order.AbstractMethod;
import com.unionpay.mobile.android.views.order.CViewMethods;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OrderPanelView
 * <p/>
 * Vertical panel holding an optional content view (list picker or link text)
 * above a button bar.
 */

public final class OrderPanelView extends LinearLayout {

    /**
     * Chooses the content view in buildContent; compared against TYPE_LIST and TYPE_LINK only.
     */
    private int type;
    /**
     * Bit set handed to the button bar after buildContent clears the bit of the content type.
     */
    private int flags;
    private Drawable icon;
    private AbstractMethod contentView;
    private JSONObject extraData;
    private JSONObject footerData;
    private String title;
    private String subtitle;
    private JSONArray itemArray;
    private List<Map<String, Object>> itemList;
    private JSONObject orderData;
    private boolean selectable;
    private CViewMethods buttonBar;
    private Drawable buttonImage;
    private Context context;

    /**
     * Joins every listener type the panel forwards, so setCallbacks can cast one object to each of
     * them.
     */
    public interface Callbacks extends ListPickerView.Callback, AbstractMethod.a, AbstractMethod.b,
            CViewMethods.a {
    }

    private OrderPanelView(Context context) {
        super(context);
        // Both start at 0, so buildContent on a plain panel makes no content view and gives the
        // bar no flag bits.
        type = ButtonFlags.TYPE_NONE;
        flags = ButtonFlags.TYPE_NONE;
        this.context = context;
        // 1 is LinearLayout.VERTICAL, so the content view stacks above the button bar added after
        // it.
        setOrientation(1);
    }

    /* Factory methods */

    public static OrderPanelView create(Context context, Drawable icon) {
        OrderPanelView panel = new OrderPanelView(context);
        panel.icon = icon;
        return panel;
    }

    public static OrderPanelView createWithButton(Context context, Drawable icon, Drawable buttonImage) {
        OrderPanelView panel = new OrderPanelView(context);
        panel.buttonImage = buttonImage;
        // buildContent then clears this bit from flags: 2 & ~2 gives 0, so the bar gets no link
        // bit.
        panel.type = ButtonFlags.TYPE_LINK;
        panel.flags = ButtonFlags.TYPE_LINK;
        panel.icon = icon;
        panel.buildContent();
        return panel;
    }

    public static OrderPanelView createWithItems(Context context, JSONArray items, List<Map<String, Object>> itemList,
                                                 Drawable icon, Drawable buttonImage, String subtitle) {
        OrderPanelView panel = new OrderPanelView(context);
        panel.buttonImage = buttonImage;
        // Same as the link case: 1 & ~1 leaves flags at 0 for the bar. orderData and selectable
        // are still unset here, so the list picker is built with null and false.
        panel.type = ButtonFlags.TYPE_LIST;
        panel.flags = ButtonFlags.TYPE_LIST;
        panel.icon = icon;
        panel.itemArray = items;
        panel.itemList = itemList;
        panel.subtitle = subtitle;
        panel.buildContent();
        return panel;
    }

    public final int getType() { return type; }

    /* Builder methods */

    public final OrderPanelView setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public final OrderPanelView setButtonImage(Drawable buttonImage) {
        this.buttonImage = buttonImage;
        return this;
    }

    public final OrderPanelView setCallbacks(Callbacks callbacks) {
        // Only views built by buildContent receive the callbacks; calling this earlier wires
        // nothing, and the call is not remembered.
        if (contentView != null) {
            contentView.a((AbstractMethod.b) callbacks);
            contentView.a((AbstractMethod.a) callbacks);
            if (contentView instanceof ListPickerView)
                ((ListPickerView) contentView).setCallback((ListPickerView.Callback) callbacks);
        }
        if (buttonBar != null) {
            buttonBar.a(callbacks);
        }
        return this;
    }

    public final OrderPanelView setTitle(String title) {
        this.title = title;
        return this;
    }

    public final OrderPanelView setItems(List<Map<String, Object>> itemList) {
        this.itemList = itemList;
        return this;
    }

    public final OrderPanelView setItemArray(JSONArray itemArray) {
        this.itemArray = itemArray;
        return this;
    }

    public final OrderPanelView setOrderData(JSONObject orderData) {
        this.orderData = orderData;
        // Stored for later builds and also pushed to an existing ListPickerView; a LinkTextView
        // ignores it.
        if (contentView != null && (contentView instanceof ListPickerView)) {
            ((ListPickerView) contentView).setOrderData(this.orderData);
        }
        return this;
    }

    public final OrderPanelView setSelectable(boolean selectable) {
        // Read only by buildContent, so a list picker that already exists keeps its old setting.
        this.selectable = selectable;
        return this;
    }

    public final OrderPanelView setType(int type) {
        this.type = type;
        return this;
    }

    public final OrderPanelView setContentIcon(Drawable drawable) {
        if (contentView != null) {
            contentView.a(drawable);
        }
        return this;
    }

    public final OrderPanelView setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public final OrderPanelView setExtraData(JSONObject extraData) {
        this.extraData = extraData;
        // Reaches only a LinkTextView content view; otherwise the value waits for buildContent.
        if (contentView != null && (contentView instanceof LinkTextView))
            ((LinkTextView) contentView).setExtraData(this.extraData);
        return this;
    }

    public final String getValue() {
        // Null unless the content view is a LinkTextView.
        if (contentView != null && (contentView instanceof LinkTextView))
            return ((LinkTextView) contentView).getValue();
        return null;
    }

    public final OrderPanelView setFooterData(JSONObject footerData) {
        this.footerData = footerData;
        if (contentView != null && (contentView instanceof LinkTextView))
            ((LinkTextView) contentView).setFooterData(this.footerData);
        return this;
    }

    public final void buildContent() {
        // Content is rebuilt from the current fields; the views are added with addView and nothing
        // is removed first.
        contentView = null;
        if (type == ButtonFlags.TYPE_LIST) {
            // Example: flags 5 (TYPE_LIST | FLAG_TITLE) becomes 4, so the bar keeps the title bit
            // and drops the list bit.
            flags &= ~ButtonFlags.TYPE_LIST;
            ListPickerView lpv;
            contentView = lpv = new ListPickerView(context, this.itemList, this.subtitle);
            lpv.c(c.by.bt);
            lpv.d(c.by.bu);
            lpv.setOrderData(this.orderData);
            lpv.setItemArray(this.itemArray);
            lpv.setSelectable(this.selectable);
            lpv.setExtraIcon(com.unionpay.mobile.android.resource.c.a(context).a(2014));
            com.unionpay.mobile.android.resource.c resources = com.unionpay.mobile.android.resource.c.a(context);
            lpv.setStateIcons(resources.a(1015), resources.a(1016), resources.a(1002));
        } else if (type == ButtonFlags.TYPE_LINK) {
            flags &= ~ButtonFlags.TYPE_LINK;
            LinkTextView ltv;
            contentView = ltv = new LinkTextView(context);
            ltv.c(c.by.bv);
            ltv.d(c.by.bw);
            ltv.setExtraData(this.extraData);
            ltv.setFooterData(this.footerData);
        }
        if (contentView != null) {
            contentView.a();
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the top margin comes from
            // b.a.
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -2);
            contentParams.topMargin = b.a;
            addView(contentView, contentParams);
        }
        // Built for every type, including none; it gets the icon, the remaining flag bits, then
        // labels and images keyed by the same bit values.
        buttonBar = new CViewMethods(context);
        buttonBar.a(icon);
        buttonBar.a(flags);
        HashMap<Integer,String> labelsMap = new HashMap<>();
        labelsMap.put(ButtonFlags.TYPE_LIST, c.by.bt);
        // The title is copied as it is now, so a later setTitle does not reach this bar.
        labelsMap.put(ButtonFlags.FLAG_TITLE, title);
        labelsMap.put(ButtonFlags.FLAG_BUTTON, c.by.bo);
        labelsMap.put(ButtonFlags.TYPE_LINK, c.by.bv);
        buttonBar.a(labelsMap);
        HashMap<Integer,Drawable> buttonsMap = new HashMap<>();
        // Every key maps to the same buttonImage, which may be null when create was used.
        buttonsMap.put(ButtonFlags.TYPE_LIST, this.buttonImage);
        buttonsMap.put(ButtonFlags.FLAG_TITLE, this.buttonImage);
        buttonsMap.put(ButtonFlags.FLAG_BUTTON, this.buttonImage);
        buttonsMap.put(ButtonFlags.TYPE_LINK, this.buttonImage);
        buttonBar.b(buttonsMap);
        buttonBar.a(c.by.bx).a();
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -2);
        // Added after the content view, so in the vertical layout it sits below it.
        addView(buttonBar, buttonParams);
    }

    public final void setListSelection(int selection) {
        // Does nothing unless the content view is a ListPickerView.
        if (contentView != null && contentView instanceof ListPickerView)
            ((ListPickerView) contentView).setSelection(selection);
    }

}
