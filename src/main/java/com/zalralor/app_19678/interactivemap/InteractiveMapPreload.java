/*
 * Downloads the map description for a category, then fetches the map image and cuts it into
 * 256-pixel PNG tiles in the app cache before opening InteractiveMap. onCreate asks DataAccess for
 * the map data with this activity as the callback. onDataReady reads the image URL and the corner
 * coordinates, stores the corners in extras and starts LoadMapTilesTask through the handler. The
 * task reuses the tiles when the folder for the URL hash exists and the saved counts are non-zero;
 * otherwise it retiles and saves the counts in preferences. The tile counts, offsets and hash go
 * to InteractiveMap as extras, and any failure posts error, which shows a toast and finishes.
 */
package com.zalralor.app_19678.interactivemap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_19678.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.ProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InteractiveMapPreload extends AbstractActivity {
	public static final String TAG = InteractiveMapPreload.class.getName();
	
	/**
	 * Subfolder of the cache directory that holds one folder of tiles per map image URL.
	 */
	private final String MAP_TILE_DIR = "mapTiles";
	
	private PreferenceManager prefMan;
	
	private ProgressView progress;
	
	private String mapImageUrl;
	/**
	 * Number of tile columns and rows, read from preferences or set by retrieveMapImage; zero
	 * means no saved tiling.
	 */
	private int xTiles, yTiles;
	//when image dimensions don't divide evenly into the tile size,
	//the leftover pixels are spread over the tiles; this is the share per tile
	private int xOffset = 0, yOffset = 0;
	/**
	 * Decimal string of the image URL's hashCode; it names the tile folder and is the suffix of
	 * every preference key for this map.
	 */
	private String mapUrlHash;
	
	/**
	 * Full path cacheDir/mapTiles/<mapUrlHash>, set in onDataReady before the task starts and used
	 * by every file helper in the task.
	 */
	private String tileDir;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefMan = PreferenceManager.get();
		
		setContentView(R.layout.interactivemap_loading_screen);
		overridePendingTransition(0,0);
		
		extras = getIntent().getExtras();
		if (extras!=null) {			
			categoryId = extras.getString(IntentExtras.get("categoryId"));
		}
		
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		progress.setVisibility(View.VISIBLE);
		TextView progressText = (TextView) findViewById(R.id.progress_text);
		progressText.setText(R.string.loading);
		
		// The answer arrives later in onDataReady or onDataError on this activity.
		String mapDataUrl = confMan.getInteractiveMapUrl(categoryId);
		DataAccess.newInstance().getData(mapDataUrl, "InteractiveMapPreload", this); 
	}
	
	@Override
	public void onDataError(Exception e) {
		Log.e(TAG, e.toString());
		handler.post(error);
	}
	
	@Override
	public void onDataReady(Object data) {
		InteractiveMapModel interactiveMapModel = (InteractiveMapModel) data;
		
		try {
			DataRow dataRow = interactiveMapModel.getFirst();
			mapImageUrl = dataRow.getValue(R.string.K_MAP_IMG);
			
			String topLeftString = dataRow.getValue(R.string.K_TOP_LEFT_COORD);
			String topRightString = dataRow.getValue(R.string.K_TOP_RIGHT_COORD);
			String bottomLeftString = dataRow.getValue(R.string.K_BOTTOM_LEFT_COORD);
				
			double topLeft[] = Strings.parseCoords(topLeftString);
			double topRight[] = Strings.parseCoords(topRightString);
			double bottomLeft[] = Strings.parseCoords(bottomLeftString);
			
			// The bottom-right corner is built rather than read: its first value comes from
			// bottom-left and its second from top-right, which holds only for a rectangle whose
			// edges follow the two coordinate axes.
			double bottomRight[] = new double[2];
			bottomRight[0] = bottomLeft[0];
			bottomRight[1] = topRight[1];
			
			// These go into the same Bundle that onPostExecute later attaches to the map intent.
			extras.putDoubleArray(IntentExtras.get("topLeftCoords"), topLeft);			
			extras.putDoubleArray(IntentExtras.get("bottomRightCoords"), bottomRight);
			
			if (!Utils.isEmpty(mapImageUrl)) {
				mapUrlHash = String.valueOf(mapImageUrl.hashCode());
				
				tileDir = Strings.build(getCacheDir().getAbsolutePath(), File.separator, MAP_TILE_DIR, File.separator, mapUrlHash);
										
				// The task is executed from a Runnable on handler, so execute runs on the
				// handler's thread rather than on the thread of the data callback.
				handler.post(new Runnable() { public void run() {
					new LoadMapTilesTask().execute();
				}});
				
				// Returning here skips the error post below; an empty image URL or any exception
				// while parsing falls through to it.
				return;
			}		
		} catch (Exception e) {
			Log.e(TAG,"",e);
		}
		
		handler.post(error);	
	}
	
	private class LoadMapTilesTask extends AsyncTask<Void, Void, Boolean> {		
		/**
		 * Edge length in pixels of every tile; the image is resized to a whole multiple of it in
		 * each direction.
		 */
		int tileSize = 256;
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			// A stored count of 0 means no complete tiling was saved, which forces the tiles to be
			// rebuilt below. Each map image keeps its own counts, under its URL hash.
			xTiles = prefMan.getInt("X_TILES" + mapUrlHash);
			yTiles = prefMan.getInt("Y_TILES" + mapUrlHash);
			xOffset = prefMan.getInt("X_OFFSET" + mapUrlHash);
			yOffset = prefMan.getInt("Y_OFFSET" + mapUrlHash);
			try {
				//if mapTiles/mapUrlHash dir doesn't exist, or the x or y tiles count is stored as 0, recreate dir from scratch
				if (!dirExists() || xTiles == 0 || yTiles == 0) { 
					clearDir();
					makeDir();
					// the folder no longer holds the saved tiling, so a run that fails below retiles next time
					prefMan.setInt("X_TILES" + mapUrlHash, 0);
					Bitmap wholeImage = retrieveMapImage(); //this will set the x and y tile counts too
					
					// Tile (x, y) is cut from pixel (256*x, 256*y) and saved as row_y_col_x, e.g.
					// x=1, y=2 comes from (256, 512) into row_2_col_1. A null wholeImage from a
					// failed download makes this loop or the recycle call throw, which the catch
					// below turns into false.
					for (int y=0; y<yTiles; y++) {
						for (int x=0;x<xTiles; x++) {
							
							String tileFileName = Strings.build("row_", Integer.toString(y), "_col_", Integer.toString(x));							 
							Bitmap tile = Bitmap.createBitmap(wholeImage, tileSize*x, tileSize*y, tileSize, tileSize);							
							writeFile(tileFileName, tile); //write bmp to disk
						}
					}
					wholeImage.recycle();						
					
					// Counts are saved only after every tile is written, so a run that fails
					// earlier leaves a count of 0.
					prefMan.setInt("X_TILES" + mapUrlHash, xTiles);
					prefMan.setInt("Y_TILES" + mapUrlHash, yTiles);
					prefMan.setInt("X_OFFSET" + mapUrlHash, xOffset);
					prefMan.setInt("Y_OFFSET" + mapUrlHash, yOffset);
				}
			} catch (OutOfMemoryError oomErr) {
				// Out of memory is caught on its own because it is an Error, not an Exception;
				// X_TILES stays 0, so the next run retiles.
				System.gc();
				return false;
			} catch (Exception e) {
				return false;
			}
					
			// Also reached with no work done when the cached tiles and counts are reused.
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean tilesCreated) {		
			// Runs on the UI thread after doInBackground; the activity finishes in both branches,
			// so the loading screen never stays behind the map.
			if (tilesCreated) {
				Intent intent = new Intent(context, InteractiveMap.class);				
				extras.putString(IntentExtras.get("mapUrlHash"), mapUrlHash);
				extras.putInt(IntentExtras.get("xTiles"), xTiles);
				extras.putInt(IntentExtras.get("yTiles"), yTiles);
				extras.putInt(IntentExtras.get("xOffset"), xOffset);
				extras.putInt(IntentExtras.get("yOffset"), yOffset);					
				intent.putExtras(extras);
				startActivity(intent);
			} else {
				handler.post(error);
			}
			
			finish();
		}
		
		private boolean dirExists() {
			File mapTilesDir = new File(tileDir);
			return mapTilesDir.exists();
		}		
				
		/**
		 * Deletes the files directly inside the folder and then the folder itself; File.delete on
		 * a folder succeeds only once it is empty.
		 */
		private void clearDir() { //delete if exists
			File dir = new File(tileDir);

			if (dir.isDirectory()) {
				String children[] = dir.list();
				
				for (String element : children) {
					File child = new File(dir, element);
					child.delete();
				}
				
				dir.delete();
			}
		}
		
		private void makeDir() {
			File dir = new File(tileDir);
			dir.mkdirs();
		}
		
		private Bitmap retrieveMapImage() {
			// Stays null when the download returns no bytes or throws, so callers get null rather
			// than an exception.
			Bitmap bmp = null;
			try {
				HttpClient httpClient = HttpClient.get();
				byte[] imageBytes = httpClient.getBinary(mapImageUrl);
				
				if (imageBytes != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;
					// The first pass decodes only the size into outWidth and outHeight, without
					// allocating pixels.
					options.inJustDecodeBounds = true;
					
					BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);						
					int width = options.outWidth;
					int height = options.outHeight;
					// an image smaller than a tile still makes one tile
					xTiles = Math.max(1, width / tileSize);
					yTiles = Math.max(1, height / tileSize);
					
					float xRemainder = width % tileSize;
					float yRemainder = height % tileSize;
					
					options.inJustDecodeBounds = false;
					// Scales if either side has a remainder; a side without one keeps its size and
					// gets an offset of 0.
					if (xRemainder > 0 || yRemainder > 0) {
						int newWidth = xTiles * tileSize;
						int newHeight = yTiles * tileSize;
						
						// Worked example: width 600 gives xTiles 2 and remainder 88, so the image
						// is scaled to 512 wide and xOffset = (600 - 512) / 2 = 44. Width 200
						// gives xTiles 1, so it is scaled up to 256 and xOffset = -56.
						xOffset = (width - newWidth)/xTiles;
						yOffset = (height - newHeight)/yTiles;
						
						width = newWidth;
						height = newHeight;
						
						// Decodes at full size, then scales to the whole-tile size without
						// filtering.
						bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options), width, height, false);					
					} else {
						// Exact multiples decode as they are and leave both offsets at the values
						// read from preferences.
						bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
					}
				}
			} catch (OutOfMemoryError oomErr) {
				System.gc();
				Log.e(TAG, "OOM Exception retrieving map image: " + mapImageUrl, oomErr);
			} catch (Exception e) {
				Log.e(TAG, "Exception retrieving map image", e);
			}
			return bmp;
		}
		
		// A tile that can't be written fails the whole tiling, so its counts are not saved.
		private void writeFile(String fileName, Bitmap bmp) throws IOException {
			String path = Strings.build(tileDir, File.separator, fileName);
			File file = new File(path);
			FileOutputStream fOut = null;
			try {							
				fOut = new FileOutputStream(file);	
				// PNG is lossless, so the quality argument 0 has no effect; a false return from
				// compress becomes an IOException.
				if (!bmp.compress(Bitmap.CompressFormat.PNG, 0, fOut))
					throw new IOException("Can't write " + path);
			} catch (Exception e) {
				Log.e(TAG,e.getMessage());
				throw e;
			} finally {
				// The stream is closed on success and on failure; an error from close would also
				// propagate.
				if (fOut != null) fOut.close();
			}
		}
	}
	
	/**
	 * Posted through handler on any failure; it shows a short error toast and closes the loading
	 * screen.
	 */
	private Runnable error = new Runnable() { public void run() {
		MoroToast.makeText(R.string.error, Toast.LENGTH_SHORT);
		finish();
	}};
}
