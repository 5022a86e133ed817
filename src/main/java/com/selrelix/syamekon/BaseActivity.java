package com.selrelix.syamekon;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The app's screens with the ActionBarSherlock action bar. Sets no content, so subclasses may
 * still request window features after super.onCreate.
 */
public class BaseActivity extends SherlockFragmentActivity {
}
