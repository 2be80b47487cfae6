/*
 * Shows the items of one category as a coverflow with a gallery of groups, and keeps the two in
 * step in both directions. onCreate wires both views and requests items of type 6 through
 * DataAccess. onDataReady takes the item list and the groups from ItemsModel and posts groupsReady
 * and then itemsReady to the handler. Picking a group jumps the coverflow to that group's first
 * item, and selecting an item highlights its group. Tapping an item opens ItemsDetail, a long
 * press opens ImageDetail, and the menu toggle switches to DirectoryList.
 */
package com.zalralor.app_19678.items;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_19678.ImageDetail;
import com.zalralor.app_19678.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.AbstractSimpleCoverflowActivity;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.helpers.CategoryGalleryAdapter;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.ProgressView;

import java.util.List;

public class Directory extends AbstractSimpleCoverflowActivity { 
	public static final String TAG = Directory.class.getName();
	
	private Gallery gallery;
	private CategoryGalleryAdapter galleryAdapter;		
	
	private ItemsModel dataModel;
	/**
	 * Group names for the gallery, assigned in onDataReady; the gallery is shown only when there
	 * is more than one.
	 */
	private List<String> groups;
	
	/**
	 * Item type sent in the items URL and passed on to ItemsDetail and DirectoryList; always 6
	 * here.
	 */
	private int itemType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_coverflow);
		itemType = 6;
		
		configActionBar();
		
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		//gallery
		gallery = (Gallery) findViewById(R.id.gallery);		
		gallery.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));		
		galleryAdapter = new CategoryGalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemClickListener(new OnGalleryItemClickListener());
		gallery.setAnimationCacheEnabled(false);
		// A zero animation duration makes the gallery jump straight to a new selection.
		gallery.setAnimationDuration(0);
		
		//coverflow
		coverFlow = (CoverFlow) findViewById(R.id.coverflow);		
		coverflowAdapter = new SimpleCoverFlowAdapter(this, getImageKey());
		ViewBuilder.coverFlow(coverFlow, coverflowAdapter, new OnCoverFlowItemClick(), new OnCoverFlowItemSelected());
		// Registering the coverflow for a context menu lets a long press reach
		// onCreateContextMenu.
		registerForContextMenu(coverFlow);
		
		coverflowTitle = (TextView) findViewById(R.id.title);
		ViewBuilder.coverFlowTitleText(coverflowTitle);
		
		getItems();
	}    	
	
	private void getItems() {
		progress.setVisibility(View.VISIBLE);		
		// The URL is built from the item type and the inherited categoryId; the result comes back
		// in onDataReady.
		serviceUrl = confMan.getItemsUrl(itemType, categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Items", this);
	}
	
	@Override
	protected String getImageKey() {
		return getString(R.string.K_IMG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Releases the coverflow adapter after the base class has been torn down.
		coverflowAdapter.destroy();
	}
	
	/**
	 * Fills the coverflow, hides the progress view and sets initialized; it is posted after
	 * groupsReady, so the gallery is set up first.
	 */
	private Runnable itemsReady = new Runnable() { public void run() {
		coverflowAdapter.setItems(items);
		progress.setVisibility(View.GONE);			
		initialized = true;
	}};		
		
	private Runnable groupsReady = new Runnable() { public void run() {
		// A single group counts as the main one, so the gallery is hidden.
		if (groups.size() > 1) {
			gallery.setVisibility(View.VISIBLE);			
			galleryAdapter.setItems(groups, 0);
		} else {
			gallery.setVisibility(View.GONE);
		}							
	}};
	
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {		
		// A long press builds no menu; instead it opens the selected item's image in ImageDetail.
		Intent intent = new Intent(context, ImageDetail.class);
		// The selected item's id is used as an index into items, so ids must match list positions.
		DataRow item = items.get((int) coverFlow.getSelectedItemId());			
		intent.putExtra(IntentExtras.get("thumbnail"), item.getValue(getImageKey()));
		intent.putExtra(IntentExtras.get("id"), "");
		intent.putExtra(IntentExtras.get("title"), item.getValue(R.string.K_TITLE));			
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.list), MenuHelper.getResId("ab_list_icon"), new OnToggleClickListener());
		menuHelper.addMenuOption(menu, moroMenuItem);		
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDataReady(Object data) {		
		dataModel = (ItemsModel) data;
		items = dataModel.getData();
		groups = dataModel.getGroups();		
		// The handler runs these two in the order they are posted.
		handler.post(groupsReady);
		handler.post(itemsReady);			
	}	
	
	private void showDetail(int pos) {		
		Intent intent = new Intent(context, ItemsDetail.class);
		DataRow item = items.get(pos);
		intent.putExtra(IntentExtras.get("guid"), item.getValue(R.string.K_GUID));
		intent.putExtra(IntentExtras.get("itemType"), itemType);
		// Passes this screen's title, not the item's.
		intent.putExtra(IntentExtras.get("title"), title);
		startActivity(intent);
	}
	
	private class OnCoverFlowItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			showDetail(pos);			
		}		
	}
	
	private class OnGalleryItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {			
			// With a positive id, the coverflow jumps to the first item of the tapped group;
			// otherwise the gallery position itself is used as the coverflow index.
			int idx = pos;
			if (id > 0) {
				idx = dataModel.getFirstItemPositionForGroup(groups.get(pos));
			}
			coverFlow.setSelection(idx, false);
			if (groups.size() > 1) { //no change if there's only 1 group (the main one)
				galleryAdapter.setSelection(pos);
			}
		}		
	}

	private class OnCoverFlowItemSelected extends OnItemSelectedAdapter {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			coverflowTitle.setText(items.get(pos).getValue(R.string.K_TITLE));

			if (groups.size() > 1) { //no change if there's only 1 group (the main one)
				// Maps the item position back to its group so that both the adapter and the
				// gallery highlight it.
				int galItemIndex = dataModel.getGroupPositionForItem(pos);
				galleryAdapter.setSelection(galItemIndex);
				gallery.setSelection(galItemIndex);						
			}
		}		
	}
	
	private class OnToggleClickListener extends MoroActionListener {
		public OnToggleClickListener() {
			super(Directory.this);			
		}
		
		@Override
		public void execute() {
			// If this screen was opened from DirectoryList, going back returns to it instead of
			// stacking another list on top.
			if (Utils.hasExtraValue(extras,"initiator", "DirectoryList")) {
				onBackPressed(); //DirectoryList was the previous screen, so nothing new to launch, just close this one
			} else {
				goto_list();
			}
		}
		
		private void goto_list() {
			Intent intent = new Intent(context, DirectoryList.class);
			intent.putExtra(IntentExtras.get("section"), "Directory");
			intent.putExtra(IntentExtras.get("controller"), "DirectoryViewController");
			intent.putExtra(IntentExtras.get("categoryId"), categoryId);
			intent.putExtra(IntentExtras.get("title"), title);
			intent.putExtra(IntentExtras.get("itemType"), itemType);
			// Marks the coverflow as the initiator so DirectoryList can tell which screen opened
			// it.
			intent.putExtra(IntentExtras.get("initiator"), "coverflow");
			startActivity(intent);
		}
	}
}
