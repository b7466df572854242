package com.belvilor.android.vertical_ttfc.ui.fragment;

import android.app.Activity;

import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;

/**
 * 主界面中的Fragment，持有所在的MainActivity
 */
public abstract class MainPageFragment extends BaseFragment {

	private static final long serialVersionUID = 5170472406716452314L;

	protected MainActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}
}
