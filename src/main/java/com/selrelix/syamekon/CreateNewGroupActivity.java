/*
 * Collects a trimmed group name and an optional picture path, passes both on and then closes, so
 * Back from member selection skips this form. The picture comes from the system picker. Request
 * 101 returns a content Uri, which AppUtils.getPath turns into a file path, and only a 144 by 144
 * preview is drawn here.
 */
package com.selrelix.syamekon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.selrelix.syamekon.util.AppUtils;

/**
 * Asks for the new group's name and picture, then hands both to SelectGroupUserList ("NAME" and
 * "image", the picture's local path or "") to pick the members.
 */
public class CreateNewGroupActivity extends BaseActivity implements View.OnClickListener {

	EditText groupNameText;
	ImageView groupImage;
	/**
	 * Empty string until a picture is picked; a cancelled pick or missing data leaves the previous
	 * value.
	 */
	String imagePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_new_group);
		setTitle(R.string.menu_new_group);
		groupNameText = (EditText) findViewById(R.id.et_group_name_NewGroup);
		groupImage = (ImageView) findViewById(R.id.iv_group_image_NewGroup);
		groupImage.setOnClickListener(this);
		findViewById(R.id.btn_next_NewGroup).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_group_image_NewGroup:
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			startActivityForResult(pick, 101);
			break;
		case R.id.btn_next_NewGroup:
			Intent intent = new Intent(this, SelectGroupUserList.class);
			// The name goes on as typed minus leading and trailing spaces, e.g. "  Team  " becomes
			// "Team".
			intent.putExtra("NAME", groupNameText.getText().toString().trim());
			intent.putExtra("image", imagePath);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
			imagePath = AppUtils.getPath(data.getData(), this);
			groupImage.setImageBitmap(AppUtils.scaleBitmap(144, 144, AppUtils.decodeBitmap(imagePath)));
		}
	}
}
