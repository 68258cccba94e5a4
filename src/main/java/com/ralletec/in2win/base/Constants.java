/*
 * Shared keys and values: preference file and key names, analytics categories and actions, request
 * and result codes, web addresses and intent extra keys. Interface fields are implicitly public
 * static final, so classes read them as Constants.NAME. BaseActivity reads PREFS_NAME and
 * EXTRA_NO_SLIDE_EFFECT, and BaseWebViewActivity reads EXTRA_WEBVIEW_URL and
 * WEBVIEW_PREFIX_PRODUCTION.
 */
package com.ralletec.in2win.base;

public interface Constants {
	/**
	 * File name that BaseActivity passes to getSharedPreferences; the PREFS_ and PREF_ keys below
	 * are stored inside it.
	 */
	String PREFS_NAME = "IN2WIN_PREFS";
	String PREFS_BASEPHOTO = "photo";
	String PREFS_ANSWER = "answer";
	String PREFS_FB_ID = "facebook_id";

	String PREF_EMAIL = "email";
	String PREF_NAME = "name";
	String PREF_ADDRESS = "address";
	String PREF_DOB = "dob";
	String PREF_GENDER = "gender";
	String PREF_MOBILE = "mobile";
	String PREF_PASSWORD = "password";
	String PREF_FACEBOOK_ID = "facebookd_id";
	String PREF_FACEBOOK_EMAIL = "facebook_email";
	String PREF_INSTANT_WIN_MSG = "instant_win";
	String PREF_THANKS_MSG = "thanks";
	String PREF_TOKEN_VALUE = "token_value";
	String PREF_GCM_TOKEN = "gcm_token";
	String PREF_USER_ID = "user_id";

	/* ################ ANALYTICS ################ */
	String ANALYTICS_CATEGORY_INTROCARDS = "Navigation";
	/**
	 * Category strings are paired with the action strings below when analytics events are built.
	 */
	String ANALYTICS_CATEGORY_USER = "User";
	String ANALYTICS_CATEGORY_COMPETITION = "Competition";

	String ANALYTICS_ACTION_LOGIN = "LoginNormal";
	String ANALYTICS_ACTION_REGISTER = "RegisteredNormal";
	String ANALYTICS_ACTION_FACEBOOK_LOGIN = "LoginWithFacebook";
	String ANALYTICS_ACTION_FACEBOOKREGISTER = "RegisteredWithFacebook";
	String ANALYTICS_ACTION_ENTERCOMP = "EnteredCompetition";
	String ANALYTICS_ACTION_LOGOUT = "Logout";
	String ANALYTICS_ACTION_VIEWCOMP = "ViewCompetition";
	String ANALYTICS_ACTION_VIEWLINK1 = "ViewedLink1";
	String ANALYTICS_ACTION_VIEWLINK2 = "ViewedLink2";
	String ANALYTICS_ACTION_REENTER = "ReEnter";
	String ANALYTICS_ACTION_SKIPINTROCARDS = "SkippedOnboarding";
	String ANALYTICS_ACTION_NOTIFICATION = "NotificationClicked";
	String ANALYTICS_ACTION_SHARECOMP = "ShareCompetition";

	/* ################ TIMES ################ */
	int SPLASH_TIME = 1000;
	int DISPLAY_DONE_DURATION = 2000;

	/* ################ REQUESTS ################ */
	int REQUEST_SPLASH = 242;
	int REQUEST_HOME = 243;
	int REQUEST_LOGIN = 244;
	int REQUEST_FLOW_SLIDE = 246;
	int REQUEST_PROMO = 247;
	int REQUEST_ADDRESS_UPDATE = 248;
	int REQUEST_REGISTER_FACEBOOK = 249;
	int REQUEST_CAMERA_PERMISSION = 251;
	int REQUEST_PERMISSION = 252;

	int RESULT_HOME_DONE = 4;

	int DIALOG_FRAGMENT = 250;

	/* ################ GCM ################ */
	String gcmProjectId = "YOUR_GCM_PROJECT_ID";

	/* ################ IMAGE RESIZE ################ */
	float MAX_IMG_SIZE_STD = 1000.0f;
	float MAX_IMG_SIZE_AVATAR = 300.0f;

	/* ################ WEB ################ */
	String WEBVIEW_PREFIX_PRODUCTION = "https://web.contest-app.example/web/";
	String WEBVIEW_PREFIX_STAGING = "https://api.contest-app.example:8443/app-web/";
	String WEBVIEW_PREFIX_DEMO = "https://api.contest-app.example:8443/app-web_demo/";
	/**
	 * The base address the app uses; pointing it at the staging or demo prefix moves pages there.
	 */
	String WEBVIEW_PREFIX = WEBVIEW_PREFIX_PRODUCTION;

	/**
	 * Path parts begin with a slash and are meant to be appended to a prefix.
	 */
	String WEBVIEW_TERMS_URL = "/tcs";
	String WEBVIEW_PRIVACY_URL = "/privacy";
	String WEBVIEW_FAQ_URL = "/faq";
	String WEBVIEW_ABOUT_URL = "/about";

	/* ################ EXTRAS ################ */
	String EXTRA_ADDRESS = "address";
	String EXTRA_PROMO = "promo";
	String EXTRA_TERMS_IS_GENERIC = "terms_generic";
	String EXTRA_PRIVACY_POLICY_IS_GENERIC = "pp_generic";
	/**
	 * Read by BaseWebViewActivity, which throws when this extra is missing.
	 */
	String EXTRA_WEBVIEW_URL = "webview_url";
	String EXTRA_SIGNED_OUT = "singed_out";
	/**
	 * When this extra is true, BaseActivity skips the left slide on launch.
	 */
	String EXTRA_NO_SLIDE_EFFECT = "no_slide_effect";
}
