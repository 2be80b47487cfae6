package com.zalralor.app_19678.goldenticket;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * A row model adding nothing of its own; the feed URL goes straight to AbstractDataRowModel's
 * constructor.
 */
public class GoldenTicketModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;

    public GoldenTicketModel(String url) throws Exception {
        super(url);
    }
}
