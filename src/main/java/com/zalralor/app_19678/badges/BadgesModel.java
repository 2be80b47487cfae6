/*
 * A row model with no behaviour of its own; its constructor passes the URL to
 * AbstractDataRowModel.
 */
package com.zalralor.app_19678.badges;

import com.zalralor.framework.AbstractDataRowModel;

public class BadgesModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;

    public BadgesModel(String url) throws Exception {
        super(url);
    }
}
