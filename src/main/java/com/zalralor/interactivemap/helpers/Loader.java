/*
 * Static gate that starts the map once four flags are all true: resources, textures, categories
 * and pins. Each setter stores its flag and rechecks. When all four hold, a task is posted to the
 * main looper. It shows pins if PinManager asks for that, starts the HUD animation, hides the
 * loading screen and unlocks orientation on the registered map. destroy clears only the map and
 * the resources flag, so the next run waits for loadResources again.
 */
package com.zalralor.interactivemap.helpers;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;

import com.zalralor.interactivemap.AbstractInteractiveMap;
import com.zalralor.interactivemap.managers.HUDManager;
import com.zalralor.interactivemap.managers.PinManager;

public class Loader {
    
    private static AbstractInteractiveMap map = null;
    private static boolean resourcesLoaded = false;
    private static boolean texturesLoaded = false;
    private static boolean categoriesLoaded = false;
    private static boolean pinsLoaded = false;

    private Loader() {
        //Do nothing
    }
    
    public static void setResourcesLoaded(boolean choice) {
        resourcesLoaded = choice;
        queryStart();
    }
    
    public static void setTexturesLoaded(boolean choice) {
        texturesLoaded = choice;
        queryStart();
    }
    
    public static void setCategoriesLoaded(boolean choice) {
        categoriesLoaded = choice;
        queryStart();
    }
    
    public static void setPinsLoaded(boolean choice) {
        pinsLoaded = choice;
        queryStart();
    }
    
    public static boolean getResourcesLoaded() {
        return resourcesLoaded;
    }
    
    public static boolean getTexturesLoaded() {
        return texturesLoaded;
    }
    
    public static void setInteractiveMap(AbstractInteractiveMap mMap) {
        map = mMap;
    }

    private static void queryStart() {
        // Any setter called while all four flags are true posts the start task again.
        if (texturesLoaded && resourcesLoaded && categoriesLoaded && pinsLoaded) {
            start();
        }
    }
    
    private static void start() {
        Handler handler = new Handler(Looper.getMainLooper());
        // The Thread is used only as a Runnable: run executes on the main thread and no thread is
        // started.
        handler.post(new Thread() {
            @Override
            public void run() {
                if (PinManager.showPinsOnStartup){
                    PinManager.showPins(500, 180, -1, null, -1.0);
                }
                HUDManager.startAnimation();
                AbstractInteractiveMap.hideLoadingScreen();
                if(map != null) {
                    map.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                // The reference is dropped after use, so a later start finds null and skips the
                // orientation change.
                map = null;
            }
        });
    }
    
    public static void destroy() {
        map = null;
        resourcesLoaded = false;
    }
}
