/*
 * Base fragment with two empty hooks that subclasses override to react to being resumed, with a
 * refresh flag, or paused.
 */
package com.belvilor.android.vertical_ttfc.ui.fragment;

import android.support.v4.app.Fragment;

import java.io.Serializable;

public abstract class BaseFragment extends Fragment implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public void onFragmentResume(boolean refresh) {

	}

	public void onFragmentPause() {

	}
}
