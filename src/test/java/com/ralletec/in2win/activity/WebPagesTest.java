package com.ralletec.in2win.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralletec.in2win.R;
import com.ralletec.in2win.base.Constants;
import com.ralletec.in2win.activity.registerlogin.Register;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ralletec.in2win.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void opensTermsAndPrivacyAndRoutesLinks() {
        Register register = open(Register.class);
        Intent terms = tapLink(register, R.id.t_c_of_use);
        assertEquals(TermsConditions.class.getName(), terms.getComponent().getClassName());
        Intent privacy = tapLink(register, R.id.and_privacy);
        assertEquals(PrivacyPolicy.class.getName(), privacy.getComponent().getClassName());

        open(TermsConditions.class, terms);
        PrivacyPolicy page = open(PrivacyPolicy.class, privacy);
        WebView webView = (WebView) page.findViewById(R.id.webview);
        assertEquals("https://app.example/web//privacy", shadowOf(webView).getLastLoadedUrl());

        WebViewClient links = shadowOf(webView).getWebViewClient();
        assertTrue(links.shouldOverrideUrlLoading(webView, "https://web.example/help/faq"));
        Intent faq = shadowOf(page).getNextStartedActivity();
        assertEquals(Faq.class.getName(), faq.getComponent().getClassName());
        assertEquals(Constants.WEBVIEW_PREFIX_PRODUCTION + "/faq", faq.getStringExtra("webview_url"));

        assertTrue(links.shouldOverrideUrlLoading(webView, "https://web.example/prize#open-in-browser"));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://web.example/prize"), browser.getData());

        assertFalse(links.shouldOverrideUrlLoading(webView, "https://web.example/rules"));
        assertFalse(links.shouldOverrideUrlLoading(webView, "tel:000")); // shorter than "helpForm"
    }

    private static Intent tapLink(Register register, int id) {
        TextView label = (TextView) register.findViewById(id);
        Spanned text = (Spanned) label.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(label);
        Intent page = shadowOf(register).getNextStartedActivity();
        assertTrue(page.getStringExtra("webview_url").startsWith("https://app.example/web//"));
        return page;
    }
}
