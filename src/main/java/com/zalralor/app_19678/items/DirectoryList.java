/*
 * Lists the titles of one category's items and opens ItemsDetail for the tapped one. onCreate
 * reads title, itemType and categoryId from the extras and requests the items feed. onDataReady
 * stores the rows and posts itemsReady, which builds the adapter. The action bar item toggles to
 * Directory's cover flow, either by going back or by starting Directory with these same extras.
 */
package com.zalralor.app_19678.items;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalralor.app_19678.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Directory's items as a list of their titles; its action bar switches back to the cover flow.
 */
public class DirectoryList extends SherlockListActivity implements OnDataReadyListener {
	public static final String TAG = DirectoryList.class.getName();
	
	/**
	 * Created while the activity is built, so posted work runs on that thread's looper, which is
	 * the main thread for an activity.
	 */
	private Handler handler = new Handler();
	private Bundle extras;
	private String title;
	/**
	 * Bundle.getInt gives 0 when the intent has no "itemType" extra.
	 */
	private int itemType;
	/**
	 * Stays null until onDataReady; clicks can only come after itemsReady has built the list from
	 * it.
	 */
	private List<DataRow> items;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		title = extras.getString(IntentExtras.get("title"));
		itemType = extras.getInt(IntentExtras.get("itemType"));
		getSupportActionBar().setTitle(title);
		
		// The URL is the content server address followed by items/<itemType>/<categoryId>.plist;
		// for example, itemType 3 and categoryId "12" give items/3/12.plist.
		String serviceUrl = ConfigManager.get().getItemsUrl(itemType, extras.getString(IntentExtras.get("categoryId")));
		DataAccess.newInstance().getData(serviceUrl, "Items", this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item shows the coverflow label and the ab_coverflow_icon resource; choosing it runs
		// OnToggleClickListener through MenuHelper.
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.coverflow), MenuHelper.getResId("ab_coverflow_icon"), new OnToggleClickListener());
		MenuHelper.get().addMenuOption(menu, moroMenuItem);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MenuHelper handles the selection first, and then the default handling runs.
		MenuHelper.get().handleMenuOption(item, this);
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDataReady(Object data) {
		// Stored before posting, so itemsReady reads the rows from this callback.
		items = ((ItemsModel) data).getData();
		handler.post(itemsReady);
	}
	
	private Runnable itemsReady = new Runnable() { public void run() {
		// Titles keep item order, so onListItemClick can use the list position as an index into
		// items.
		List<String> titles = new ArrayList<String>();
		for (DataRow item : items) {
			titles.add(item.getValue(R.string.K_TITLE));
		}
		setListAdapter(new ArrayAdapter<String>(DirectoryList.this, android.R.layout.simple_list_item_1, titles));
	}};
	
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		Intent intent = new Intent(this, ItemsDetail.class);
		intent.putExtra(IntentExtras.get("guid"), items.get(pos).getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("itemType"), itemType);
		// The detail screen gets this directory's title, not the item's own title.
		intent.putExtra(IntentExtras.get("title"), title);
		startActivity(intent);
	}
	
	/**
	 * The other callbacks do nothing; after a failed load the list stays empty.
	 */
	@Override
	public void onDataReady(Object obj, String id){}
	
	@Override
	public void onDataReady(Object obj, String id, Object addObj){}
	
	@Override
	public void onDataError(Exception e){}
	
	@Override
	public void onDataError(Exception e, String id){}
	
	@Override
	public void onDataError(Exception e, String id, Object p){}
	
	private class OnToggleClickListener extends MoroActionListener {
		public OnToggleClickListener() {
			super(DirectoryList.this);
		}
		
		@Override
		public void execute() {
			// The mirror of Directory's toggle: back to the cover flow that opened this list,
			// else a cover flow that knows this list opened it.
			if (Utils.hasExtraValue(extras, "initiator", "coverflow")) {
				onBackPressed();
			} else {
				Intent intent = new Intent(DirectoryList.this, Directory.class);
				// All incoming extras are copied, so Directory reads the same title, itemType and
				// categoryId that this list did.
				intent.putExtras(extras);
				// Replaces any "initiator" copied from extras, so Directory knows this list opened
				// it.
				intent.putExtra(IntentExtras.get("initiator"), "DirectoryList");
				startActivity(intent);
			}
		}
	}
}
