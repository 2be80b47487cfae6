package com.zalralor.interactivemap.tileengine;

import android.content.Context;

import com.zalralor.interactivemap.objects.Camera;
import com.zalralor.interactivemap.objects.Grid;
import com.zalralor.interactivemap.renderer.SimpleGLRenderer;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

/**
 * Engine that warps around Tiles
 * 
 */
public class TileEngine implements Runnable {
	/**
	 * class name
	 */
	public static final String TAG = TileEngine.class.getName();

	/**
	 * array of Tiles
	 */
	public static Tile[] tileArray = null;

	public static boolean texturesLoaded = false;

	public static float tileSizeX;

	public static float tileSizeY;

	/**
	 * the number of Tiles on X
	 */
	public static int xTiles;

	/**
	 * the number of Tiles on Y
	 */
	public static int yTiles;

	public static int sampleSize;

	public static Grid tileGrid;

	/**
	 * constructor initializing TileEngine attributes
	 * 
	 * @param context
	 * @param xDelta
	 *            the x offset
	 * @param yDelta
	 *            the y offset
	 * @param tileSizeX
	 * @param tileSizeY
	 * @param xTiles
	 * @param yTiles
	 * @param mapUrlHash
	 */
	public TileEngine(Context context, float xDelta, float yDelta,
			float tileSizeX, float tileSizeY, int xTiles, int yTiles,
			String mapUrlHash) {
		TileEngine.tileSizeX = tileSizeX;
		TileEngine.tileSizeY = tileSizeY;
		TileEngine.xTiles = xTiles;
		TileEngine.yTiles = yTiles;

		// Built once and shared by every tile and every later engine, so new tile sizes do not
		// rebuild it.
		if (tileGrid == null) {
			tileGrid = new Grid(2, 2, TileEngine.tileSizeY, TileEngine.tileSizeX);
		}
		generateTileArray(context, xDelta, yDelta, mapUrlHash);
	}

	/**
	 * generates all the Tiles
	 * 
	 * @param context
	 * @param xDelta
	 *            the x offset
	 * @param yDelta
	 *            the y offset
	 * @param mapUrlHash
	 */
	public static void generateTileArray(Context context, float xDelta,
			float yDelta, String mapUrlHash) {
		int cnt = 0;
		// One slot per grid place, in the order repositionTiles walks them; the slot of a missing
		// cached file stays null.
		tileArray = new Tile[xTiles * yTiles];
		for (int i = 0; i < yTiles; i++) {
			for (int o = 0; o < xTiles; o++) {
				String tileFileName = "row_" + i + "_col_" + o;
				// Files are read from <cacheDir>/mapTiles/<hash>/row_<i>_col_<o>; for example, row
				// 1 and column 2 map to ".../row_1_col_2".
				String tileImagePath = context.getCacheDir().getAbsolutePath() + File.separator + "mapTiles" + File.separator + mapUrlHash;
				tileImagePath += File.separator + tileFileName;
				File fTile = new File(tileImagePath);
				if (fTile.exists()) {
					tileArray[cnt] = new Tile(tileImagePath);
					tileArray[cnt].setGrid(tileGrid);
					// Tile origin is its grid index times the tile size plus the offset; for
					// example, o=2, size 100 and xDelta -50 give x=150.
					tileArray[cnt].x = o * tileSizeX + xDelta;
					// Row 0 is the image's top row, so it takes the largest y, as in repositionTiles.
					tileArray[cnt].y = (yTiles - 1 - i) * tileSizeY + yDelta;
				}
				cnt++;

			}
		}
	}

	/**
	 * goes through the tileArray and updates the 'visible' parameter on each
	 * Tile
	 */
	private static void validateTiles() {
		if (tileArray != null) {
			// The projection box is taken once per pass and used for every tile.
			float[] projection = Camera.getProjectionBox(tileSizeX, tileSizeY);
			for (int i = 0; i < tileArray.length; i++) {
				Tile tile = tileArray[i];
				// a missing tile file leaves its slot empty
				if (tile == null) {
					continue;
				}
				if (Camera.isSpriteInBoundingBox(tile, projection)) {
					tileArray[i].visible = true;
				} else {
					tileArray[i].visible = false;
				}
			}
		}
	}

	/**
	 * updates Tiles positions
	 * 
	 * @param xDelta
	 *            the x offset
	 * @param yDelta
	 *            the y offset
	 */
	public static void repositionTiles(float xDelta, float yDelta) {

		int cnt = 0;
		// Rows are walked from yTiles-1 down to 0, so the first entries get the largest y. Every
		// filled slot up to xTiles*yTiles is written; the empty slots of missing files are skipped.
		for (int i = yTiles - 1; i >= 0; i--) {
			for (int o = 0; o < xTiles; o++) {
				if (tileArray[cnt] != null) {
					tileArray[cnt].x = o * tileSizeX + xDelta;
					tileArray[cnt].y = i * tileSizeY + yDelta;
				}
				cnt++;
			}
		}
	}

	/**
	 * loads textures into OpenGL
	 * 
	 * @param mContext
	 * @param gl
	 */
	public static void loadTextures(Context mContext, GL10 gl) {

		if (tileArray != null) {

			for (Tile t : tileArray) {
				// A tile keeps its old texture name when the context or GL is null; an empty slot
				// has none.
				if (t != null && mContext != null && gl != null) {
					t.setTextureName(SimpleGLRenderer.loadBitmap(mContext, gl, t.getTileImagePath(), false));
				}
			}

		}

	}

	/**
	 * called when the thread is started
	 */
	@Override
	public void run() {
		// Each thread start refreshes visibility once and then ends.
		validateTiles();
	}

}
