/*
 * Shared setup for cover-flow screens. onCreate registers the application context with App, caches
 * ConfigManager and MenuHelper, applies ViewBuilder's window flags, and reads categoryId and title
 * from the intent. Subclasses supply getImageKey, call configActionBar to show the title, and
 * override whichever data callbacks they use.
 */
package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.views.ProgressView;

import java.util.List;

/**
 * Base of the screens that show their items as a cover flow: an ActionBarSherlock activity that
 * reads the same extras as AbstractActivity, and the title. Its action bar items run through
 * MenuHelper. Every OnDataReadyListener method here is an empty no-op.
 */
public abstract class AbstractSimpleCoverflowActivity extends SherlockActivity implements OnDataReadyListener {
	protected ProgressView progress;
	protected MediaPlayerLayout mediaPlayer;
	protected CoverFlow coverFlow;
	protected SimpleCoverFlowAdapter coverflowAdapter;
	protected TextView coverflowTitle;
	protected List<DataRow> items;
	protected boolean initialized;
	
	/**
	 * Left for subclasses to set; nothing here assigns it.
	 */
	protected String serviceUrl;
	protected ConfigManager confMan;
	protected String categoryId;
	protected Bundle extras;
	protected String title;
	protected Context context;
	/**
	 * Created while the activity is built, so it posts to the main thread's looper.
	 */
	protected Handler handler = new Handler();
	protected MenuHelper menuHelper;
	
	/**
	 * @return The row key that holds each item's image URL
	 */
	protected abstract String getImageKey();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window uses 32-bit colour, so the cover flow's images keep their full colour depth.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// This must come before App.get and any ConfigManager URL call, since ConfigManager reads
		// its server address through App.get().
		App.set(getApplicationContext());
		context = App.get();
		confMan = ConfigManager.get();
		menuHelper = MenuHelper.get();
		ViewBuilder.setWindowFlags(this);
		
		extras = getIntent().getExtras();
		// A screen started without extras keeps title null and falls back to the default category
		// below.
		if (extras != null) {
			categoryId = extras.getString(IntentExtras.get("categoryId"));
			title = extras.getString(IntentExtras.get("title"));
		}
		// A missing category becomes "0"; for example, no extras, or extras without "categoryId",
		// both give "0".
		if (categoryId == null)
			categoryId = "0";
	}
	
	/**
	 * A null title, from missing extras, is passed to the action bar as it is.
	 */
	protected void configActionBar() {
		getSupportActionBar().setTitle(title);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MenuHelper handles the item first, and then the default handling decides the return
		// value.
		menuHelper.handleMenuOption(item, this);
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * These no-ops let subclasses override only the callbacks they need.
	 */
	@Override
	public void onDataReady(Object obj){}
	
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
}
