package com.ralletec.in2win.activity;

import android.app.AlertDialog;
import android.view.View;

import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.R;
import com.ralletec.in2win.StandInServer;
import com.ralletec.in2win.activity.registerlogin.ForgetPassword;
import com.ralletec.in2win.activity.registerlogin.Login;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.ralletec.in2win.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    /**
     * Runs once before any test in the class, so the email login and the forgot-password test find
     * this account on the server.
     */
    @BeforeClass
    public static void registerUser() {
        StandInServer.register("kim@example.com", "secret12");
    }

    @Test
    public void logsInWithEmailAndSendsTheTokenAfterwards() {
        Login login = open(Login.class);
        type(login, R.id.email, "kim@example.com");
        type(login, R.id.password, "wrong123");
        tap(login, R.id.btn_login);
        // A refused login shows the server's message and starts no next screen.
        AlertDialog refusal = dialog();
        assertTrue(dialogText(refusal), dialogText(refusal).contains("Incorrect username or password"));
        assertNull(next(login));
        press(refusal, AlertDialog.BUTTON_POSITIVE);

        // The email stays as typed, so only the password changes for the retry.
        type(login, R.id.password, "secret12");
        tap(login, R.id.btn_login);
        assertEquals(Main.class.getName(), next(login));
        assertTrue(logged("event category=User action=LoginNormal"));

        Main main = open(Main.class);
        // A filled promotion list and no error dialog show that the server accepted the session
        // token from this login.
        assertTrue(((android.widget.ListView) main.findViewById(R.id.promo_list)).getCount() > 0);
        assertNull(dialog());
    }

    @Test
    public void logsInWithFacebook() throws Exception {
        JSONObject account = new JSONObject().put("facebookId", "10153924875263412")
                .put("facebookToken", "EAAStandInToken7Yd2Qk4mVx9LpR3nWz").put("fullName", "Jordan Taylor")
                .put("email", "jordan.taylor@example.com").put("dob", "1988-4-17").put("gender", "MALE");
        // The name and email match the values the Facebook sign-in hands back in these tests.
        // RegisterTest reads the same values on FacebookRegister, so the login finds this account.
        StandInServer.call("POST", "end-users", new JSONObject().put("endUser", account), null);

        Login login = open(Login.class);
        tap(login, R.id.btn_facebook);
        // Lets pending work finish before the next started screen is checked.
        idle();
        assertEquals(Main.class.getName(), next(login));
        assertTrue(logged("event category=User action=LoginWithFacebook"));
    }

    @Test
    public void sendsAForgottenPasswordForAKnownEmailOnly() {
        ForgetPassword forgetPassword = open(ForgetPassword.class);
        // An address with no domain ending fails the local check. The error shows, no dialog
        // appears and the screen stays open.
        type(forgetPassword, R.id.email, "kim@example");
        tap(forgetPassword, R.id.btn_send);
        assertEquals(View.VISIBLE, forgetPassword.findViewById(R.id.error_email).getVisibility());
        assertNull(dialog());
        assertFalse(forgetPassword.isFinishing());

        type(forgetPassword, R.id.email, "kim@example.com");
        tap(forgetPassword, R.id.btn_send);
        // A registered email makes the screen finish after sending.
        assertTrue(forgetPassword.isFinishing());
    }
}
