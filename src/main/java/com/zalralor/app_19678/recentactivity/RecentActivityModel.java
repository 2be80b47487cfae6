package com.zalralor.app_19678.recentactivity;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * A row model adding nothing of its own; the feed URL goes straight to AbstractDataRowModel's
 * constructor.
 */
public class RecentActivityModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;

    public RecentActivityModel(String url) throws Exception {
        super(url);
    }
}
