/*
 * Shows one page of the intro slides, with its layout passed in through newInstance. Only the
 * lead_intro3 page wires its start button, which marks the intro as seen, opens MainActivity and
 * closes the host activity. Before opening it, the current user's collection file, transcode file
 * and backup folder are checked, and openright is added when all three hold nothing.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.MainActivity;

import java.io.File;

import unnamed.FileUtils;
import unnamed.SharedPrefsHelper;
import unnamed.DateTextUtils;
import unnamed.BookRackLoader;
import androidx.annotation.Nullable;

/**
 * 引导页中单页的Fragment
 * 
 */
public class FragmentSlide extends Fragment implements View.OnClickListener {

	private static final String ARG_LAYOUT_RES_ID = "layoutResId";

	private int layoutResId;
	private boolean flag;

	public static FragmentSlide newInstance(int layoutResId) {
		FragmentSlide sampleSlide = new FragmentSlide();

		Bundle args = new Bundle();
		// The layout id goes into the arguments, so it is restored when the system recreates the
		// fragment.
		args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
		sampleSlide.setArguments(args);

		return sampleSlide;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
			layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
			// flag is true only for lead_intro3, the page that holds the start button.
			switch (layoutResId) {
			case R.layout.lead_intro3:
				flag = true;
				break;
			default:
				break;
			}
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(layoutResId, container, false);
		if (flag) {
			view.findViewById(R.id.iv_start).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_start:
			skipToMain(null);
			break;

		default:
			break;
		}

	}

	private void skipToMain(String msg) {
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("first", Activity.MODE_PRIVATE).edit();
		// Writing false under isfrist in the "first" prefs records that the intro was seen; commit
		// writes synchronously before the activity switch.
		editor.putBoolean("isfrist", false);
		editor.commit();

		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.putExtra("push", msg);

		String openRightHasData = null;
		String dirPath = null;
		String[] fileNames = null;
		String userid = null;

		// Without a saved ggid, the id "tourist" is used, so the files read become tourist_
		// followed by each file name.
		if (SharedPrefsHelper.getString2(getActivity(), "ggid") == null) {
			userid = "tourist";
		} else {
			userid = SharedPrefsHelper.getString2(getActivity(), "ggid");
		}

		openRightHasData = FileUtils.readFileLines(BookRackLoader.userDir + userid + "_"
				+ BookRackLoader.bookCollectFile);

		dirPath = FileUtils.readFileLines(BookRackLoader.userDir + userid + "_" + BookRackLoader.transcodeFile);

		File f = new File(BookRackLoader.getBackupPath(getActivity()));
		if (f != null && f.isDirectory()) {
			fileNames = f.list();
		}

		// True only when the text is neither blank nor exactly "{}\n"; for example, both "{}\n"
		// and "" give false, and the inner blank test repeats the outer one.
		boolean isBookCollectData = (!DateTextUtils.isBlank(openRightHasData) && !(!DateTextUtils.isBlank(openRightHasData) && "{}\n"
				.equals(openRightHasData)));
		boolean isBookTransCodeData = (!DateTextUtils.isBlank(dirPath) && !(!DateTextUtils.isBlank(dirPath) && "{}\n"
				.equals(dirPath)));
		// A missing or non-directory backup path leaves fileNames null, which counts as no local
		// data.
		boolean isLocalData = (fileNames != null && fileNames.length != 0);

		// 检查是否有数据
		if (!isBookTransCodeData && !isBookCollectData && !isLocalData) {
			intent.putExtra("openright", true);
		}

		startActivity(intent);
		// Finishing the host activity takes the intro out of the back stack.
		getActivity().finish();
	}
}
