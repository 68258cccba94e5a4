package com.ralletec.in2win.activity.promo;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.R;
import com.ralletec.in2win.activity.Main;
import com.ralletec.in2win.activity.promo.entry.AnswerQuestion;
import com.ralletec.in2win.data.Promotion;

import org.junit.Before;
import org.junit.Test;

import static com.ralletec.in2win.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EntryResultTest extends AppTest {

    @Before
    public void setUp() {
        signInAsNewUser();
    }

    @Test
    public void anInstantWinnerSeesTheWinThenThanks() {
        Intent result = null;
        // The stand-in makes every second entry to the trivia promotion a winner.
        for (String answer : new String[] {"Mars", "The red one"}) {
            PromotionActivity promotion = open(PromotionActivity.class, choose("Instant Win Trivia"));
            tap(promotion, R.id.btn_answer_question);
            AnswerQuestion question = open(AnswerQuestion.class, shadowOf(promotion).getNextStartedActivity());
            type(question, R.id.text_answer, answer);
            tap(question, R.id.btn_continue);
            ConfirmDetails confirm = open(ConfirmDetails.class, shadowOf(question).getNextStartedActivity());
            tap(confirm, R.id.btn_enter);
            result = shadowOf(confirm).getNextStartedActivity();
            if (result.getComponent().getClassName().equals(InstantWin.class.getName())) {
                break;
            }
        }
        InstantWin win = open(InstantWin.class, result);
        assertEquals("Congratulations! You are an instant winner!", text(win, R.id.instant_win_msg));

        tap(win, R.id.btn_continue);
        ThanksForEntering thanks = open(ThanksForEntering.class, shadowOf(win).getNextStartedActivity());
        assertEquals("You have won a movie ticket. Check your email for the voucher.",
                text(thanks, R.id.more_info_details));
        assertEquals(View.GONE, thanks.findViewById(R.id.btn_link1).getVisibility());
        assertEquals(View.GONE, thanks.findViewById(R.id.btn_link2).getVisibility());
        assertEquals(View.GONE, thanks.findViewById(R.id.btn_enter_again).getVisibility());
    }

    @Test
    public void thanksSharesShowsTheLinksAndEntersTheSamePromotionAgain() {
        choose("Scan a ChocoCrunch Pack");
        ConfirmDetails confirm = open(ConfirmDetails.class);
        View store = confirm.findViewById(R.id.form_table).findViewWithTag("form_row_ex-store");
        ((TextView) store.findViewById(R.id.row_value_text)).setText("Corner Shop");
        tap(confirm, R.id.btn_enter);
        ThanksForEntering thanks = open(ThanksForEntering.class, shadowOf(confirm).getNextStartedActivity());
        assertEquals("Recipes", text(thanks, R.id.btn_link1));
        assertEquals(View.VISIBLE, thanks.findViewById(R.id.btn_link1).getVisibility());
        assertEquals("Find a stockist", text(thanks, R.id.btn_link2));
        assertEquals(View.VISIBLE, thanks.findViewById(R.id.btn_link2).getVisibility());

        tap(thanks, R.id.btn_share);
        Intent share = shadowOf(thanks).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I just entered ChocoCrunch Scan on In2Win! http://link.example/share",
                share.getStringExtra(Intent.EXTRA_TEXT));
        tap(thanks, R.id.btn_link1);
        assertEquals("http://www.example.com/chococrunch/recipes", shadowOf(thanks).getNextStartedActivity().getDataString());
        tap(thanks, R.id.btn_done);
        assertEquals(Main.class.getName(), next(thanks));

        tap(thanks, R.id.btn_enter_again);
        Intent again = shadowOf(thanks).getNextStartedActivity();
        assertEquals("p-scan-choc", again.getStringExtra("promo"));
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertTrue((again.getFlags() & newTask) == newTask);
        app().setSelectedPromotion(null);
        Main main = open(Main.class, again);
        assertEquals(PromotionActivity.class.getName(), next(main));
        assertEquals("p-scan-choc", app().getSelectedPromotion().getId());
    }

    /**
     * Taps the promotion on Main.
     *
     * @return the intent of the screen that opens
     */
    private static Intent choose(String name) {
        Main main = open(Main.class);
        ListView list = (ListView) main.findViewById(R.id.promo_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Promotion) list.getItemAtPosition(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }
}
