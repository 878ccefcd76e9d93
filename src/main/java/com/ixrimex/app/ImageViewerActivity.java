/*
 * Activity that lays out a single image view and has Picasso load the intent's URL into it.
 */
package com.ixrimex.app;

import android.os.Bundle;
import android.widget.ImageView;

import com.ixrimex.app.base.BaseActivity;
import com.squareup.picasso.Picasso;

/**
 * Shows the image at the intent's "url" full screen.
 */
public class ImageViewerActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer);
		ImageView photo = (ImageView) findViewById(R.id.iv_photo);
		// Picasso fetches and decodes off the main thread and sets the bitmap when it arrives, so
		// the view can stay empty briefly.
		Picasso.with(this).load(getIntent().getStringExtra("url")).into(photo);
	}
}
