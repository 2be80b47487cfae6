package com.zalralor.config;

import com.zalralor.app_19678.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Strings;

/**
 * The app's configuration: where each feed lives on the content server, whose address is the
 * content_server_url setting.
 */
public class ConfigManager
{
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager get()
    {
        return instance;
    }

    private String url(Object... path)
    {
        return Strings.build(App.get().getString(R.string.content_server_url), Strings.build(path));
    }

    public String getHomeUrl()
    {
        return url("home.plist");
    }

    public String getCategoriesUrl(String controller)
    {
        return url("categories/", controller, ".plist");
    }

    /**
     * The server sends every location in one feed, so the filters take no part in the address.
     */
    public String getLocationsUrl(String lat, String lon, String categoryId)
    {
        return url("locations.plist");
    }

    public String getLocationsDetailUrl(String guid)
    {
        return url("locations/", guid, ".plist");
    }

    public String getInteractiveMapUrl(String categoryId)
    {
        return url("interactivemap/", categoryId, ".plist");
    }

    public String getItemsUrl(int itemType, String categoryId)
    {
        return url("items/", itemType, "/", categoryId, ".plist");
    }

    public String getItemsDetailUrl(int itemType, String guid)
    {
        return url("items/", itemType, "/detail/", guid, ".plist");
    }

    /**
     * Core configurations keep every screen in portrait.
     */
    public boolean isCore()
    {
        return App.get().getResources().getBoolean(R.bool.is_core);
    }
}
