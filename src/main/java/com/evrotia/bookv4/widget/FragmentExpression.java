/*
 * One page of an emoji picker: a grid of 21 cells, 20 emoji and a delete key at cell 20, with the
 * page number taken from the "position" argument. onCreate finds the EditText to write into, from
 * the target fragment if there is one, otherwise from the host activity's type. Tapping an emoji
 * inserts a bracketed code such as "[24]" at the cursor and covers it with an ImageSpan showing
 * the emoji. Tapping the delete cell sends a delete key press to the same EditText.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookReadTopicActivity;
import com.evrotia.bookv4.ui.CommentActivity;
import com.evrotia.bookv4.ui.CommentReplyActivity;
import com.evrotia.bookv4.ui.TopicPublishActivity;

import unnamed.ExpressionAdapter;
import unnamed.ExpressionResources;
import unnamed.Logger;

public class FragmentExpression extends Fragment implements AdapterView.OnItemClickListener{
	
	private static final String TAG = "FragmentExpression";
	
	
	private Activity activity;
	private CustomGridView gridView;
	private EditText commentEd;
	/**
	 * Zero-based page index; it selects both the drawable slice and the code range.
	 */
	private int current_pos = 0 ;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG, "onCreate");
		// A target fragment takes priority. Any target that is not a FragmentBookDiscuss is cast
		// to FragmentTopicDiscuss and throws if it is not one. Without a target, only four
		// activity types are handled; in any other host, commentEd stays null.
		Fragment fragment = getTargetFragment();
		if (fragment != null) {
			if (fragment instanceof FragmentBookDiscuss) {
				commentEd = ((FragmentBookDiscuss) getTargetFragment()).getEditText();
			} else {
				commentEd = ((FragmentTopicDiscuss) getTargetFragment()).getEditText();
			}
		}else{
			FragmentActivity activity = getActivity();
			if (activity instanceof BookReadTopicActivity) {
				commentEd = ((BookReadTopicActivity)getActivity()).getInputEdit();
			}
			else if (activity instanceof CommentActivity ) {
				commentEd = ((CommentActivity)getActivity()).getCommentEdit();
			}
			else if (activity instanceof CommentReplyActivity ) {
				commentEd = ((CommentReplyActivity)getActivity()).getInputEdit();
			}
			else if (activity instanceof TopicPublishActivity ) {
				commentEd = ((TopicPublishActivity)getActivity()).getDiscussEdit();
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Missing arguments or a layout failure are caught and printed, and null is then returned
		// as the view.
		try {
			current_pos = getArguments().getInt("position");
			Logger.log(TAG, "onCreateView========"+current_pos);
			view = inflater.inflate(R.layout.expression, null);
			gridView = (CustomGridView) view.findViewById(R.id.gv);
			gridView.setOnItemClickListener(this);
			initView();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	private void initView() {
		// 每页 21 格：20 个表情加一个删除键
		int[] drawables = new int[21];
		// Copies the slice starting at current_pos*21; for example, page 2 uses drawables[42..62].
		// The shared table must therefore hold at least (current_pos+1)*21 entries.
		for(int i = 0 ; i < 21; i++){
			drawables[i] = ExpressionResources.drawables[current_pos*21+i];
		}
		ExpressionAdapter adapter = new ExpressionAdapter(activity, drawables);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		// activity is cleared on detach; initView and onItemClick use it, so they need the
		// fragment to be attached.
		activity = null;
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
		// Cell 20 replays a delete key press on the EditText, which removes the character or span
		// before the cursor.
		if (pos == 20) {
			commentEd.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		} else {
			int index = commentEd.getSelectionStart();
			Editable editable = commentEd.getText();
			// Codes count 20 per page, while the drawable table counts 21 per page because of the
			// delete slot. Example: page 1, cell 3 gives "[24]" and drawable index 24; page 2,
			// cell 0 gives "[41]" but drawable index 42.
			String key = "["+(current_pos*20+(pos+1))+"]";
			editable.insert(index, key);
			Drawable drawable = getResources().getDrawable(ExpressionResources.drawables[(current_pos*21)+(pos)]);
			// The emoji is drawn as a square of the dp_20 dimension, matching the size used for
			// text-line icons.
			int size = activity.getResources().getDimensionPixelSize(R.dimen.dp_20);
			drawable.setBounds(0, 0, size, size);
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			Spannable spannableString = editable;
			// The span covers exactly the inserted code. EXCLUSIVE_EXCLUSIVE keeps text typed at
			// either edge from being drawn as part of the image.
			spannableString.setSpan(span,index ,index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	
	
}
