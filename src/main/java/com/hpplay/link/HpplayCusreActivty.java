package com.hpplay.link;

import android.app.Activity;

/**
 * The cast help page opened from the window's help button when no device was found.
 */
public class HpplayCusreActivty extends Activity {
}
