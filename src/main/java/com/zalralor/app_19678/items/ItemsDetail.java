/*
 * Shows one item in the items_detail layout. onCreate finds the three views and requests the
 * item's detail feed by itemType and guid from the extras. onDataReady then fills the views from
 * the first row.
 */
package com.zalralor.app_19678.items;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_19678.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;

/**
 * One item: its title, image and description.
 */
public class ItemsDetail extends AbstractActivity {
	public static final String TAG = ItemsDetail.class.getName();
	
	private TextView titleView;
	private ImageView imageView;
	private WebView descriptionView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.items_detail);
		// The screen title is the "title" extra that DirectoryList passes, which is the
		// directory's title, not the item's.
		setTitle(extras.getString(IntentExtras.get("title")));
		
		titleView = (TextView) findViewById(R.id.title);
		imageView = (ImageView) findViewById(R.id.image);
		descriptionView = (WebView) findViewById(R.id.description);
		
		// The URL is the content server address followed by items/<itemType>/detail/<guid>.plist;
		// for example, itemType 3 and guid "a7" give items/3/detail/a7.plist.
		serviceUrl = confMan.getItemsDetailUrl(extras.getInt(IntentExtras.get("itemType")), extras.getString(IntentExtras.get("guid")));
		DataAccess.newInstance().getData(serviceUrl, "ItemsDetail", this);
	}
	
	@Override
	public void onDataReady(Object data) {
		// Only the first row of the feed is shown; any further rows are ignored.
		final DataRow item = ((ItemsModel) data).getFirst();
		handler.post(new Runnable() { public void run() {
			titleView.setText(item.getValue(R.string.K_TITLE));
			ViewBuilder.backgroundImage(item.getValue(R.string.K_IMG), imageView);
			// The description is wrapped by WebHelper.constructWebDetail before the web view loads
			// it.
			WebHelper.loadWebPage(descriptionView, WebHelper.constructWebDetail(item.getValue(R.string.K_DESCRIPTION)));
		}});
	}
}
