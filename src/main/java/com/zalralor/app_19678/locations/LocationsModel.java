package com.zalralor.app_19678.locations;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * Row model that LocationsDetail casts its data to and reads through getFirst.
 */
public class LocationsModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;

    public LocationsModel(String url) throws Exception {
        super(url);
    }
}
