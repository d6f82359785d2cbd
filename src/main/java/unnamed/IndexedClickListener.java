/*
 * Click handler that keeps a fixed index; each click passes a fixed tag and the text " touched
 * <index>" to h.c, then calls b(index) on CViewMethods.a(methods) only when that result is
 * non-null.
 */
package unnamed;

import android.view.View;

import com.unionpay.mobile.android.utils.h;
import com.unionpay.mobile.android.views.order.CViewMethods;

public final class IndexedClickListener implements android.view.View.OnClickListener {

    public IndexedClickListener(CViewMethods cviewmethods, int i) {
        methods = cviewmethods;
        index = i;
    }

    public final void onClick(View view) {
        h.c("uppay", " touched ".concat(String.valueOf(index)));
        if(CViewMethods.a(methods) != null)
            CViewMethods.a(methods).b(index);
    }

    private final int index;
    private final CViewMethods methods;
}
