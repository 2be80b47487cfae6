package com.zalralor.app_19678.menus;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * A row model with no behaviour of its own; its constructor passes the URL to
 * AbstractDataRowModel.
 */
public class MenusSectionModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;

    public MenusSectionModel(String url) throws Exception {
        super(url);
    }
}
