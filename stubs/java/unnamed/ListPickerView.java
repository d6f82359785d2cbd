// Stand-in for UnionPay's list picker of the order panel (not served); its item clicks act only inside the SDK.
package unnamed;

import android.content.Context;
import android.view.View;

import com.unionpay.mobile.android.views.order.AbstractMethod;

public class ListPickerView extends AbstractMethod {

    public ListPickerView(Context context) {
        super(context);
    }

    public static void handleViewClick(ListPickerView picker, View view) {
    }
}
