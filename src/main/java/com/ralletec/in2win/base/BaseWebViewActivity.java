/*
 * Shows the page given in EXTRA_WEBVIEW_URL in a JavaScript-enabled WebView, with a progress bar
 * visible while a page loads. Link clicks are routed by the client: URLs ending in "faq" open the
 * Faq screen, and URLs ending in "helpForm" load in place. URLs marked "#open-in-browser" go to an
 * external viewer with the marker removed, and all other URLs load in place.
 */
package com.ralletec.in2win.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralletec.in2win.R;
import com.ralletec.in2win.activity.Faq;
import com.ralletec.in2win.util.MNLog;

public class BaseWebViewActivity extends BaseActivity {
	private final static String TAG = BaseWebViewActivity.class.getSimpleName();
	private WebView webView;
	private ProgressBar progress;


	/**
	 * A url shorter than ending gives false. For example, ("a/faq", "faq") gives true.
	 */
	private boolean endOfEquals(String url, String ending) {
		String urlEnd = url.substring(Math.max(0, url.length() - ending.length()));
		return urlEnd.equals(ending);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_webview);

		webView = (WebView) findViewById(R.id.webview);
		progress = (ProgressBar) findViewById(R.id.progress);

		// Set before loadUrl, so the progress callbacks also cover the first page.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MNLog.i(BaseWebViewActivity.class.getSimpleName(), "shouldOverrideUrlLoading >> " + url);
				// Returning true tells the WebView not to load the URL itself, because an intent
				// has taken it over.
				boolean overriden = true;

				// The clicked URL is dropped here: the Faq screen always receives the production
				// FAQ address.
				if (endOfEquals(url, "faq")) {
					// open internal (no address bar)
					Intent intent = new Intent(BaseWebViewActivity.this, Faq.class);
					intent.putExtra(Constants.EXTRA_WEBVIEW_URL, Constants.WEBVIEW_PREFIX_PRODUCTION + "/faq");
					BaseWebViewActivity.this.startActivity(intent);

				} else if (endOfEquals(url, "helpForm")) {
					overriden = false;

				} else if (url.contains("#open-in-browser")) {
					// open in browser
					Intent i = new Intent(Intent.ACTION_VIEW);
					// For example, "page#open-in-browser" becomes "page" before it is handed to
					// ACTION_VIEW.
					i.setData(Uri.parse(url.replace("#open-in-browser", "")));
					startActivity(i);

				} else {
					// open here
					overriden = false;
				}

				return overriden;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress.setVisibility(View.INVISIBLE);

				// Clear the cache after every page load so reloaded pages start fresh
				view.clearCache(true);
			}
		});

		Bundle extras = getIntent().getExtras();
		String url = null;

		if (extras != null) {
			url = extras.getString(Constants.EXTRA_WEBVIEW_URL, null);
		}

		// The screen cannot open without a URL: missing extras and a missing key both throw here.
		if (url == null) {
			throw new IllegalArgumentException("Expecting webview URL");
		}

		webView.getSettings().setJavaScriptEnabled(true);// Enable Javascript
		webView.loadUrl(url);
	}
}
