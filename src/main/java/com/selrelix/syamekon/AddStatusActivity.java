/*
 * Saves a status in two stores at once: BlockedUserStore keeps it among the saved statuses, and
 * the own UserDetail from UserDetailStore takes it as its current status and is written back.
 * AddStatusEditorListener, attached in onCreate, calls submitStatus, which relies on statusInput
 * having been set there.
 */
package com.selrelix.syamekon;

import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.storage.BlockedUserStore;
import com.selrelix.syamekon.util.UserDetailStore;

/**
 * Screen with one status input: "Go" on the keyboard stores the text as a new status, makes it
 * the current one and closes the screen (as StatusActivity.saveStatus does).
 */
public class AddStatusActivity extends BaseActivity {

	EditText statusInput;

	final void submitStatus() {
		String theStatus = statusInput.getText().toString();
		// An empty entry is ignored and the screen stays open.
		if (theStatus.length() != 0) {
			new BlockedUserStore(this).addStatus(theStatus);
			UserDetail user = new UserDetailStore(this).getUserDetail();
			user.setStatus(theStatus);
			new UserDetailStore(this).saveUserDetail(user);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_status);
		statusInput = (EditText) findViewById(R.id.et_status_addStatus);
		statusInput.setOnEditorActionListener(new AddStatusEditorListener(this));
	}
}
