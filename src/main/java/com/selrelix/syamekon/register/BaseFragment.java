/*
 * Base fragment holding rootView; findView searches it for a child and returns null while rootView
 * is unset.
 */
package com.selrelix.syamekon.register;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {
	
	protected View rootView;

    /**
     * Short hand for findViewById(int)
     */
    protected View findView(int id)
    {
        return rootView != null ? rootView.findViewById(id) : null;
    }
	
}
