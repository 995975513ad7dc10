/*
 * Runs CalculatorFragment.calculate when the keyboard's Done action fires, then hides the soft
 * keyboard.
 */
package com.elbenor.idealbody;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
    final CalculatorFragment fragment;

    EditorActionListener(CalculatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int id, KeyEvent event) {
        boolean handled = false;
        // Other actions return false, so the field keeps its default handling; the keyboard is
        // hidden only while the fragment still has a view.
        if (id == EditorInfo.IME_ACTION_DONE) {
            this.fragment.calculate();
            final InputMethodManager inputManager = (InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (this.fragment.getView() != null) {
                inputManager.hideSoftInputFromWindow(this.fragment.getView().getRootView().getWindowToken(), 0);
            }
            handled = true;
        }
        return handled;
    }
}
