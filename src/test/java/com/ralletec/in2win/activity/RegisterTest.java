/*
 * Drives registration by email and by Facebook. Email sign-up must first flag empty fields. Once
 * the form is filled it goes through the onboarding slides, whose result sends Register to Main
 * with credentials the server accepts. Facebook sign-up pre-fills the name and email, takes a date
 * from the picker and returns RESULT_OK, which Register answers by opening Main.
 */
package com.ralletec.in2win.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;

import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.R;
import com.ralletec.in2win.StandInServer;
import com.ralletec.in2win.activity.registerlogin.FacebookRegister;
import com.ralletec.in2win.activity.registerlogin.Register;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.ralletec.in2win.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTest {

    @Test
    public void registersWithEmailThroughTheSlidesToMain() {
        Register register = open(Register.class);
        // An empty form flags the name and email, starts no screen and sends nothing that could
        // raise a dialog.
        tap(register, R.id.btn_sign_up);
        assertEquals(View.VISIBLE, register.findViewById(R.id.error_fullname).getVisibility());
        assertEquals(View.VISIBLE, register.findViewById(R.id.error_email).getVisibility());
        assertNull(next(register));
        assertNull(dialog());

        type(register, R.id.text_fullName, "Alex Smith");
        type(register, R.id.text_email, "alex@example.com");
        type(register, R.id.text_dob, "1990-3-5");
        tap(register, R.id.text_gender);
        // The gender chooser is shown through a fragment transaction, so it must run before
        // dialog() can find it.
        register.getFragmentManager().executePendingTransactions();
        // Item 1 is Female, as the field's text confirms.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("Female", text(register, R.id.text_gender));
        type(register, R.id.text_password, "secret12");
        type(register, R.id.text_password_confirm, "secret12");
        tap(register, R.id.btn_sign_up);

        // A successful sign-up opens the onboarding slides first, not Main.
        Intent slides = shadowOf(register).getNextStartedActivity();
        assertEquals(FlowSlide.class.getName(), slides.getComponent().getClassName());
        FlowSlide flowSlide = open(FlowSlide.class, slides);
        tap(flowSlide, R.id.btn_skip);
        assertTrue(logged("event category=Navigation action=SkippedOnboarding"));
        // Skipping ends the slides with RESULT_OK, which Register needs before it moves on.
        assertEquals(Activity.RESULT_OK, shadowOf(flowSlide).getResultCode());

        // Hands that result back to Register by hand, since the slides run as a separate activity
        // in the test.
        shadowOf(register).receiveResult(slides, Activity.RESULT_OK, null);
        assertEquals(Main.class.getName(), next(register));
        // The server accepts the new account's email and password.
        assertTrue(StandInServer.call("POST", "tokens", login("alex@example.com", "secret12"), null)
                .startsWith("200"));
    }

    @Test
    public void registersWithFacebook() {
        Register register = open(Register.class);
        tap(register, R.id.btn_facebook);
        Intent facebook = shadowOf(register).getNextStartedActivity();
        FacebookRegister facebookRegister = open(FacebookRegister.class, facebook);
        idle();
        // These pre-filled values are the ones the Facebook sign-in supplies in the test setup.
        assertEquals("Jordan Taylor", text(facebookRegister, R.id.text_name));
        assertEquals("jordan.taylor@example.com", text(facebookRegister, R.id.text_email));

        tap(facebookRegister, R.id.text_dob);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 3 is April and the field shows "1988-4-17".
        picker.updateDate(1988, 3, 17);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        assertEquals("1988-4-17", text(facebookRegister, R.id.text_dob));
        tap(facebookRegister, R.id.btn_sign_up);

        // FacebookRegister reports success to Register and closes, and Register then opens Main
        // from that result.
        assertEquals(Activity.RESULT_OK, shadowOf(facebookRegister).getResultCode());
        assertTrue(facebookRegister.isFinishing());
        shadowOf(register).receiveResult(facebook, Activity.RESULT_OK, null);
        assertEquals(Main.class.getName(), next(register));
    }

    /**
     * Builds the body that POST tokens expects, which is the email and password under "token".
     */
    private static org.json.JSONObject login(String email, String password) {
        try {
            return new org.json.JSONObject().put("token",
                    new org.json.JSONObject().put("email", email).put("password", password));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
