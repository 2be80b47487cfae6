/*
 * Loads the map description: downloads a property list from the given URL, takes its map
 * dictionary and stores it as the model's single data row.
 */
package com.zalralor.app_19678.interactivemap;

import com.zalralor.app_19678.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.util.Collections;

public class InteractiveMapModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;
    
    private static final String MAP = "map";    
    /**
     * Resource ids of the keys under which the row's values are read.
     */
    public static final int ID = R.string.K_ID;
    public static final int CREATED = R.string.K_CREATED;
    public static final int CATEGORY_ID = R.string.K_CATEGORY_ID;
    public static final int ENTITY_ID = R.string.K_ENTITY_ID;
    public static final int TOP_LEFT_COORD = R.string.K_TOP_LEFT_COORD;
    public static final int MID_COORD = R.string.K_MID_COORD;
    public static final int BOTTOM_LEFT_COORD = R.string.K_BOTTOM_LEFT_COORD;
    public static final int TOP_RIGHT_COORD = R.string.K_TOP_RIGHT_COORD;   
    public static final int MAP_IMG = R.string.K_MAP_IMG;
    public static final int BACKGROUND_COLOR = R.string.K_BACKGROUND_COLOR;
    public static final int HIDE_MAP = R.string.K_HIDE_MAP;
    
    public static final String TAG = InteractiveMapModel.class.getName();

    /**
     * Downloads and parses inside the constructor, so it blocks the calling thread and throws on
     * any network or parse error; a root or map entry that is not a dictionary fails the cast with
     * ClassCastException.
     */
    public InteractiveMapModel(String url) throws Exception {
       HttpClient hc = HttpClient.get();
       byte[] rawXml = hc.getBinary(url);
       NSDictionary dict = (NSDictionary)PropertyListParser.parse(rawXml);

       NSDictionary mapData = (NSDictionary)dict.objectForKey(MAP);
       dataRows.add(NSUtils.parseDictComplete(mapData, Collections.emptyList()));        
    }
}
