/*
 * A row model with no behaviour of its own; its constructor passes the URL to
 * AbstractDataRowModel.
 */
package com.zalralor.app_19678.attendees;

import com.zalralor.framework.AbstractDataRowModel;

public class AttendeesModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;

    public AttendeesModel(String url) throws Exception {
        super(url);
    }
}
