package com.dorraria.base.activity;

import android.app.Activity;

/**
 * Base of the SDK's screens.
 */
public class ActivityBase extends Activity
{
}
