/*
 * Builds a titled list dialog of three gender labels and sends the tapped label to the hosting
 * activity. The host is looked up with getActivity at tap time and cast to its type, not stored in
 * a field.
 */
package com.ralletec.in2win.activity.registerlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ralletec.in2win.activity.Profile;
import com.ralletec.in2win.activity.promo.ConfirmDetails;

/**
 * Lets the user pick Male, Female or Other. The pick goes to setGenderValue of the screen that
 * shows the dialog (Register, Profile or ConfirmDetails).
 */
public class ChooseGenderDialogFragment extends DialogFragment {

    private static final String[] GENDERS = {"Male", "Female", "Other"};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Gender")
                .setItems(GENDERS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index, 0 to 2, in the order of GENDERS; for
                        // example, index 1 passes "Female".
                        setGender(GENDERS[which]);
                    }
                })
                .create();
    }

    private void setGender(String gender) {
        Activity host = getActivity();
        // The label goes out as shown, e.g. "Male". Any other host type gets nothing, and the pick
        // is dropped without error.
        if (host instanceof Register) {
            ((Register) host).setGenderValue(gender);
        } else if (host instanceof Profile) {
            ((Profile) host).setGenderValue(gender);
        } else if (host instanceof ConfirmDetails) {
            ((ConfirmDetails) host).setGenderValue(gender);
        }
    }
}
