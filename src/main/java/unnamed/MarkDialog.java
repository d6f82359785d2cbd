package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 给选中的笔记写想法：确定后把想法存进每条笔记
 */
public class MarkDialog extends Dialog {
    public List<BookNote> notes = new ArrayList<BookNote>();
    public int mode;
    private MarkListener listener;

    public interface MarkListener {
        void onFinish();
    }

    public MarkDialog(Context context) {
        super(context);
    }

    public void setListener(MarkListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mark_dialog);
        final EditText editText = (EditText) findViewById(R.id.mark_edit);
        if (notes.size() > 0 && notes.get(0).hasRemark()) {
            editText.setText(notes.get(0).getRemark());
        }
        findViewById(R.id.mark_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.mark_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remark = editText.getText().toString();
                for (BookNote note : notes) {
                    note.setRemark(remark);
                    NoteManager.handleNote(getContext(), note);
                }
                if (listener != null) {
                    listener.onFinish();
                }
                dismiss();
            }
        });
    }
}
