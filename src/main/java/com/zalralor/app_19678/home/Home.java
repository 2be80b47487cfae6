/*
 * Builds a bare ListView, asks DataAccess for the home feed, and fills the list with row titles
 * when the HomeModel arrives. A click maps the row's position back into the same rows list to read
 * its section, controller, category and title.
 */
package com.zalralor.app_19678.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalralor.app_19678.R;
import com.zalralor.app_19678.interactivemap.InteractiveMapPreload;
import com.zalralor.app_19678.items.Directory;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: lists the rows of the "Home" feed by title and opens the screen of the row's
 * section with the extras that screen reads.
 */
public class Home extends AbstractActivity {
	public static final String TAG = Home.class.getName();
	
	/**
	 * The list is created in code, so no layout resource is needed.
	 */
	private ListView list;
	/**
	 * Assigned in onDataReady before the adapter is posted, so the list shows no rows that can be
	 * clicked until this is set.
	 */
	private List<DataRow> rows;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ListView(this);
		list.setOnItemClickListener(new OnRowClickListener());
		setContentView(list);
		
		serviceUrl = confMan.getHomeUrl();
		DataAccess.newInstance().getData(serviceUrl, "Home", this);
	}
	
	@Override
	public void onDataReady(Object data) {
		rows = ((HomeModel) data).getData();
		// Titles are collected in row order, so a list position is also an index into rows. The
		// list is final so the posted Runnable can read it.
		final List<String> titles = new ArrayList<String>();
		for (DataRow row : rows) {
			titles.add(row.getValue(R.string.K_TITLE));
		}
		
		// The adapter is set through the handler rather than directly in the callback.
		handler.post(new Runnable() { public void run() {
			list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, titles));
		}});
	}
	
	@Override
	public void onDataError(Exception e) {
		// Errors are only logged, and the list stays empty.
		Log.e(TAG, e.toString());
	}
	
	private class OnRowClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			DataRow row = rows.get(pos);
			String section = row.getValue(R.string.K_SECTION);
			// Only the section "InteractiveMap" opens InteractiveMapPreload; any other section,
			// for example "News", opens Directory.
			Intent intent = new Intent(context, section.equals("InteractiveMap") ? InteractiveMapPreload.class : Directory.class);
			intent.putExtra(IntentExtras.get("section"), section);
			intent.putExtra(IntentExtras.get("controller"), row.getValue(R.string.K_CONTROLLER));
			intent.putExtra(IntentExtras.get("categoryId"), row.getValue(R.string.K_CATEGORY_ID));
			intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_TITLE));
			startActivity(intent);
		}
	}
}
