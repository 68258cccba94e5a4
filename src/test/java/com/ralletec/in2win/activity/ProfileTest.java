/*
 * Edits the profile of an account registered through StandInServer. The fields stay locked until
 * edit is tapped. A bad mobile number keeps the screen in edit mode and leaves the server
 * untouched. A valid save locks the fields again, survives reopening and leaves the password
 * working.
 */
package com.ralletec.in2win.activity;

import android.view.View;

import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.R;
import com.ralletec.in2win.StandInServer;
import com.ralletec.in2win.activity.registerlogin.Login;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.ralletec.in2win.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTest {

    @BeforeClass
    public static void registerUser() {
        StandInServer.register("pat@example.com", "secret12");
    }

    @Test
    public void editsAndSavesTheProfileKeepingThePassword() throws Exception {
        Login login = open(Login.class);
        type(login, R.id.email, "pat@example.com");
        type(login, R.id.password, "secret12");
        tap(login, R.id.btn_login);

        Profile profile = open(Profile.class);
        // Both values come from the fixed details register sends. The server's "FEMALE" is shown
        // as "Female".
        assertEquals("Sam Taylor", text(profile, R.id.profile_name));
        assertEquals("Female", text(profile, R.id.profile_gender));
        assertFalse(profile.findViewById(R.id.profile_name).isEnabled());

        tap(profile, R.id.btn_edit);
        assertTrue(profile.findViewById(R.id.profile_name).isEnabled());
        type(profile, R.id.profile_name, "Sam Jones");
        // "0412" is too short to pass, so the save must stop in edit mode.
        type(profile, R.id.profile_mobile, "0412");
        tap(profile, R.id.btn_save);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.error_mobile).getVisibility());
        assertTrue(profile.findViewById(R.id.profile_name).isEnabled());
        // The server still holds the old name, so nothing was sent after the failed check.
        assertTrue(serverProfile().contains("\"fullName\":\"Sam Taylor\""));

        type(profile, R.id.profile_mobile, "0498765432");
        tap(profile, R.id.btn_save);
        assertFalse(profile.findViewById(R.id.profile_name).isEnabled());

        // A new Profile shows the saved values rather than what remains in the first screen's
        // fields.
        Profile again = open(Profile.class);
        assertEquals("Sam Jones", text(again, R.id.profile_name));
        assertEquals("0498765432", text(again, R.id.profile_mobile));
        // Logging in with the original password proves that saving the profile did not change or
        // clear it.
        JSONObject credentials = new JSONObject().put("token",
                new JSONObject().put("email", "pat@example.com").put("password", "secret12"));
        assertTrue(StandInServer.call("POST", "tokens", credentials, null).startsWith("200"));
    }

    /**
     * Logs in afresh on each call and reads the server's own record, independent of the app's
     * session.
     */
    private static String serverProfile() throws Exception {
        JSONObject credentials = new JSONObject().put("token",
                new JSONObject().put("email", "pat@example.com").put("password", "secret12"));
        String answer = StandInServer.call("POST", "tokens", credentials, null);
        // call returns "status body", and substring(4) skips the three status digits and the
        // space. For example, "200 {...}" leaves "{...}".
        String token = new JSONObject(answer.substring(4)).getJSONObject("token").getString("value");
        return StandInServer.call("GET", "end-user", null, token);
    }
}
