/*
 * Shows a support form with a text field and a send button, and loads the stored user detail when
 * the screen is created. The send click is handed to a separate listener built with this activity,
 * and the back handler closes the screen.
 */
package com.selrelix.syamekon;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.selrelix.syamekon.util.UserDetailStore;
import com.selrelix.syamekon.models.UserDetail;

public class Support extends FragmentActivity {

	EditText supportText;
	Button sendButton;
	UserDetail user;

	public void onBackClickSupport(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_support);
		supportText = (EditText) findViewById(R.id.et_SupportText_Support);
		sendButton = (Button) findViewById(R.id.btn_send_Support);
		user = new UserDetailStore(Support.this).getUserDetail();
		sendButton.setOnClickListener(new SupportSendListener(this));
	}

}
