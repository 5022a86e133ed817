/*
 * Lists the sticker folder once when the dialog is created, sorts it, and shows it through an
 * ImageAdapter built on the same list. Because the adapter and the click handler share that list,
 * a grid position is also the index into stickers.
 */
package com.selrelix.syamekon.listeners;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selrelix.syamekon.R;
import com.selrelix.syamekon.adapters.ImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the stickers stored in /Syamekon/sticker/ in a grid. A pick calls the listener with the
 * sticker's file name (image + ext) and 1, then closes the dialog.
 */
public class StickerDialog extends Dialog implements AdapterView.OnItemClickListener {
	private ResultListener listener;
	/**
	 * Filled in onCreate and shared with the adapter; it stays empty when the folder is missing or
	 * cannot be listed.
	 */
	private final List<File> stickers = new ArrayList<File>();

	public StickerDialog(Context context) {
		super(context);
	}

	public void setOnStickerSelectedListener(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sticker);
		File[] files = new File(Environment.getExternalStorageDirectory() + File.separator + "Syamekon"
				+ File.separator + "sticker").listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, which leaves
		// an empty grid.
		if (files != null) {
			// Sorted by File's natural pathname order, so stickers appear in name order.
			Arrays.sort(files);
			stickers.addAll(Arrays.asList(files));
		}
		GridView grid = (GridView) findViewById(R.id.gv_sticker);
		grid.setAdapter(new ImageAdapter(getContext(), stickers));
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a listener, a click only closes the dialog.
		if (listener != null) {
			listener.onResult(stickers.get(position).getName(), 1);
		}
		dismiss();
	}
}
