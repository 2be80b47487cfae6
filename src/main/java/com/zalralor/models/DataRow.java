package com.zalralor.models;

import com.zalralor.helpers.App;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One record of a feed: its keys and their values as strings.
 */
public class DataRow implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final HashMap<String, String> values = new HashMap<String, String>();

    /**
     * @param keyResId A string resource whose value is the key
     */
    public String getValue(int keyResId)
    {
        return getValue(App.get().getString(keyResId));
    }

    /**
     * @return The value, or "" when the row has no such key
     */
    public String getValue(String key)
    {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /**
     * @return The value as a number, 0 when the row has no such key
     */
    public int getInt(int keyResId)
    {
        String value = getValue(keyResId);
        return value.length() == 0 ? 0 : Integer.parseInt(value.trim());
    }

    public void setValue(String key, String value)
    {
        values.put(key, value);
    }
}
