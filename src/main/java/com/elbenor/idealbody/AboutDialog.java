/*
 * Dialog showing the about layout; creating its view records its tag in MainActivity's static
 * current-fragment field and has the host activity, which must be a MainActivity, hide its back
 * button.
 */
package com.elbenor.idealbody;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class AboutDialog extends DialogFragment {
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View fragmentAbout = inflater.inflate(R.layout.fragment_about, null);
        MainActivity.currentFragmentTag = "FRAGMENT_ABOUT";
        ((MainActivity) this.getActivity()).hideBackButton();
        return fragmentAbout;
    }
}
