/*
 * Template for the app's fragments. A subclass builds its whole view in initViews, which becomes
 * the fragment's view, and loads content in initData. initData runs only after the host activity's
 * onCreate has finished, so the views already exist when data is bound.
 */
package com.lorraria.push_dig.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
	protected FragmentActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached once here and never cleared, so it is null only if read before onCreate.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews gets no inflater or container, so it must create its view itself, for example
		// from activity.
		return initViews();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	/**
	 * 初始化界面
	 */
	public abstract View initViews();

	/**
	 * 初始化数据
	 */
	public abstract void initData();
}
