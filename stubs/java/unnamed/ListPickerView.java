// Stand-in for UnionPay's list picker of the order panel (not served); its item clicks act only inside the SDK.
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.unionpay.mobile.android.views.order.AbstractMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class ListPickerView extends AbstractMethod {

    public interface Callback {
    }

    private List<Map<String, Object>> items;
    private JSONObject orderData;
    private JSONArray itemArray;
    private boolean selectable;
    private Drawable extraIcon;
    private Callback callback;
    private int selection;

    public ListPickerView(Context context) {
        super(context);
    }

    public ListPickerView(Context context, List<Map<String, Object>> items, String subtitle) {
        super(context);
        this.items = items;
        this.hint = subtitle;
    }

    public static void handleViewClick(ListPickerView picker, View view) {
    }

    public void setOrderData(JSONObject orderData) {
        this.orderData = orderData;
    }

    public void setItemArray(JSONArray itemArray) {
        this.itemArray = itemArray;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setExtraIcon(Drawable extraIcon) {
        this.extraIcon = extraIcon;
    }

    public void setStateIcons(Drawable normal, Drawable selected, Drawable disabled) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }
}
