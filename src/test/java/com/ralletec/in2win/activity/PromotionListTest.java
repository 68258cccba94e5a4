package com.ralletec.in2win.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletec.in2win.AppTest;
import com.ralletec.in2win.R;
import com.ralletec.in2win.activity.promo.PromotionActivity;
import com.ralletec.in2win.data.Promotion;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ralletec.in2win.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PromotionListTest extends AppTest {

    @Before
    public void setUp() {
        signInAsNewUser();
    }

    @Test
    public void tappingAPromotionShowsItWithOnlyItsEntryButton() {
        Main main = open(Main.class);
        ListView list = (ListView) main.findViewById(R.id.promo_list);
        // The server's promotion file yields eight rows, and the first one in list order is the
        // ChocoCrunch scan.
        assertEquals(8, list.getCount());
        assertEquals("Scan a ChocoCrunch Pack",
                ((TextView) list.getChildAt(0).findViewById(R.id.promotion_name)).getText().toString());
        int row = choose(main, "Under the Cap Codes");
        assertEquals("Under the Cap Codes",
                ((TextView) list.getChildAt(row).findViewById(R.id.promotion_name)).getText().toString());
        // The choice is kept on the app object, which is where PromotionActivity reads it.
        assertEquals("p-code-cap", app().getSelectedPromotion().getId());

        PromotionActivity promotion = open(PromotionActivity.class, shadowOf(main).getNextStartedActivity());
        // A code-entry promotion shows only the enter-code button, and the other three entry
        // buttons are gone.
        assertEquals(View.VISIBLE, promotion.findViewById(R.id.btn_enter_code).getVisibility());
        assertEquals(View.GONE, promotion.findViewById(R.id.btn_scan_pack).getVisibility());
        assertEquals(View.GONE, promotion.findViewById(R.id.btn_take_photo).getVisibility());
        assertEquals(View.GONE, promotion.findViewById(R.id.btn_answer_question).getVisibility());
        assertEquals("Under the Cap Codes", text(promotion, R.id.more_info_short_title));
        assertEquals("Enter the code under your FizzUp cap.", text(promotion, R.id.more_info_details));
        assertNotNull(((ImageView) promotion.findViewById(R.id.product_image)).getDrawable());
    }

    @Test
    public void appIndexingSeesAPromotionWhileShownAndItsLinkOpensItOnce() {
        Main main = open(Main.class);
        choose(main, "Winter Warmers (closed)");
        // A controller is used instead of open so the test can drive pause and stop itself.
        ActivityController<PromotionActivity> screen = Robolectric.buildActivity(PromotionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        String view = "type=http://schema.org/ViewAction title=Winter Warmers (closed) uri=android-app://"
                + "com.ralletec.in2win/http/in2win.app.example/promotion/Winter%20Warmers%20(closed)";
        // Only the start record exists while the screen is shown.
        assertEquals(Arrays.asList("start " + view), appIndexLog());
        screen.pause().stop();
        // The end record appears on stop, repeating the start record's fields.
        assertEquals(Arrays.asList("start " + view, "end " + view), appIndexLog());

        // Clearing the selection forces the link to find the promotion by its name.
        app().setSelectedPromotion(null);
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://in2win.app.example/promotion/" + Uri.encode("Winter Warmers (closed)")));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest's filter for browsable http links on this host must resolve to Main.
        ResolveInfo handler = app().getPackageManager().resolveActivity(link, 0);
        assertEquals(Main.class.getName(), handler.activityInfo.name);
        // Pins the resolved component onto the link so Main is built with the intent the system
        // would deliver.
        link.setComponent(new ComponentName(handler.activityInfo.packageName, handler.activityInfo.name));
        ActivityController<Main> linked = Robolectric.buildActivity(Main.class, link).setup();
        idle();
        assertEquals(PromotionActivity.class.getName(), next(linked.get()));
        // The name in the link path resolved to the promotion's id.
        assertEquals("p-scan-winter", app().getSelectedPromotion().getId());

        // Recreating Main with the same link starts nothing, so the link opens the promotion only
        // once.
        linked.recreate();
        idle();
        assertNull(next(linked.get()));
    }

    /**
     * Taps the promotion's row on Main.
     *
     * @return its position
     */
    private static int choose(Main main, String name) {
        ListView list = (ListView) main.findViewById(R.id.promo_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by the Promotion object's name, not by the text shown in the row.
            if (((Promotion) list.getItemAtPosition(i)).getName().equals(name)) {
                // getChildAt(i) is the row at position i only while the list sits at its top, as
                // it does right after opening.
                list.performItemClick(list.getChildAt(i), i, i);
                return i;
            }
        }
        // Fails the test when no row has the name, rather than returning a position.
        throw new AssertionError("not listed: " + name);
    }

    private static List<String> appIndexLog() {
        List<String> hits = new ArrayList<>();
        // Messages are kept in logging order, so callers can compare start and end records as a
        // sequence.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppIndex")) {
            hits.add(item.msg);
        }
        return hits;
    }
}
