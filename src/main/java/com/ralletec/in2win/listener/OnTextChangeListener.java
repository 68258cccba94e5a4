package com.ralletec.in2win.listener;

/**
 *
 * Listener to respond to text changes in the input field
 */
public interface OnTextChangeListener {
    void onTextChanged();
}
