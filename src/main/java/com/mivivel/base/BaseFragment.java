/*
 * Lets a subclass build its view in onCreate: setContentView inflates the layout without a parent
 * into rootView, onCreateView returns that same view, and findViewById searches it, giving null
 * before setContentView.
 */
package com.mivivel.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the program's fragments: setContentView (called in onCreate) inflates the root that
 * onCreateView hands back, and findViewById looks in it.
 */
public class BaseFragment extends Fragment {

    private View rootView;

    public void setContentView(int layoutId) {
        rootView = LayoutInflater.from(requireContext()).inflate(layoutId, null, false);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A kept root still inside an old parent is detached first, since a view can have only one
        // parent when it is returned again.
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }
}
