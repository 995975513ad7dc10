/*
 * Fragment showing the help layout; creating its view records its tag in MainActivity's static
 * current-fragment field and has the host activity, which must be a MainActivity, hide its back
 * button.
 */
package com.elbenor.idealbody;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class HelpFragment extends Fragment {

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View fragmentHelp = inflater.inflate(R.layout.fragment_help, null);
        MainActivity.currentFragmentTag = "FRAGMENT MANUAL";
        ((MainActivity) this.getActivity()).hideBackButton();
        return fragmentHelp;
    }
}
