/*
 * Base activity that sets up shared state when created: the application context, the screen
 * orientation, the config manager, the menu helper, and a category id taken from the intent. It
 * forwards pause, resume and destroy to an optional ad network and opens a tracking session in
 * onStart that it stops in onStop. It also runs app foreground and background checks, skipping
 * both for NotificationServicePopup. Empty OnDataReadyListener methods let subclasses override
 * only the callbacks they need. Subclasses supply serviceUrl and the background image URL
 * themselves and call initAdNetwork and initBackground themselves.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.zalralor.adnetwork.AdNetworkHelper;
import com.zalralor.adnetwork.IAdNetwork;
import com.zalralor.app_19678.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.session.Session;
import com.zalralor.session.SessionTracker;

public abstract class AbstractActivity extends Activity implements OnDataReadyListener
{
    public static final String TAG_ABS_ACTIVITY = AbstractActivity.class.getName();

    protected ConfigManager confMan;
    /**
     * Holds the extras of the most recent intent, replaced on each onNewIntent.
     */
    protected Bundle extras;
    /**
     * Must be set by a subclass before onStart, or no session is tracked.
     */
    protected String serviceUrl;
    /**
     * Never null once processExtras has run; it falls back to "0".
     */
    protected String categoryId;
    protected int currentOrientation;
    protected Context context;
    protected boolean initialized;
    protected Handler handler = new Handler();
    protected ImageView backgroundImageView;
    protected IAdNetwork adNetwork;
    protected boolean isPaused;

    /**
     * Set only in onStart, and only when serviceUrl is non-empty.
     */
    private Session session;
    private MenuHelper menuHelper;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG_ABS_ACTIVITY, Strings.build("onCreate() for ", getClass().getSimpleName()));
        getWindow().setFormat(PixelFormat.RGBA_8888);
        App.set(this.getApplicationContext());
        context = App.get();
        currentOrientation = Utils.getScreenOrientation();
        // The config manager and menu helper are loaded before the extras are processed and before
        // any subclass onCreate code that follows super.onCreate.
        initConfigManager();

        // window flags are not applied to NotificationServicePopup
        if (!getClass().getSimpleName().equals("NotificationServicePopup"))
            ViewBuilder.setWindowFlags(this);

       processExtras();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.i(TAG_ABS_ACTIVITY, Strings.build("Receiving new Intent via onNewIntent() in class: ", this.getClass().getSimpleName()));
        // Without setIntent, getIntent() inside processExtras would keep returning the old intent
        // and reread its extras.
        setIntent(intent);
        processExtras();
    }

    private void processExtras()
    {
        // If the new intent carries no extras, categoryId keeps its earlier value. If extras exist
        // but lack the key, getString yields null and the id is reset to "0".
        extras = getIntent().getExtras();
        if (extras != null)
            categoryId = extras.getString(IntentExtras.get("categoryId"));

        if (categoryId == null)
            this.categoryId = "0";
    }

    protected void initConfigManager()
    {
        this.confMan = ConfigManager.get();
        // A null result from the first call triggers one more call. confMan can still end up null,
        // which onConfigurationChanged checks for.
        if (this.confMan == null)
            this.confMan = ConfigManager.get();

        menuHelper = MenuHelper.get();
    }

    /**
     * Not called from this class; subclasses opt in, and every ad call below is guarded against
     * null.
     */
    protected void initAdNetwork()
    {
        adNetwork = AdNetworkHelper.getAdNetwork(this);
    }

    protected void requestAd()
    {
        // This is a no-op until initAdNetwork has produced a network.
        if (adNetwork != null)
            adNetwork.requestAd();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Activity parent = getParent();
        // Inside a tab host, the parent activity builds the menu so all tabs share one options
        // menu.
        if (parent instanceof AbstractTabActivityII)
            return parent.onCreateOptionsMenu(menu);
        else return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only ActionBarSherlock MenuItems carry MenuHelper's options; the platform's own items
        // (such as home) are left to the platform.
        if (item instanceof com.actionbarsherlock.view.MenuItem)
            menuHelper.handleMenuOption((com.actionbarsherlock.view.MenuItem)item, this);
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // In core mode, portrait is requested again on every configuration change.
        if (this.confMan != null && this.confMan.isCore())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // The flag lets subclasses skip UI work while the activity is not in front.
        isPaused = true;
        if (adNetwork != null)
            adNetwork.pause();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        Utils.accelerometerCheck(this);

        isPaused = false;
        if (adNetwork != null)
            adNetwork.resume();


        // foreground check, skipped for NotificationServicePopup
        if (!this.getClass().getSimpleName().equals("NotificationServicePopup"))
            App.applicationToForegroundCheck();

    }


    @Override
    protected void onStart()
    {
        super.onStart();
        // Each onStart opens a new session, paired with the stopSession call in onStop.
        if (!Utils.isEmpty(serviceUrl))
            session = SessionTracker.get().newSession(serviceUrl, this.getClass());
    }


    @Override
    protected void onStop()
    {
        super.onStop();

        if (session != null)
            SessionTracker.get().stopSession(session);

        // background check, skipped for NotificationServicePopup
        if (!this.getClass().getSimpleName().equals("NotificationServicePopup"))
            App.applicationToBackgroundCheck();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (adNetwork != null)
            adNetwork.destroy();
    }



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


    /**
     * False by default, because the base URL is empty. A subclass enables the background by
     * overriding getBackgroundImageUrl.
     */
    public boolean hasBackgroundImage()
    {
        return !Utils.isEmpty(getBackgroundImageUrl());
    }


    protected String getBackgroundImageUrl()
    {
        return "";
    }


    protected void initBackground()
    {
        if (hasBackgroundImage())
        {
            // Needs the content view set first and a layout that contains R.id.background_image;
            // otherwise findViewById returns null.
            backgroundImageView = (ImageView)findViewById(R.id.background_image);
            ViewBuilder.backgroundImage(getBackgroundImageUrl(), backgroundImageView);
        }
    }
}
