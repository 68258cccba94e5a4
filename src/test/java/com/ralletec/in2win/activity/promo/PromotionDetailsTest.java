package com.ralletec.in2win.activity.promo;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.R;
import com.ralletec.in2win.activity.Main;
import com.ralletec.in2win.data.Promotion;
import com.ralletec.in2win.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.ralletec.in2win.Jobs.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PromotionDetailsTest extends AppTest {

    @Before
    public void setUp() {
        signInAsNewUser();
    }

    @Test
    public void showsTheRulesAndTheHelplineOpensTheDialer() {
        PromotionDetails details = details("Question of the Day");
        assertEquals("Starts: " + local(1767225600000L), text(details, R.id.more_info_starts));
        assertEquals("Ends: " + local(1924991999000L), text(details, R.id.more_info_ends));
        assertEquals("Answer today's question. You may enter once per calendar day.",
                text(details, R.id.more_info_details));
        assertEquals("Permits: NSW Permit No. LTPS/26/01006", text(details, R.id.more_info_permits));
        assertEquals("Limited to 1 entry per person per day.", text(details, R.id.more_limited_entries));

        tap(details, R.id.btn_hotline);
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:1800 000 106", dial.getDataString());
    }

    @Test
    public void termsDownloadFromTheServerAndOpenInAPdfViewer() throws Exception {
        PromotionDetails details = details("Question of the Day");
        shadowOf(app()).checkActivities(true); // no PDF viewer: starting one fails, as on a phone
        tap(details, R.id.btn_terms);
        assertEquals("Please install a PDF Reader and try again.", ShadowToast.getTextOfLatestToast());
        shadowOf(details).getNextStartedActivity(); // Robolectric keeps the failed start too

        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.Viewer");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        tap(details, R.id.btn_terms);
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/api/files/terms.pdf")),
                Files.readAllBytes(Paths.get(view.getData().getPath())));

        Utils.downloadTnCPDF(apiUrl + "files/missing.pdf", details); // the server answers 404
        idle();
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals("Could not download the Terms & Conditions. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    private static PromotionDetails details(String name) {
        Main main = open(Main.class);
        ListView list = (ListView) main.findViewById(R.id.promo_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Promotion) list.getItemAtPosition(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        PromotionActivity promotion = open(PromotionActivity.class, shadowOf(main).getNextStartedActivity());
        tap(promotion, R.id.btn_find_out_more);
        return open(PromotionDetails.class, shadowOf(promotion).getNextStartedActivity());
    }

    private static String local(long millis) {
        return new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
