package com.ralletec.in2win.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.ralletec.in2win.listener.OnTextChangeListener;

/**
 * Tells the listener each time the text of the watched input changes.
 */
public class InputFieldTextWatcher implements TextWatcher {
    private OnTextChangeListener listener;

    public InputFieldTextWatcher(OnTextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A null listener is allowed; the change is then ignored.
        if (listener != null) {
            listener.onTextChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
