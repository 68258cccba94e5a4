package com.ralletec.in2win.activity.promo;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.R;
import com.ralletec.in2win.StandInServer;
import com.ralletec.in2win.activity.Main;
import com.ralletec.in2win.data.Promotion;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static com.ralletec.in2win.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class EntryRefusalTest extends AppTest {

    @Before
    public void setUp() {
        signInAsNewUser();
    }

    @Test
    public void eachRefusedEntryExplainsWhyAndItsOkActsAsItSays() throws Exception {
        assertNull(enter("Brewery Tour Giveaway", "HOPS2026", null));
        assertRefused(enter("Brewery Tour Giveaway", "BEER", null),
                "Wrong entry code: The code you entered is invalid. Please enter a valid code.", null);
        assertRefused(enter("Brewery Tour Giveaway", "hops2026", null),
                "Entry Failed: You have submitted a duplicate entry. Only unique entries are valid.", null);
        assertRefused(enter("Winter Warmers (closed)", "", null),
                "Competition Closed: The competition you are trying to enter is now closed.", null);
        assertNull(enter("Question of the Day", "Black", null));
        assertRefused(enter("Question of the Day", "White with one sugar", null), "Entry Limit Reached: You have"
                + " reached the maximum allowed entries for this period. Please check the Terms and Conditions"
                + " for more details.", Main.class.getName());
        assertRefused(enter("Sydney Locals Quiz", "Bondi", "3000"),
                "State Not Included: Sorry, this competition is not open to residents in this postcode.",
                Main.class.getName());
        String stored = StandInServer.call("GET", "entries", null, token);
        assertEquals(2, new JSONObject(stored.substring(4)).getJSONArray("entries").length());
    }

    /**
     * Picks the promotion on Main, leaves its code or answer as the entry screen does, and taps
     * Enter on ConfirmDetails with the profile it fills in.
     *
     * @return the screen, its refusal dialog showing, or null when the entry went through
     */
    private static ConfirmDetails enter(String promotion, String answer, String postcode) {
        Main main = open(Main.class);
        ListView list = (ListView) main.findViewById(R.id.promo_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Promotion) list.getItemAtPosition(i)).getName().equals(promotion)) {
                list.performItemClick(null, i, i);
            }
        }
        assertEquals(PromotionActivity.class.getName(), next(main));
        app().getSharedPreferences("IN2WIN_PREFS", 0).edit().putString("answer", answer).commit();
        ConfirmDetails confirm = open(ConfirmDetails.class);
        if (postcode != null) {
            type(confirm, R.id.confirm_postcode, postcode);
        }
        if (confirm.findViewById(R.id.over18_container).getVisibility() == View.VISIBLE) {
            confirm.findViewById(R.id.over18_checkbox).performClick();
        }
        tap(confirm, R.id.btn_enter);
        if (dialog() == null) {
            assertEquals(ThanksForEntering.class.getName(), next(confirm));
            return null;
        }
        return confirm;
    }

    private static void assertRefused(ConfirmDetails confirm, String says, String okOpens) {
        AlertDialog refusal = dialog();
        assertEquals(says, dialogText(refusal));
        press(refusal, AlertDialog.BUTTON_POSITIVE);
        assertFalse(refusal.isShowing());
        assertEquals(okOpens, next(confirm));
    }
}
