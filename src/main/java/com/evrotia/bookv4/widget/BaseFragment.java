/*
 * Loads a fragment's data lazily. showData runs once, on whichever of onResume or
 * setUserVisibleHint(true) comes after both onCreate and onViewCreated, provided the fragment is
 * then visible. Clearing isInit stops later resumes or visibility changes from loading again, and
 * setInit(true) arms it for one more load.
 */
package com.evrotia.bookv4.widget;

import android.os.Bundle;
import android.view.View;

import unnamed.BaseAsyncTask;

public abstract class BaseFragment extends ProgressFragment  {
	private boolean isInit;
	private boolean isCreated;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreated = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isInit = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getUserVisibleHint() && isInit && isCreated) {
			isInit = false;
			showData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isInit && isCreated) {
			isInit = false;
			showData();
		}
	}

	protected abstract void showData();

	/**
	 * Skips null and already-cancelled tasks. cancel(true) also allows a running task to be
	 * interrupted.
	 */
	protected void cancelAsyncTask(BaseAsyncTask<?, ?, ?>... tasks ) {
		for( BaseAsyncTask task : tasks ){
			if(task != null && !task.isCancelled()){
				task.cancel(true);
			}
		}
	}

	protected void setInit(boolean isInit) {
		this.isInit = isInit;
	}

}
