/*
 * Forwards each click, with the clicked view, to ListPickerView.handleViewClick for the stored
 * picker.
 */
package unnamed;

import android.view.View;

final class ViewClickForwarder implements View.OnClickListener {

    final ListPickerView listPicker;

    ViewClickForwarder(ListPickerView listpickerview) {
        listPicker = listpickerview;
    }

    public final void onClick(View view) {
        ListPickerView.handleViewClick(listPicker, view);
    }
}
