/*
 * The local path takes precedence whenever it is present. Only without it is image_url loaded,
 * through AQuery, which fetches the picture in the background.
 */
package com.selrelix.syamekon;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.androidquery.AQuery;

/**
 * Shows one picture over the whole screen: the file at extra "local_image_path" (own chat image)
 * or the picture at extra "image_url".
 */
public class FullScreenImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this line has to stay above
		// the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_full_screen_image);

		ImageView imageView = (ImageView) findViewById(R.id.iv_full_screen_image);
		String localPath = getIntent().getStringExtra("local_image_path");
		if (localPath != null) {
			// decodeFile returns null for a missing or undecodable file, which leaves the view
			// blank.
			imageView.setImageBitmap(BitmapFactory.decodeFile(localPath));
		} else {
			new AQuery(this).id(imageView).image(getIntent().getStringExtra("image_url"));
		}
	}
}
