/*
 * Adds nothing to BaseActivity; it only gives full-screen activities their own type.
 */
package com.ralletec.in2win.base;

public class BaseActivityFullScreen extends BaseActivity {
}
