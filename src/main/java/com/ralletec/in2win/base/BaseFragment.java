package com.ralletec.in2win.base;

import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * The handler binds to the looper of the thread that constructs the fragment.
 */
public class BaseFragment extends Fragment {
	/**
	 * A handler used by subclasses to post tasks against this fragment.
	 */
	protected Handler handler = new Handler();
}
