/*
 * A plain FragmentActivity host: the activity_main layout supplies the container, and each
 * onCreate replaces its content with a fresh MyProfileFragment.
 */
package com.selrelix.syamekon;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selrelix.syamekon.register.MyProfileFragment;

/**
 * Hosts MyProfileFragment, the own-profile editor, in the fragment container.
 */
public class EditProfileActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fregment_container, new MyProfileFragment()).commit();
	}
}
