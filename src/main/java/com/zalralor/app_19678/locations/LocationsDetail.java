/*
 * Shows one location in the locations_detail layout. onCreate finds the two views and requests the
 * location's feed by the "guid" extra. onDataReady fills them from the first row of the
 * LocationsModel.
 */
package com.zalralor.app_19678.locations;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalralor.app_19678.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;

/**
 * One location (a map callout's target): its name and description.
 */
public class LocationsDetail extends AbstractActivity {
	public static final String TAG = LocationsDetail.class.getName();
	
	private TextView nameView;
	private WebView descriptionView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locations_detail);
		
		nameView = (TextView) findViewById(R.id.title);
		descriptionView = (WebView) findViewById(R.id.description);
		
		// The URL is the content server address followed by locations/<guid>.plist.
		serviceUrl = confMan.getLocationsDetailUrl(extras.getString(IntentExtras.get("guid")));
		DataAccess.newInstance().getData(serviceUrl, "LocationsDetail", this);
	}
	
	@Override
	public void onDataReady(Object data) {
		// Only the first row is used.
		final DataRow location = ((LocationsModel) data).getFirst();
		handler.post(new Runnable() { public void run() {
			// Locations carry K_NAME rather than K_TITLE, shown in the view with the title id.
			nameView.setText(location.getValue(R.string.K_NAME));
			WebHelper.loadWebPage(descriptionView, WebHelper.constructWebDetail(location.getValue(R.string.K_DESCRIPTION)));
		}});
	}
}
