/*
 * Drives a tiled map screen that shows location pins grouped by category, with one toggle button
 * per category plus locate-me and near-me controls. onCreate reads the map geometry from intent
 * extras and requests the categories and locations feeds. onDataReady stores each model and, once
 * both exist, posts loadResourcesRunnable to the main thread. The PinManager from getPinManager
 * numbers each location's pin by its category's 1-based position in categoriesData, and the
 * HUDManager from getHUDManager builds the category buttons in that same order, so button index i
 * drives pins of category i + 1. The near-me button, showNearPins and each new location fix share
 * the near-me state held in nearMeEnabled, nearMeApplied and categorySelected.
 */
package com.zalralor.app_19678.interactivemap;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalralor.app_19678.R;
import com.zalralor.app_19678.categories.CategoriesModel;
import com.zalralor.app_19678.locations.LocationsDetail;
import com.zalralor.app_19678.locations.LocationsModel;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroToast;
import com.zalralor.interactivemap.AbstractInteractiveMap;
import com.zalralor.interactivemap.helpers.Loader;
import com.zalralor.interactivemap.helpers.LocationHelper;
import com.zalralor.interactivemap.helpers.Utils;
import com.zalralor.interactivemap.managers.HUDManager;
import com.zalralor.interactivemap.managers.PinManager;
import com.zalralor.interactivemap.objects.HUDObject;
import com.zalralor.interactivemap.objects.Pin;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InteractiveMap extends AbstractInteractiveMap implements OnDataReadyListener {
  public static final String TAG = InteractiveMap.class.getName();
	
	/**
	 * Placeholder callout URL: a location whose icon URL equals it, or is empty, gets a pin with
	 * no callout bitmap and skips the image download.
	 */
	private static String CALLOUT_IMAGE_HOLDER = "http://images.example/i/100-100/c/";
	/**
	 * Radius passed to PinManager for near-me filtering, both in showNearPins and when a category
	 * is switched on while near-me is active.
	 */
	private static double PIN_FILTER_DISTANCE = 50;
	
	private Bundle extras;
	private Handler handler;
	private ConfigManager confMan;
	private String categoryId;
	private String title;
	private String categoriesUrl;
	private String locationsUrl;
	private CategoriesModel categoriesModel;
	private LocationsModel locationsModel;
	private List<DataRow> categoriesData;
	private DataRow parentCategoryData;
	
	/**
	 * Filled on the main thread in categoriesData order, so index i belongs to the category whose
	 * pins carry number i + 1; copy-on-write lets the loops below iterate over a snapshot while
	 * items may still be added.
	 */
	private CopyOnWriteArrayList<HUDObject> categoryButtons = new CopyOnWriteArrayList<HUDObject>();
	/**
	 * Pins are appended by each pinReady runnable, not directly by createPins.
	 */
	private CopyOnWriteArrayList<Pin> pins = new CopyOnWriteArrayList<Pin>();

	/**
	 * Counts accepted LocationsModel deliveries; only the first one is stored.
	 */
	private int onDataReadyRan = 0;
	/**
	 * True while the near-me button is toggled on; only then do showNearPins and the category
	 * buttons filter by distance.
	 */
	private boolean nearMeEnabled = false;
	/**
	 * False after showNearPins means near-me itself switched every category on, so switching
	 * near-me off switches them back off.
	 */
	private boolean categorySelected = false;
	// set once showNearPins has checked the categories for the current near-me run
	private boolean nearMeApplied = false;
	private HUDObject nearMeButton = null;
	private HUDObject locateMeButton = null;
	/**
	 * Button-building runnables, the near-me one first when present, paired by position with
	 * categoriesUrls; they are posted only after those images have been loaded.
	 */
	private ArrayList<Runnable> categoriesRunnables = new ArrayList<Runnable>();
	private ArrayList<String> categoriesUrls = new ArrayList<String>();
	/**
	 * Kept so that a new near-me toast, or switching near-me off, cancels the one still showing.
	 */
	private Toast categoryToast;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		onDataReadyRan = 0;
		extras = getIntent().getExtras();
		
		if(extras != null) {
			// "0", the top level, when the extra is missing, as in AbstractActivity
			categoryId = extras.getString(IntentExtras.get("categoryId"), "0");
      title =  extras.getString(IntentExtras.get("title")); 
      title =  title == null ? "" : title; 				
      MAP_URL_HASH = extras.getString(IntentExtras.get("mapUrlHash"));
      
      // Bundle.getInt yields 0 for a missing key, so absent tile counts or offsets become 0.
      X_TILES = extras.getInt(IntentExtras.get("xTiles"));
      Y_TILES = extras.getInt(IntentExtras.get("yTiles"));
      X_TILE_OFFSET = extras.getInt(IntentExtras.get("xOffset"));
      Y_TILE_OFFSET = extras.getInt(IntentExtras.get("yOffset"));
      
      double[] topLeft = extras.getDoubleArray(IntentExtras.get("topLeftCoords"));
      double[] bottomRight = extras.getDoubleArray(IntentExtras.get("bottomRightCoords"));
                  
      // Row 0 holds the top-left corner and row 1 the bottom-right corner; a row is null if its
      // extra is missing.
      COORDS = new double[][] { topLeft, bottomRight };                  
		}

		// Main-looper handler: data callbacks and image loads hand their UI work to it through
		// post.
		handler = new Handler(Looper.getMainLooper());		
		confMan = ConfigManager.get();				
		
		this.categoriesUrl = confMan.getCategoriesUrl("LocationsViewController");
    // Both feeds report back to this listener in either order; the map loads only once both have
    // arrived.
    DataAccess.newInstance().getData(categoriesUrl, "Categories", this);
    
    this.locationsUrl = confMan.getLocationsUrl(null,null,"");
    DataAccess.newInstance().getData(locationsUrl, "Locations", this);
	}
	
	/**
	 * Posted from onDataReady once both models exist, so loadResources runs on the main thread.
	 */
	public Runnable loadResourcesRunnable = new Runnable() {
		public void run() {				
			loadResources();
		}
	};

	@Override
	public void setUserLocation(Location loc) {
		// Each new fix applies the near-me distance filter again.
		super.setUserLocation(loc);
		showNearPins();
	}
	
	/**
	 * Acts only when near-me is on, a location is known and updates are running. If no category
	 * was toggled on, it turns all of them on first so near-me covers every category. It then
	 * shows pins of each selected category inside PIN_FILTER_DISTANCE and hides the rest.
	 * categorySelected is kept so that turning near-me off can undo the blanket toggle; it is
	 * worked out once a near-me run, so later fixes don't take the blanket toggle for a choice.
	 */
	private void showNearPins() {
		if(this.nearMeEnabled && userLocation != null && LocationHelper.getUpdatingLocation()) {
			if(!nearMeApplied) {
				nearMeApplied = true;
				categorySelected = false;
				for(HUDObject button : categoryButtons) {
					ImageButton ibutton = button.getImageButton();
					if(ibutton != null) {
						if(button.isClicked() && !categorySelected) {
							categorySelected = true;
						}
					}
				}
				
				if(!categorySelected) {
					for(HUDObject button : categoryButtons) {
						ImageButton ibutton = button.getImageButton();
						if(ibutton != null) {					
							if(!button.isClicked()) {
								HUDObject.toggleImageButton(button, App.get());
							}
						}
					}
				}
			}
			
			// Example: the button at index 0 is category 1, so its clicked state decides only pins
			// whose getCategory() is 1; pins of categories that are switched off are left as they
			// are.
			for(int i = 0; i < categoryButtons.size(); i++) {
				ImageButton ibutton = categoryButtons.get(i).getImageButton();
				if(ibutton != null) {
					if(categoryButtons.get(i).isClicked()) {
						for(Pin pin : pins) {
							if(pin.getCategory() == i + 1) {
								if(PinManager.pinInsideRadius(pin, userLocation, PIN_FILTER_DISTANCE)) {
									pin.show();
								} else {
									pin.hide();
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Resolves a drawable named after the color with a _pin suffix in this app's package, so "red"
	 * looks up red_pin; an unknown color falls back to default_pin, and the result is 0 if that is
	 * missing as well.
	 */
	private int getPinByColor(String pinColor) {
		int resId = getResources().getIdentifier("com.zalralor.app_19678:drawable/" + pinColor + "_pin", null, null);
		// getIdentifier returns 0 when no such drawable exists
		if(resId == 0) {
			resId = getResources().getIdentifier("com.zalralor.app_19678:drawable/default_pin", null, null);
		}
		return resId;
	}
	
    protected Resources getExternalResources() {
        return getResources();
    }
  
    protected String getExternalPackageName() {
        return getPackageName();
    }
    
    /**
     * Height first, then width; both are 48 dp converted to pixels for the current screen density.
     */
    protected int[] getPinDimensions() {
        int pinHeight = Utils.dpsToPixels(App.get(), 48);
        int pinWidth = Utils.dpsToPixels(App.get(), 48);
        return new int[] { pinHeight, pinWidth };
    }
    
    /**
     * Square arrow of 40 dp, in the same height-then-width order as getPinDimensions.
     */
    protected int[] getLocationArrowDimensions() {
    	int arrowHeight = Utils.dpsToPixels(App.get(), 40);
    	int arrowWidth = arrowHeight;
    	
    	return new int[] { arrowHeight, arrowWidth };
    }
    
    protected PinManager getPinManager() {
        return new PinManager() {
        
            // Pins start hidden; they appear only when their category button is switched on or
            // when near-me shows them.
            protected boolean showPinsOnStartup() {
                return false;
            }
        
            protected void createPins() {
                Loader.setPinsLoaded(false);
                
                // Running 1-based index of the category in categoriesData; every location of that
                // category gets it as its pin category, matching the button built at the same
                // position in createHUD.
                int categoryCount = 0;
                for(final DataRow category : categoriesData) {
                  categoryCount++;
                  final int finalCategoryCount = categoryCount;
                  for(final DataRow row : locationsModel.getData()) {                    
                    // Matches locations to the category by comparing the row's category id string
                    // with the category's id string; locations of categories not in categoriesData
                    // get no pin.
                    if(row.getValue(R.string.K_CATEGORY_ID).equals(category.getValue(R.string.K_ID))) {
                      // Latitude, then longitude; Double.valueOf throws NumberFormatException on a
                      // non-numeric value.
                      final double[] coords = { Double.valueOf(row.getValue(R.string.K_LAT)), Double.valueOf(row.getValue(R.string.K_LON))};                   
                      final Intent intent = new Intent(InteractiveMap.this, LocationsDetail.class);
                      // The pin's intent opens LocationsDetail with the location's id as the guid
                      // extra.
                      intent.putExtra(IntentExtras.get("guid"), row.getValue(R.string.K_ID));
                      
                      final ImageAccess images = ImageAccess.get();
                      final String calloutImageUrl = row.getValue(R.string.K_ICON_IMGURL);
                      Runnable pinReady = new Runnable() {
                        public void run() {
                          Bitmap calloutBitmap = null;
                          // Same test as below: only a real image URL is read from ImageAccess,
                          // and any other pin is built with a null callout bitmap.
                          if(!calloutImageUrl.contentEquals(CALLOUT_IMAGE_HOLDER) && !com.zalralor.helpers.Utils.isEmpty(calloutImageUrl)) {                                                
                            calloutBitmap = images.getImage(calloutImageUrl);
                          }    
                          
                          final Pin pin = new Pin(coords, finalCategoryCount, getPinByColor(row.getValue(R.string.K_PIN_COLOR)), row.getValue(R.string.K_NAME), calloutBitmap, intent);
                          pins.add(pin);
                        }
                      };
                      
                      // With a real image URL, pinReady is handed to ImageAccess.put as the
                      // callback for loading that URL; otherwise it is posted straight to the main
                      // thread.
                      if(!calloutImageUrl.contentEquals(CALLOUT_IMAGE_HOLDER) && !com.zalralor.helpers.Utils.isEmpty(calloutImageUrl)) {                                                
                        images.put(calloutImageUrl, true, pinReady);
                      } else {
                        handler.post(pinReady);
                      }
                    }
                  }
                }
                
                Loader.setPinsLoaded(true);
            }
        };
    }
    
    protected int getButtonDrawerColor() {
        return ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR);
    }
    
    protected int getButtonDrawerBorderColor() {
      return ThemeManager.get().getColor(R.string.K_MUSIC_TABLE_SEPARATOR_COLOR);
    }
    
    protected HUDManager getHUDManager() {
        return new HUDManager(App.get(), getButtonDrawer()) {
        
            protected int getButtonShadowColor() {
              return ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
            }
            
            protected int getButtonBorderColor() {
              return ThemeManager.get().getColor(R.string.K_MUSIC_TABLE_SEPARATOR_COLOR);
            }
            
            protected boolean animateHudOnOrientationChange() {
              return true;
            }
        
            protected void createHUD() {
              // Cleared here and set again when the last category button is built, or right away
              // when there are no categories.
              Loader.setCategoriesLoaded(false);
              
              final ImageAccess images = ImageAccess.newInstance();
              // Locate-me is placed at 10 dp by 10 dp and sized 50 by 50 dp, with an off image and
              // an on image.
              locateMeButton = new HUDObject(
                  new float[] { 
                      Utils.dpsToPixels(App.get(), 10), 
                      Utils.dpsToPixels(App.get(), 10), 
                  }, 
                  Utils.dpsToPixels(App.get(), 50), 
                  Utils.dpsToPixels(App.get(), 50), 
                  new int[] { 
                      R.drawable.interactivemap_locate_me_off, 
                      R.drawable.interactivemap_locate_me_on 
                  }, 
                  HUDObject.TYPE_IMAGE_BUTTON
              ) {
                  // Flips the updates according to LocationHelper's own state rather than the
                  // button's clicked flag.
                  public boolean handleClick() {
                      if(LocationHelper.getUpdatingLocation()) {
                        LocationHelper.stopLocationUpdates();
                      } else {
                        LocationHelper.startLocationUpdates();
                      }
                  
                      return true;
                  }
              };
              
              LocationHelper.setGPSButton(locateMeButton);
              addHUDObject(locateMeButton);
              
              // The near-me button exists only when onDataReady found the row for categoryId
              // itself, and it uses that row's image.
              if(parentCategoryData != null) {                
              
                final String nearMeImageUrl = parentCategoryData.getValue(R.string.K_ROW_IMAGE);
                
                Runnable nearMeButtonRunnable = new Runnable() {
                  public void run() {                    
                    Bitmap nearMeButtonBitmap = images.getImage(nearMeImageUrl);
                    
                    nearMeButton = new HUDObject(getButtonDrawer(), App.get(), nearMeButtonBitmap, HUDObject.TYPE_DRAWER_TOGGLE_BUTTON) {
                      public boolean handleClick() {
                        // A clicked state means near-me is being switched on.
                        if(isClicked()) {                          
                          // Near-me needs a location, so locate-me is switched on too; its
                          // handleClick flips LocationHelper's update state, which starts updates
                          // when they were stopped.
                          if(!locateMeButton.isClicked()) { 
                            locateMeButton.setClicked(true);
                            locateMeButton.handleClick();
                          }
                          nearMeEnabled = true;
                          
                          if(categoryToast != null) categoryToast.cancel();
                          categoryToast = Toast.makeText(App.get(), "Near Me", Toast.LENGTH_SHORT);
                          categoryToast.setGravity(Gravity.TOP, 0, Utils.dpsToPixels(App.get(), 120));
                          categoryToast.show();
                          
                          // Filters at once if a location is already known; otherwise
                          // setUserLocation does it on the next fix.
                          showNearPins();
                        } else {                      
                          if(categoryToast != null) categoryToast.cancel();
                          
                          nearMeEnabled = false;
                          // Cleared so that the next near-me run checks the category buttons
                          // again.
                          nearMeApplied = false;
                          // Undoes the blanket toggle: when showNearPins switched every category
                          // on itself, each one is switched back off.
                          if(!categorySelected) {
                            for(HUDObject button : categoryButtons) {
                              ImageButton ibutton = button.getImageButton();
                              
                              if(ibutton != null) {                              
                                if(button.isClicked()) {
                                  HUDObject.toggleImageButton(button, App.get());
                                }
                              }
                            }
                          }
                          
                          // Categories that are still on show all their pins again, with no
                          // distance filter.
                          for(int i = 0; i < categoryButtons.size(); i++) {
                            ImageButton ibutton = categoryButtons.get(i).getImageButton();
                            
                            if(ibutton != null) {                            
                              if(categoryButtons.get(i).isClicked()) {
                                for(Pin pin : pins) {
                                  if(pin.getCategory() == i + 1) {
                                    pin.show();
                                  }
                                }
                              }
                            }
                          }
                        }
                        
                        return true;
                      }
                    };
                    
                    LocationHelper.setNearMeButton(nearMeButton);
                    HUDManager.addHUDObject(nearMeButton);
                  }
                };
                
                // Added before the category runnables, so the near-me button is posted and added
                // to the HUD first.
                categoriesRunnables.add(nearMeButtonRunnable);
                categoriesUrls.add(nearMeImageUrl);
              }
              
              int categoryCount = 0;
              
              // With no categories, no button runnable would mark the categories as loaded, so it
              // is done here.
              if(categoriesData.size() == 0) {
                Loader.setCategoriesLoaded(true);
              }
              
              for(final DataRow category : categoriesData) {
                categoryCount++;
                final int finalCategoryCount = categoryCount;
                
                final String imageUrl =  category.getValue(R.string.K_ROW_IMAGE);
                Runnable categoryButtonRunnable = new Runnable() {
                  public void run() {
                    Bitmap buttonBitmap = images.getImage(imageUrl);                    
                    HUDObject hudObject = new HUDObject(getButtonDrawer(), App.get(), buttonBitmap, HUDObject.TYPE_DRAWER_TOGGLE_BUTTON) {
                      public boolean handleClick() {                        
                        if(isClicked()) {
                          if(nearMeEnabled) {
                            // While near-me is on, a category just switched on shows only its pins
                            // within PIN_FILTER_DISTANCE of userLocation.
                            PinManager.showPins(finalCategoryCount, userLocation, PIN_FILTER_DISTANCE);
                          } else {
                            PinManager.showPins(finalCategoryCount);
                          }
                        } else {
                          // Hiding goes by the same 1-based category number that createPins gave
                          // the pins.
                          PinManager.hidePins(finalCategoryCount);
                        }
                        
                        return true;
                      }
                    };
                    
                    // Added in post order, which follows categoriesData, keeping index i aligned
                    // with category i + 1.
                    categoryButtons.add(hudObject);
                    HUDManager.addHUDObject(hudObject);
                        
                    // The last category's button marks loading done; with three categories, the
                    // runnable numbered 3 sets the flag.
                    if(finalCategoryCount == categoriesData.size()) {
                      Loader.setCategoriesLoaded(true);
                    }
                    
                    
                  }
                };

                categoriesRunnables.add(categoryButtonRunnable);
                categoriesUrls.add(imageUrl);
              }
              
              // One load for all button images; its callback posts every runnable to the main
              // thread in list order, so the buttons are built only after this load reports back.
              images.put(categoriesUrls, true, new Runnable() {
                @Override
                public void run() {
                  for(Runnable catRunnable : categoriesRunnables) {
                    handler.post(catRunnable);
                  }
                }
              });  
            }           
        };
    }
    
  /**
   * Errors that come with a request tag are only logged.
   */
  @Override
  public void onDataError(Exception e, String requestTag) {
    Log.e(TAG, e.toString());
  }
  
  @Override
  public void onDataError(Exception e) {
    Log.e(TAG, e.toString());    
    // without both feeds the map can't load, so the user is told and the screen closes
    handler.post(new Runnable() { public void run() {
      MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
      finish();
    }});
  }
  
  @Override
  public void onDataError(Exception e, String requestTag, Object extra) {
    Log.e(TAG, e.toString());
  }
  
  @Override
  public void onDataReady(Object data) {
    // A categories delivery is accepted each time it arrives, replacing the stored model and rows.
    if (data instanceof CategoriesModel) {
      categoriesModel = (CategoriesModel) data;
      categoriesData = categoriesModel.getCategories(categoryId, false);
      
      // parentCategoryData is the row whose id equals categoryId, and with several matches the
      // last one wins; Integer.parseInt throws NumberFormatException if categoryId is not numeric.
      for(DataRow item : categoriesModel.getData()) {
        if(item.getInt(R.string.K_ID) == Integer.parseInt(categoryId)) {
          parentCategoryData = item;
        }
      }
    }
    
    // Only the first LocationsModel is kept; later ones are ignored.
    if(onDataReadyRan == 0) {
      if(data instanceof LocationsModel) {
        onDataReadyRan++;
        locationsModel = (LocationsModel) data;
      }
    }
    
    // Whichever feed arrives second triggers loading; a later categories delivery posts it again.
    if((categoriesModel != null) && (locationsModel != null)) {
      handler.post(loadResourcesRunnable);
    }
  }
  
  /**
   * Tagged deliveries are ignored.
   */
  @Override
  public void onDataReady(Object data, String requestTag) {
    
  }
  
  @Override
  public void onDataReady(Object data, String requestTag, Object extra) {
    
  }
}
