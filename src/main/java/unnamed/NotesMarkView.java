/*
 * Builds the action bar shown inside NotesPopup for a list of selected notes: copy, remark,
 * underline, clear and, in POSITION_BELOW mode, a row of four colors. Each click writes changes
 * through NoteManager, reports to the popup's PopupListener and dismisses the popup.
 * POSITION_ABOVE gives the notes the last chosen color, while POSITION_BELOW starts from the first
 * note's own color. Color codes 201 to 204 map in order to the first four children of the radio
 * group.
 */
package unnamed;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

public class NotesMarkView extends LinearLayout implements View.OnClickListener {

	private Context context;
	private View rootView;
	private RadioGroup colorGroup;
	private RadioButton colorButton1, colorButton2, colorButton3, colorButton4;
	private TextView copyButton, markButton, lineButton;
	/**
	 * Static, so the last chosen color carries over to every later instance; starts at 201.
	 */
	private static int selectedColor = 201;
	private List<BookNote> notes = new ArrayList<BookNote>();
	private NotesPopup.PopupListener listener;
	private NotesPopup popup;
	private int mode;

	/**
	 * 修改选中笔记
	 * 
	 * @param context
	 * @param popup
	 * @param listener
	 * @param notes
	 */

	public NotesMarkView(Context context, NotesPopup popup, NotesPopup.PopupListener listener, List<BookNote> notes, int mode) {
		super(context);
		this.context = context;
		this.popup = popup;
		this.listener = listener;
		this.notes = notes;
		this.mode = mode;
		initView();
	}

	private void initView() {
		rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notes_popup_mark, this);
		// Below mode shows the color row and hides line2 and the underline button; above mode only
		// hides the color row.
		if (mode == NotesPopup.POSITION_BELOW) {
			rootView.findViewById(R.id.ly_color).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.line2).setVisibility(View.GONE);
			rootView.findViewById(R.id.notes_line).setVisibility(View.GONE);
		} else {
			
			rootView.findViewById(R.id.ly_color).setVisibility(View.GONE);
					
		}

		this.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		copyButton = (TextView) rootView.findViewById(R.id.notes_copy);
		copyButton.setOnClickListener(this);
		markButton = (TextView) rootView.findViewById(R.id.notes_mark);
		markButton.setOnClickListener(this);
		lineButton = (TextView) rootView.findViewById(R.id.notes_line);
		lineButton.setOnClickListener(this);
		
		rootView.findViewById(R.id.color_clean).setOnClickListener(this);
		
		colorGroup = (RadioGroup) rootView.findViewById(R.id.notes_color_group);
		colorButton1 = (RadioButton) colorGroup.findViewById(R.id.notes_color1);
		colorButton2 = (RadioButton) colorGroup.findViewById(R.id.notes_color2);
		colorButton3 = (RadioButton) colorGroup.findViewById(R.id.notes_color3);
		colorButton4 = (RadioButton) colorGroup.findViewById(R.id.notes_color4);
		
		
		if(mode== NotesPopup.POSITION_BELOW){
		// Seeds the check from the first note so the row shows its color; a code outside 201 to
		// 204 leaves nothing checked.
		if (notes.size() > 0) {
			selectedColor =notes.get(0).getColor();
		}
		switch (selectedColor) {
		case 201:
			setColorSelected(0);
			break;
		case 202:
			setColorSelected(1);
			break;
		case 203:
			setColorSelected(2);
			break;
		case 204:
			setColorSelected(3);
			break;
		}}
		// Attached only after the initial check, so seeding the selection neither saves the notes
		// nor dismisses the popup.
		colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than buttons 2 to 4 falls back to 201.
				if (checkedId == colorButton2.getId()) {
					selectedColor = 202;
				} else if (checkedId == colorButton3.getId()) {
					selectedColor = 203;
				} else if (checkedId == colorButton4.getId()) {
					selectedColor = 204;
				} else{
					selectedColor = 201;
				}

				// Every note is recolored and saved before done is reported and the popup closes.
				for (BookNote note : notes) {
					note.setColor(selectedColor);
					NoteManager.saveNote(context, note);
				}
				if (listener != null) {
					listener.onAction(NotesPopup.PopupListener.ACTION_DONE);
				}
				popup.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.color_clean) {

			// Notes are deleted only in below mode; in above mode clearing just reports done.
			if (mode == NotesPopup.POSITION_BELOW) {

				NoteManager.deleteNotes(context, notes);
			} 
			if (listener != null) {
				listener.onAction(NotesPopup.PopupListener.ACTION_DONE);
			}
			
		} else if (v.getId() == R.id.notes_copy) {

			if (listener != null) {
				listener.onAction(NotesPopup.PopupListener.ACTION_COPY);
			}
			// Contents are joined with no separator, and each "§" becomes a newline plus four tabs
			// on the clipboard; empty text only shows a toast.
			String text = "";
			for (BookNote temp : notes) {
				text += temp.getContent();
			}
			if(text.length()>0){
				StatisticsAgent.onEvent(context, "click_copy");
				ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(text.replace("§", "\n\t\t\t\t"));
				Toast.makeText(context, "已复制", 0).show();
			}else{
				Toast.makeText(context, "请选择内容复制", 0).show();
			}
		} else if (v.getId() == R.id.notes_mark) {
			// In above mode the notes take the current color before the dialog opens; the dialog
			// gets the same list and mode.
			if (mode == NotesPopup.POSITION_ABOVE) {
				for (BookNote temp : notes) {
					temp.setColor(selectedColor);
				}
			} 
			StatisticsAgent.onEvent(context, "click_notes");
			MarkDialog dialog = new MarkDialog(context);
			dialog.notes = notes;
			dialog.mode = mode;
			dialog.setListener(new MarkDialog.MarkListener() {

				@Override
				public void onFinish() {
					listener.onAction(NotesPopup.PopupListener.ACTION_DONE);
				}
			});
			dialog.show();
		} else if (v.getId() == R.id.notes_line) {
			StatisticsAgent.onEvent(context, "click_book_excerpts");
			// Above mode gives every note the last chosen color; below mode gives all notes the
			// first note's color; either way each is merged through handleNote.
			if (mode == NotesPopup.POSITION_ABOVE) {
				for (BookNote temp : notes) {
					temp.setColor(selectedColor);
					NoteManager.handleNote(context, temp);
				}
			} else {
				if (notes.size() > 0) {
					BookNote temp = notes.get(0);
					for (BookNote note : notes) {
						note.setColor(temp.getColor());
						NoteManager.handleNote(context, note);
					}
				}
			}
			if (listener != null) {
				listener.onAction(NotesPopup.PopupListener.ACTION_DONE);
			}
		}
		// Every click path ends here, so the popup closes even while the remark dialog is showing.
		popup.dismiss();
	}

	/**
	 * Checks only the child at position and only if it is a RadioButton; a position past the last
	 * child does nothing.
	 */
	public void setColorSelected(int position) {
		for (int i = 0; i < colorGroup.getChildCount(); i++) {
			if (i == position) {
				View v = colorGroup.getChildAt(position);
				if (v instanceof RadioButton) {
					((RadioButton) v).setChecked(true);
				}
				break;
			}
		}
	}
}
