/*
 * The accept button is the only view wired to this listener, so onClick checks no id: any click
 * starts RegisterActivity and then finishes. It is a plain Activity rather than a BaseActivity, so
 * it has no ActionBarSherlock bar.
 */
package com.selrelix.syamekon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * First screen for users who are not registered yet. Accepting the disclaimer opens the
 * registration; this screen then finishes so Back does not return to it.
 */
public class Desclaimer extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desclaimer);
        findViewById(R.id.btn_accept_desclaimer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, RegisterActivity.class));
        finish();
    }
}
