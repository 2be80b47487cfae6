/*
 * Sets up a portrait map screen whose MapView draws through a SimpleGLRenderer, covers it with a
 * loading screen taken from a subclass-named package, and resets clicked HUD buttons. Subclasses
 * supply that package and its Resources, the pin and HUD managers, pin and arrow sizes and drawer
 * colours. loadResources pushes the sizes into Pin and LocationArrow, initialises LocationHelper
 * with COORDS and reports to Loader. Once all of Loader's flags are set, it hides the loading
 * screen through the static hideLoadingScreen. Much of the state is static and shared, so
 * onDestroy clears the managers, Loader and the loading-screen view.
 */
package com.zalralor.interactivemap;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalralor.interactivemap.helpers.Loader;
import com.zalralor.interactivemap.helpers.LocationHelper;
import com.zalralor.interactivemap.managers.CalloutManager;
import com.zalralor.interactivemap.managers.HUDManager;
import com.zalralor.interactivemap.managers.PinManager;
import com.zalralor.interactivemap.objects.HUDObject;
import com.zalralor.interactivemap.objects.LocationArrow;
import com.zalralor.interactivemap.objects.Pin;
import com.zalralor.interactivemap.renderer.SimpleGLRenderer;
import com.zalralor.interactivemap.views.MapView;

public abstract class AbstractInteractiveMap extends FragmentActivity {
    
    public static final String TAG = AbstractInteractiveMap.class.getName();
    
    protected MapView mapView = null;
    protected Location userLocation = null;
 
    private static View loadingScreen;
    
    public static Resources externalResources;
    public static String externalPackage;
    public static int X_TILES;
    public static int Y_TILES;
    public static int X_TILE_OFFSET;
    public static int Y_TILE_OFFSET;
    public static double[][] COORDS;
    public static String MAP_URL_HASH;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        
        // Textures are marked unloaded because Loader.destroy does not reset that flag, so Loader
        // cannot start on a value left from an earlier map.
        Loader.setTexturesLoaded(false);
        
        // Portrait stays locked while loading; Loader's start task switches to sensor orientation
        // once all flags are set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.interactive_map);
        // initialize must follow setContentView, because it looks up map_view, the drawer and its
        // border in the inflated layout.
        initialize();
        loadHudObjects();
    }
    
    public void setUserLocation(Location loc) {
        userLocation = loc;
    }
    
    public MapView getMapView() {
        return mapView;
    }
    
    protected void loadResources() {
        // COORDS must hold at least two rows; rows 0 and 1 go to LocationHelper.
        LocationHelper.initialize(this.getApplicationContext(),
                this, COORDS[0], COORDS[1]);
        // Each dimension array is read as [height, width], so {40, 30} gives PIN_HEIGHT 40 and
        // PIN_WIDTH 30.
        int[] pinDimensions = getPinDimensions();
        Pin.PIN_HEIGHT = pinDimensions[0];
        Pin.PIN_WIDTH = pinDimensions[1];
        int[] arrowDimensions = getLocationArrowDimensions();
        LocationArrow.ARROW_HEIGHT = arrowDimensions[0];
        LocationArrow.ARROW_WIDTH = arrowDimensions[1];
        getPinManager();
        getHUDManager();
        
        // The map is registered before the resources flag is set, because setting the flag may run
        // Loader's start, which uses the map to unlock orientation.
        Loader.setInteractiveMap(this);
        Loader.setResourcesLoaded(true);
    }
    
    /**
     * If the user left the map with an ImageButton in a clicked state,
     * toggle it back so it is not still clicked when they return.
     */
    private void loadHudObjects(){
        // The loop skips the near-me button and handles it afterwards, so that button is toggled
        // at most once, whether or not it is in the array.
        if (HUDManager.hudObjectArray != null) {
            for (HUDObject hudObject : HUDManager.hudObjectArray) {
                ImageButton button = hudObject.getImageButton();
                if (button != null && hudObject.isClicked() &&
                                    hudObject != LocationHelper.getNearMeButton()) {
                    HUDObject.toggleImageButton(hudObject, this.getApplicationContext());
                }
            }
        }
        HUDObject nearMe = LocationHelper.getNearMeButton();
        if (nearMe != null) {
            ImageButton button = nearMe.getImageButton();
            if (button != null && nearMe.isClicked()){
                HUDObject.toggleImageButton(nearMe, this.getApplicationContext());
            }
        }
    }
    
    public LinearLayout getButtonDrawer() {
        return ((LinearLayout) findViewById(R.id.button_drawer));
    }

    protected void initialize() {
        
        // These are refreshed on each initialize, before the loading-screen lookups below use
        // them.
        externalResources = this.getExternalResources();
        externalPackage = this.getExternalPackageName();
        
        // The first run wires up the view, drawer colours and renderer; a MapView already held is
        // flagged to restart its threads instead of being rebuilt.
        if (mapView == null) {
            mapView = (MapView) this.findViewById(R.id.map_view);
            getButtonDrawer().setBackgroundColor(getButtonDrawerColor());
            findViewById(R.id.drawer_border).setBackgroundColor(getButtonDrawerBorderColor());
            mapView.setInteractiveMap(this);
            SimpleGLRenderer renderer = new SimpleGLRenderer(this.getApplicationContext());
            mapView.setRenderer(renderer);
        } else {
            mapView.restartThreads = true;
        }
        // The loading-screen layout and its view id are found by name in the subclass's package,
        // and the layout is added over the map, filling the window.
        int loadingScreenViewResource = externalResources
                .getIdentifier("interactivemap_loading_screen", "layout", externalPackage);
        
        addContentView(getLayoutInflater().inflate(loadingScreenViewResource, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        int loadingScreenIdResource = externalResources.getIdentifier("loading_screen", "id",
                externalPackage);
        // Kept static so that hideLoadingScreen, a static method called from Loader, can reach the
        // view without an instance.
        loadingScreen = findViewById(loadingScreenIdResource);
    }
    
    @Override
    public void onDestroy() {
        // The static manager and Loader state is cleared before the view is torn down.
        // loadingScreen is then dropped so the static field stops referring to this activity's
        // views.
        HUDManager.destroy();
        CalloutManager.destroy();
        PinManager.destroy();
        LocationHelper.destroy();
        Loader.destroy();
        
        if (mapView != null) {
            mapView.destroy();
        }
        
        loadingScreen = null;
        
        super.onDestroy();
        Runtime.getRuntime().gc();
    }
    
    public static void hideLoadingScreen() {
        
        if (loadingScreen != null) {
            loadingScreen.setVisibility(View.GONE);
            
        }
        // Location updates start even when no loading screen is held.
        LocationHelper.startLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
        super.onStop();
    }

    protected abstract String getExternalPackageName();

    protected abstract HUDManager getHUDManager();

    protected abstract PinManager getPinManager();

    /**
     * Like getPinDimensions, this returns [height, width], as loadResources reads it.
     */
    protected abstract int[] getPinDimensions();
    
    protected abstract int[] getLocationArrowDimensions();
    
    protected abstract int getButtonDrawerColor();
    
    protected abstract int getButtonDrawerBorderColor();
    
    protected abstract Resources getExternalResources();
}
