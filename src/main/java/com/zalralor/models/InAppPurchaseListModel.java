/*
 * In-app purchase list model: its constructor only passes the url to AbstractDataRowModel.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

public class InAppPurchaseListModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;

    public InAppPurchaseListModel(String url) throws Exception {
        super(url);
    }
}
