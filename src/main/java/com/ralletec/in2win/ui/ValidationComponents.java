/*
 * Ties one form field's input box, optional label, optional error text and required error icon to
 * a ValidationType. validate asks ValidationUtils for a verdict and then shows or hides the error
 * state. Error state means the icon and error text are visible and the input is recoloured. The
 * constructor attaches a text watcher that receives this object as its OnTextChangeListener, and
 * onTextChanged clears the error as the user edits.
 */
package com.ralletec.in2win.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletec.in2win.R;
import com.ralletec.in2win.enums.ValidationType;
import com.ralletec.in2win.listener.OnTextChangeListener;
import com.ralletec.in2win.util.ValidationUtils;

public class ValidationComponents implements OnTextChangeListener{
    private EditText input;
    private TextView label;
    private TextView errorText;
    private ImageView errorIcon;
    private ValidationType type;
    /**
     * The colour restored to the input when an error is cleared. It defaults to teal. Change it
     * through setTextColorId before the next removeError to affect the restored colour.
     */
    private int textColorId = R.color.txt_teal;

    public ValidationComponents(final TextView label, final EditText input, final TextView errorText,
                                final ImageView errorIcon, final ValidationType type) {
        this.label = label;
        this.input = input;
        this.errorText = errorText;
        this.errorIcon = errorIcon;
        this.type = type;
        init();
    }

    private void init() {
        input.addTextChangedListener(new InputFieldTextWatcher(this));
    }

    public int getTextColorId() {
        return textColorId;
    }

    public void setTextColorId(int textColorId) {
        this.textColorId = textColorId;
    }

    public boolean validate(){
        boolean valid = ValidationUtils.validate(type,input);
        if(valid){
            removeError();
        }else{
            setError();
        }
        return valid;
    }

    public void setError(){
        if(label != null){
        }

        // errorIcon is dereferenced without a check, so it must not be null. errorText may be null
        // and is then skipped.
        errorIcon.setVisibility(View.VISIBLE);
        input.setTextColor(getColor(R.color.error));
        if(errorText != null){
            errorText.setVisibility(View.VISIBLE);
            errorText.setTextColor(getColor(R.color.error));
        }
    }

    public void removeError(){
        if(label != null){
        }
        errorIcon.setVisibility(View.GONE);
        input.setTextColor(getColor(textColorId));
        if(errorText != null){
            errorText.setVisibility(View.GONE);
        }

    }

    private int getColor(int colourId){
        // Resolves a colour resource id through the input view's Resources, so ids from both the
        // error colour and textColorId work.
        return input.getResources().getColor(colourId);
    }

    @Override
    public void onTextChanged() {
        removeError();
    }

}
