package com.zalralor.helpers;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.zalralor.models.DataRow;

import java.util.List;

public class NSUtils {

    /**
     * Turns a property list dictionary into a DataRow: strings as they are, numbers and booleans in
     * their string form. Nested arrays, dictionaries, dates and data are left out.
     * @param skipKeys Keys to leave out as well
     */
    public static DataRow parseDictComplete(NSDictionary dict, List<String> skipKeys) {
        DataRow row = new DataRow();
        for (String key : dict.allKeys()) {
            NSObject value = dict.objectForKey(key);
            if (!skipKeys.contains(key) && (value instanceof NSString || value instanceof NSNumber))
                row.setValue(key, value.toString());
        }
        return row;
    }
}
