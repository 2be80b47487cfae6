/*
 * Links feed model; the constructor only forwards the url to AbstractDataRowModel.
 */
package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

public class LinksModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;

    public LinksModel(String url) throws Exception {
        super(url);
    }
}
