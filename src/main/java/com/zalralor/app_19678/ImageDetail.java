/*
 * Fills the image_detail layout from the launching intent's extras: the title view gets the
 * "title" extra, and the image view gets the picture at the "thumbnail" URL through
 * ViewBuilder.backgroundImage.
 */
package com.zalralor.app_19678;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.ViewBuilder;

/**
 * An image on its own, with its title.
 */
public class ImageDetail extends AbstractActivity {
	public static final String TAG = ImageDetail.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.image_detail);
		
		((TextView) findViewById(R.id.title)).setText(extras.getString(IntentExtras.get("title")));
		ViewBuilder.backgroundImage(extras.getString(IntentExtras.get("thumbnail")), (ImageView) findViewById(R.id.image));
	}
}
