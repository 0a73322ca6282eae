package com.bravetra.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Plain base fragment: no visibility tracking, the subclass loads from its own lifecycle.
 */
public abstract class XsBaseFragment extends Fragment {

    public void showToast(CharSequence msg) {
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
