/*
 * Shows the full details of the selected promotion: start and end times, description, permits and
 * a sentence describing the entry limit. It also has buttons to fetch the terms document through
 * Utils.downloadTnCPDF and to open the dialer with the helpline number. The login check runs once
 * in onCreate. In that case Home is started without FLAG_ACTIVITY_CLEAR_TOP and nothing else on
 * this screen is set up.
 */
package com.ralletec.in2win.activity.promo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralletec.in2win.R;
import com.ralletec.in2win.activity.registerlogin.Home;
import com.ralletec.in2win.base.BaseActivity;
import com.ralletec.in2win.base.Constants;
import com.ralletec.in2win.data.Promotion;
import com.ralletec.in2win.util.Utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PromotionDetails extends BaseActivity implements View.OnClickListener{
    Promotion selectedPromotion;
    private String urlTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIn2WinApplication().getEndUser() == null) {
            Intent intent = new Intent(this, Home.class);
            intent.putExtra("no_slide_effect", true);//disable slide effect animation
            startActivityForResult(intent, Constants.REQUEST_HOME);
        } else {
            setContentView(R.layout.activity_promo_details);

            //set screen name
            sendScreenEvent("PromotionDetail");

            initView(R.string.comp_details, true);
            findViewById(R.id.btn_terms).setOnClickListener(this);
            findViewById(R.id.btn_hotline).setOnClickListener(this);
            selectedPromotion = getIn2WinApplication().getSelectedPromotion();
            TextView more_info_starts = (TextView) findViewById(R.id.more_info_starts);
            TextView more_info_ends = (TextView) findViewById(R.id.more_info_ends);
            TextView more_info_details = (TextView) findViewById(R.id.more_info_details);
            TextView more_info_permits = (TextView) findViewById(R.id.more_info_permits);
            TextView more_info_limited_entries = (TextView) findViewById(R.id.more_limited_entries);

            String pattern = "dd MMM yyyy HH:mm:ss";
            // Both times are wrapped in Joda DateTime so they can be printed with the pattern
            // above. The pattern gives a two-digit day, abbreviated month, four-digit year and
            // 24-hour time with seconds.
            DateTime start = new DateTime(selectedPromotion.getStart());
            DateTime end = new DateTime(selectedPromotion.getEnd());
            final String startFmt = formatDateTime(start, pattern);
            final String endFmt = formatDateTime(end, pattern);

            // append keeps any text the view already holds and adds the value after it. setText
            // would replace that text.
            more_info_starts.append(startFmt);
            more_info_ends.append(endFmt);
            more_info_details.setText(selectedPromotion.getDescription());
            more_info_permits.append(selectedPromotion.getPermits());
            if (selectedPromotion != null) {
                // The limit type selects the period wording, and the count chooses singular or
                // plural. For example, count 1 with "DAY" gives "Limited to 1 entry per person per
                // day.", and count 3 with "WEEK" gives "Limited to 3 entries per person per week."
                // Any other type blanks the view.
                if (selectedPromotion.getLimitType().equals("PERIOD")) {
                    more_info_limited_entries.setText("Limited to " + selectedPromotion.getCountLimit() + ((selectedPromotion.getCountLimit() > 1) ? " entries" : " entry") + " per person.");
                } else if (selectedPromotion.getLimitType().equals("DAY")) {
                    more_info_limited_entries.setText("Limited to " + selectedPromotion.getCountLimit() + ((selectedPromotion.getCountLimit() > 1) ? " entries" : " entry") + " per person per day.");
                } else if (selectedPromotion.getLimitType().equals("MONTH")) {
                    more_info_limited_entries.setText("Limited to " + selectedPromotion.getCountLimit() + ((selectedPromotion.getCountLimit() > 1) ? " entries" : " entry") + " per person per month.");
                } else if (selectedPromotion.getLimitType().equals("WEEK")) {
                    more_info_limited_entries.setText("Limited to " + selectedPromotion.getCountLimit() + ((selectedPromotion.getCountLimit() > 1) ? " entries" : " entry") + " per person per week.");
                } else {
                    more_info_limited_entries.setText("");
                }
            }
            // Stored for the terms button, which passes it to Utils.downloadTnCPDF on click.
            urlTerms = selectedPromotion.getTcs();
        }
    }

    /**
     * Returns an empty string for a null value. Otherwise it prints the value with a formatter
     * built from the given Joda pattern.
     */
    public static String formatDateTime(DateTime value, String pattern) {
        if (value == null) return "";
        DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
        return fmt.withOffsetParsed().print(value);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_terms:
                Utils.downloadTnCPDF(urlTerms, this);
                break;
            case R.id.btn_hotline:
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in instead
                // of placing the call. trim drops surrounding spaces from the stored number.
                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                callIntent.setData(Uri.parse("tel:"+ selectedPromotion.getHelpline().trim()));
                startActivity(callIntent);
                break;
        }
    }
}
