/*
 * Declares an activity that adds nothing to the platform Activity class.
 */
package com.cyronor.banswara;

import android.app.Activity;

public class LoginActivity extends Activity {
}
