/*
 * Base screen for the app's activities: onCreate opens the shared preferences and initialises the
 * Facebook SDK, initView turns the layout's toolbar into the support action bar, and launches,
 * back presses and up clicks all play slide transitions. Subclasses must call setContentView with
 * a layout holding the toolbar views before initView, and call initView before
 * setCustomActionbarView, because both use the support action bar. Screen views are reported
 * through the application-wide tracker.
 */
package com.ralletec.in2win.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralletec.in2win.In2WinApplication;
import com.ralletec.in2win.R;

public class BaseActivity extends AppCompatActivity {
	private final static String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Opened in onCreate under Constants.PREFS_NAME; editor is one editor shared by subclasses, so
	 * its edits take effect only once something commits or applies them.
	 */
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;

	public Toolbar toolbar;
	public Tracker tracker;

	/**
	 * A handler used by subclasses to post tasks against this activity.
	 */
	protected Handler handler = new Handler();

	/**
	 * The cast requires the application class to be In2WinApplication.
	 */
	protected In2WinApplication getIn2WinApplication() {
		return (In2WinApplication) getApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the fields are already set while the base onCreate
		// runs.
		prefs = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
		super.onCreate(savedInstanceState);

		// Runs on every activity creation, not once per process.
		FacebookSdk.sdkInitialize(getApplicationContext());
	}

	protected void sendScreenEvent(String screenName) {
		// Fetched from the application on each call rather than cached.
		tracker = In2WinApplication.getTracker();

		// The screen name stays on the tracker, so the screen view hit sent next carries it.
		tracker.setScreenName(screenName);

		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	protected void initView(int titleId, boolean needBackArrow) {
		initView(getResources().getString(titleId), needBackArrow);
	}

	protected void initView(String title, boolean needBackArrow) {
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_color));
		setSupportActionBar(toolbar);

		// A null title leaves the custom title view unchanged and keeps the activity title.
		if (title != null) {
			((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(title);
			setTitle(""); // hide the default app name while the custom title is shown
		}

		// The up arrow this enables reaches onOptionsItemSelected as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(needBackArrow);
		getSupportActionBar().setElevation(0);
	}

	public void setCustomActionbarView(int layoutID) {
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(layoutID);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The up arrow finishes the screen with the right slide, the same exit as a back press.
		case android.R.id.home: {
			navUpClicked();
			handled = true;
			break;
		}
		default: {
			handled = super.onOptionsItemSelected(item);
			break;
		}
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition follows super.onBackPressed, which finishes the activity, because
		// overridePendingTransition applies to the latest start or finish.
		doRightSlideEffect();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// Activity.startActivity also routes here, so plain launches slide left as well. The slide
		// is skipped only when the intent carries EXTRA_NO_SLIDE_EFFECT set to true; with no
		// extras at all, the slide plays.
		super.startActivityForResult(intent, requestCode, options);

		boolean doEffect = true;
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			doEffect = !bundle.getBoolean(Constants.EXTRA_NO_SLIDE_EFFECT, false);
		}
		if (doEffect) {
			doLeftSlideEffect();
		}
	}

	/**
	 * finish comes first so that the right slide applies to this exit.
	 */
	protected void navUpClicked() {
		finish();

		doRightSlideEffect();
	}

	protected void startActivityWithClearStack(Class clazz) {
		Intent intent = new Intent(this, clazz);

		// Clear all of the existing activities from the stack
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

		// CLEAR_TASK with NEW_TASK removes every existing activity in the task, so back from the
		// new screen leaves the app; the launch also goes through startActivityForResult above and
		// slides left.
		startActivity(intent);
	}

	private void doLeftSlideEffect() {
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	private void doRightSlideEffect() {
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
