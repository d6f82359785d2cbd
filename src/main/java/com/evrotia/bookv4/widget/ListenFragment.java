/*
 * Abstract support-library Fragment that subclasses extend to meet the VerticalScrollable
 * contract; onCreate only defers to the superclass.
 */
package com.evrotia.bookv4.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import unnamed.VerticalScrollable;

/**
 * 可监听滚动的fragment,实现VerticalScrollable接口
 */
public abstract class ListenFragment extends Fragment implements VerticalScrollable {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

}
