/*
 * Shows the about layout as a page of the main activity. When it attaches, it hands its section
 * number to the host's onSectionAttached. The number travels in the fragment arguments, which the
 * framework restores when it re-creates the fragment.
 */
package com.zalrazo.quakey;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * About page, shown on the first run and for the drawer's second entry.
 */
public class QuakeyAboutFragment extends Fragment {

    /**
     * The number goes into the arguments and not into a field because onAttach reads it back after
     * a re-creation.
     */
    public static QuakeyAboutFragment newInstance(int sectionNumber) {
        QuakeyAboutFragment fragment = new QuakeyAboutFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a QuakeViewer, and any other activity throws
        // ClassCastException here.
        super.onAttach(activity);
        ((QuakeViewer) activity).onSectionAttached(getArguments().getInt("section_number"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_quakey_about, container, false);
    }
}
