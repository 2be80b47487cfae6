package com.zalralor.app_19678.categories;

import com.zalralor.app_19678.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories of every level in one feed; a row names its parent by parent_id.
 */
public class CategoriesModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;

    public CategoriesModel(String url) throws Exception {
        super(url);
    }

    /**
     * @param recursive Whether the children's own children follow each child
     * @return The children of parentId, in feed order
     */
    public List<DataRow> getCategories(String parentId, boolean recursive) {
        List<DataRow> categories = new ArrayList<DataRow>();
        for (DataRow row : dataRows) {
            if (row.getValue(R.string.K_PARENT_ID).equals(parentId)) {
                categories.add(row);
                if (recursive)
                    categories.addAll(getCategories(row.getValue(R.string.K_ID), true));
            }
        }
        return categories;
    }
}
