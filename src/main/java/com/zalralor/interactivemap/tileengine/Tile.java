package com.zalralor.interactivemap.tileengine;

import com.zalralor.interactivemap.objects.GLSprite;

/**
 * All the tiles are represented by this class
 */
public class Tile extends GLSprite {

    public String tileImagePath;
    /**
     * true when the tile lies inside the camera's projection box
     */
    public boolean visible = false;

    public Tile() {
    }

    public Tile(int nTextureId) {
    	super(nTextureId);
    }

    /**
     * Keeps the cached image path for later texture loading; this constructor sets no texture id.
     */
    public Tile(final String sTileImagePath) {
        this.tileImagePath = sTileImagePath;
    }

    public String getTileImagePath() {
        return tileImagePath;
    }

}
