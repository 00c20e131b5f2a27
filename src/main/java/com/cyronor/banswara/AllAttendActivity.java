/*
 * Declares an activity that adds no behaviour of its own to Activity.
 */
package com.cyronor.banswara;

import android.app.Activity;

public class AllAttendActivity extends Activity {
}
