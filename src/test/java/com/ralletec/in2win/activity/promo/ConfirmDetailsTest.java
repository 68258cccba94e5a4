package com.ralletec.in2win.activity.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.R;
import com.ralletec.in2win.StandInServer;
import com.ralletec.in2win.activity.promo.entry.AnswerQuestion;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.ralletec.in2win.Jobs.*;
import static com.ralletec.in2win.activity.promo.Promotions.entries;
import static com.ralletec.in2win.activity.promo.Promotions.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfirmDetailsTest extends AppTest {

    @Before
    public void setUp() {
        signInAsNewUser();
    }

    @Test
    public void prefillsTheProfileAndPostsEveryRowByItsId() throws Exception {
        StandInServer.call("PUT", "end-user", new JSONObject().put("endUser",
                new JSONObject().put("address", "200 George Street, Sydney NSW 2000")), token);
        select(token, "p-snap-summer");
        ConfirmDetails confirm = open(ConfirmDetails.class);
        assertEquals("Sam Taylor", text(confirm, R.id.confirm_name));
        assertTrue(text(confirm, R.id.confirm_email).startsWith("dana"));
        assertEquals("0412345678", text(confirm, R.id.confirm_mobile));
        assertEquals("1990-3-5", text(confirm, R.id.confirm_dob));
        assertEquals("2000", text(confirm, R.id.confirm_postcode));
        assertEquals("Female", text(confirm, R.id.confirm_gender));
        assertEquals("200 George Street, Sydney NSW 2000", text(confirm, R.id.confirm_address));

        pick(confirm, "ex-size", 2);
        assertEquals("L", ((TextView) row(confirm, "ex-size").findViewById(R.id.row_value_list)).getText().toString());
        row(confirm, "ex-newsletter").findViewById(R.id.row_value_select).performClick();
        write(confirm, "sv-caption", "Bondi at dawn");
        assertFalse(((CheckBox) row(confirm, "sv-share").findViewById(R.id.row_value_select)).isChecked());
        tap(confirm, R.id.btn_enter);

        assertEquals(ThanksForEntering.class.getName(), next(confirm));
        JSONObject entry = entries(token).getJSONObject(0);
        assertEquals("p-snap-summer", entry.getString("parent"));
        assertEquals("Sam Taylor", entry.getString("fullName"));
        assertEquals("FEMALE", entry.getString("gender"));
        assertEquals("200 George Street, Sydney NSW 2000", entry.getString("address"));
        assertEquals("L", entry.getJSONObject("extras").getString("ex-size"));
        assertEquals("ON", entry.getJSONObject("extras").getString("ex-newsletter"));
        assertEquals("Bondi at dawn", entry.getJSONObject("surveys").getString("sv-caption"));
        assertEquals("OFF", entry.getJSONObject("surveys").getString("sv-share"));
    }

    @Test
    public void picksAddressGenderAndBirthDateOnTheirScreens() throws Exception {
        select(token, "p-snap-summer");
        ConfirmDetails confirm = open(ConfirmDetails.class);
        tap(confirm, R.id.confirm_address);
        ShadowActivity.IntentForResult lookup = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(248, lookup.requestCode);
        AddressEntry addressEntry = open(AddressEntry.class, lookup.intent);
        type(addressEntry, R.id.address_entry, "collins");
        ListAdapter suggestions = suggestions(addressEntry);
        assertEquals(1, suggestions.getCount());
        assertEquals("120 Collins Street, Melbourne VIC 3000, Australia", suggestions.getItem(0));
        suggestions.getView(0, null, new FrameLayout(addressEntry)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(addressEntry).getResultCode());
        assertTrue(addressEntry.isFinishing());
        shadowOf(confirm).receiveResult(lookup.intent, Activity.RESULT_OK, shadowOf(addressEntry).getResultIntent());
        assertEquals("120 Collins Street, Melbourne VIC 3000, Australia", text(confirm, R.id.confirm_address));

        tap(confirm, R.id.confirm_gender);
        confirm.getFragmentManager().executePendingTransactions();
        idle();
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("Male", text(confirm, R.id.confirm_gender));

        confirm.findViewById(R.id.confirm_dob).requestFocus();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1988, 3, 17);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        assertEquals("17-4-1988", text(confirm, R.id.confirm_dob));

        pick(confirm, "ex-size", 0);
        write(confirm, "sv-caption", "Beach cricket");
        tap(confirm, R.id.btn_enter);
        JSONObject entry = entries(token).getJSONObject(0);
        assertEquals("120 Collins Street, Melbourne VIC 3000, Australia", entry.getString("address"));
        assertEquals("MALE", entry.getString("gender"));
        assertEquals("17-4-1988", entry.getString("dob"));
    }

    @Test
    public void entersOnlyOver18AndWithAGoodPostcode() throws Exception {
        select(token, "p-code-brewery");
        ConfirmDetails confirm = open(ConfirmDetails.class);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.over18_container).getVisibility());
        assertFalse(confirm.findViewById(R.id.btn_enter).isEnabled());
        tap(confirm, R.id.over18_checkbox);
        assertTrue(confirm.findViewById(R.id.btn_enter).isEnabled());

        type(confirm, R.id.confirm_postcode, "200");
        tap(confirm, R.id.btn_enter);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.confirm_postcode_error).getVisibility());
        assertNull(next(confirm));
        assertEquals(0, entries(token).length());
    }

    @Test
    public void sendsTheAnswerOnceAndThenClearsIt() throws Exception {
        select(token, "p-question-trivia");
        AnswerQuestion answerQuestion = open(AnswerQuestion.class);
        type(answerQuestion, R.id.text_answer, "Mars");
        tap(answerQuestion, R.id.btn_continue);
        ConfirmDetails confirm = open(ConfirmDetails.class);
        tap(confirm, R.id.btn_enter);
        assertEquals(ThanksForEntering.class.getName(), next(confirm));
        assertEquals("", app().prefs.getString("answer", ""));

        tap(confirm, R.id.btn_enter);
        assertEquals(InstantWin.class.getName(), next(confirm));
        JSONArray sent = entries(token);
        assertEquals("Mars", sent.getJSONObject(0).getString("data"));
        assertEquals("OFF", sent.getJSONObject(0).getJSONObject("surveys").getString("sv-updates"));
        assertFalse(sent.getJSONObject(1).has("data"));
    }

    @Test
    public void aListPickAfterAFailedEntryRevalidatesWithoutSurveys() throws Exception {
        select(token, "p-snap-summer").setSurveys(null);
        ConfirmDetails confirm = open(ConfirmDetails.class);
        tap(confirm, R.id.btn_enter); // the required size is not picked
        assertNull(next(confirm));
        pick(confirm, "ex-size", 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, row(confirm, "ex-size").findViewById(R.id.confirm_custom_error).getVisibility());
    }

    @Test
    public void anEntryAnswerWithoutDetailsStillEndsTheEntry() throws Exception {
        select(token, "p-question-trivia");
        ConfirmDetails confirm = open(ConfirmDetails.class);
        withServer(ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        }, () -> tap(confirm, R.id.btn_enter));
        assertEquals(ThanksForEntering.class.getName(), next(confirm));
    }

    private static View row(Activity confirm, String id) {
        return confirm.findViewById(R.id.form_table).findViewWithTag("form_row_" + id);
    }

    private static void write(Activity confirm, String id, String value) {
        ((TextView) row(confirm, id).findViewById(R.id.row_value_text)).setText(value);
    }

    private static void pick(Activity confirm, String id, int option) {
        row(confirm, id).findViewById(R.id.row_value_list).performClick();
        idle();
        ListView options = dialog().findViewById(R.id.list);
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        idle();
    }

    /**
     * Waits for the Places lookup on the filter thread, then shows its suggestions.
     */
    private static ListAdapter suggestions(AddressEntry addressEntry) throws InterruptedException {
        ListAdapter adapter = ((AutoCompleteTextView) addressEntry.findViewById(R.id.address_entry)).getAdapter();
        for (int i = 0; i < 100 && adapter.getCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        return adapter;
    }

    @Test
    public void typesIntoATextRowWithTheKeyboard() throws Exception {
        select(token, "p-scan-choc");
        ConfirmDetails confirm = open(ConfirmDetails.class);
        EditText store = confirm.findViewById(R.id.form_table).findViewWithTag("form_row_ex-store")
                .findViewById(R.id.row_value_text);
        store.requestFocus();
        store.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("a", store.getText().toString());
    }
}
