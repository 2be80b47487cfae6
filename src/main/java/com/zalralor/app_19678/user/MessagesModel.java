package com.zalralor.app_19678.user;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * A row model with no behaviour of its own; its constructor passes the URL to
 * AbstractDataRowModel.
 */
public class MessagesModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;

    public MessagesModel(String url) throws Exception {
        super(url);
    }
}
