package com.zalralor.framework;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A feed's records. The list feeds share one form, a property list whose root dictionary holds
 * the rows under "data", and are loaded here; a model with another form loads its own rows.
 */
public abstract class AbstractDataRowModel implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final String DATA = "data";

    protected List<DataRow> dataRows = new ArrayList<DataRow>();

    protected AbstractDataRowModel()
    {
    }

    /**
     * Blocks on the HTTP fetch, so it must not run on the main thread.
     */
    protected AbstractDataRowModel(String url) throws Exception
    {
        byte[] raw = HttpClient.get().getBinary(url);
        NSDictionary root = (NSDictionary)PropertyListParser.parse(raw);
        NSArray rows = (NSArray)root.objectForKey(DATA);
        if (rows != null)
        {
            for (NSObject row : rows.getArray())
                dataRows.add(NSUtils.parseDictComplete((NSDictionary)row, Collections.<String>emptyList()));
        }
    }

    public List<DataRow> getData()
    {
        return dataRows;
    }

    /**
     * @return The first row, or null when there is none
     */
    public DataRow getFirst()
    {
        return dataRows.isEmpty() ? null : dataRows.get(0);
    }

    /**
     * Whether the model counts as ready even without rows.
     */
    public boolean isDataReadyForced()
    {
        return false;
    }
}
