/*
 * Declares an activity subclass that adds nothing to the base Activity.
 */
package com.google.zxing.client.android;

import android.app.Activity;

public class TestActivity extends Activity
{
}
