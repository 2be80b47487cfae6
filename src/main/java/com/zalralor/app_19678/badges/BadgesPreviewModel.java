/*
 * A row model adding nothing of its own; the feed URL goes straight to AbstractDataRowModel's
 * constructor.
 */
package com.zalralor.app_19678.badges;

import com.zalralor.framework.AbstractDataRowModel;

public class BadgesPreviewModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;

    public BadgesPreviewModel(String url) throws Exception {
        super(url);
    }
}
