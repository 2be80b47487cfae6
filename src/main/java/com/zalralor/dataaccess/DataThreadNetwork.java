/*
 * Runs on its own thread to build one data model, chosen by a type string and given the URL, then
 * writes it to disk under a file name made from the key and reports the outcome to a listener. The
 * constructor only stores the inputs, so the caller must start the thread for anything to happen.
 * Type strings are matched in a single if/else chain, and several strings can share one model
 * class. Once the write is done, the listener gets onCacheReady only when a model exists and
 * either holds data or is forced ready; otherwise, and whenever an exception is caught, it gets
 * onCacheError.
 */
package com.zalralor.dataaccess;

import android.util.Log;

import com.zalralor.app_19678.attendees.AttendeesModel;
import com.zalralor.app_19678.badges.BadgesModel;
import com.zalralor.app_19678.badges.BadgesPreviewModel;
import com.zalralor.app_19678.categories.CategoriesModel;
import com.zalralor.app_19678.fanwall.CommentsModel;
import com.zalralor.app_19678.features.FeaturesModel;
import com.zalralor.app_19678.geofencing.GeoFencingModel;
import com.zalralor.app_19678.goldenticket.GoldenTicketModel;
import com.zalralor.app_19678.home.HomeModel;
import com.zalralor.app_19678.interactivemap.InteractiveMapModel;
import com.zalralor.app_19678.items.ExtrasModel;
import com.zalralor.app_19678.items.ItemsModel;
import com.zalralor.app_19678.locations.LocationsModel;
import com.zalralor.app_19678.menus.MenusItemModel;
import com.zalralor.app_19678.menus.MenusModel;
import com.zalralor.app_19678.menus.MenusSectionModel;
import com.zalralor.app_19678.music.DiscographyModel;
import com.zalralor.app_19678.music.MusicModel;
import com.zalralor.app_19678.news.NewsModel;
import com.zalralor.app_19678.photos.PhotocardsModel;
import com.zalralor.app_19678.photos.PhotosModel;
import com.zalralor.app_19678.polls.PollsModel;
import com.zalralor.app_19678.recentactivity.RecentActivityModel;
import com.zalralor.app_19678.sports.AthleteModel;
import com.zalralor.app_19678.topusers.TopUsersModel;
import com.zalralor.app_19678.tour.TourDetailModel;
import com.zalralor.app_19678.tour.TourGoingUsersModel;
import com.zalralor.app_19678.tour.TourModel;
import com.zalralor.app_19678.tour.TourPhotosModel;
import com.zalralor.app_19678.user.FriendsModel;
import com.zalralor.app_19678.user.MessagesModel;
import com.zalralor.app_19678.user.UserProfileModel;
import com.zalralor.app_19678.videos.LivestreamModel;
import com.zalralor.app_19678.videos.PlaylistModel;
import com.zalralor.app_19678.videos.UstreamModel;
import com.zalralor.app_19678.videos.VideosModel;
import com.zalralor.events.OnNetworkDataListener;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.models.FavoritesModel;
import com.zalralor.models.InAppPurchaseListModel;
import com.zalralor.models.LinksModel;
import com.zalralor.models.SearchModel;
import com.zalralor.models.StoreModel;
import com.zalralor.models.UpdatesModel;

/**
 * Handler for network data caching.
 * Builds an AbstractDataRowModel based on input parameters
 * Caches Model data to disk
 * Responds back via OnNetworkDataListener
 */
public class DataThreadNetwork extends Thread
{
    /**
     * Used as the log tag for every message here and as the prefix of the thread name.
     */
    public static final String TAG = DataThreadNetwork.class.getName();

    /**
     * Assigned only inside run(); it stays null when the type matches none of the branches.
     */
    private AbstractDataRowModel dataModel;
    /**
     * May be null, in which case results are only logged and no one is notified.
     */
    private OnNetworkDataListener callback;
    private String url;
    private String type;
    /**
     * Turned into the cache file name by String.valueOf, so key 42 gives the file "42", and a null
     * key gives the file "null".
     */
    private Integer key;
    /**
     * Never read here; it is handed back unchanged in every callback so the caller can match a
     * result to its request.
     */
    private Object arg;


    /**
     * Instantiates new DataThreadNetwork
     * @param url The data url
     * @param type The ID for the DataModel type to use
     * @param callback The caller for notification
     * @param key The id for 'key' -based caching
     * @param arg Extra argument passed back to the callback
     */
    public DataThreadNetwork(String url, String type, OnNetworkDataListener callback, Integer key, Object arg)
    {
        // The thread name joins TAG, "->" and the type, which tells concurrent loader threads
        // apart in logs and thread dumps.
        super(Strings.build(TAG, "->", type));
        this.url = url;
        this.type  = type;
        this.callback = callback;
        this.key = key;
        this.arg= arg;
    }


    /**
     * Any exception thrown by a model constructor, the disk write or the listener itself is caught
     * below and reported through onException.
     */
    public void run()
    {
        String filename;
        FileSystemAccessor files;

        try
        {
            // Matching is exact and case-sensitive. A null type throws NullPointerException here,
            // and the general catch turns it into an onCacheError.
            if (type.equals("Roster"))
            {
                this.dataModel = new AthleteModel(url);
            }
            else if (type.equals("Attendees"))
            {
                this.dataModel = new AttendeesModel(url);
            }
            else if (type.equals("Badges"))
            {
                this.dataModel = new BadgesModel(url);
            }
            else if (type.equals("BadgesDetail"))
            {
                this.dataModel = new BadgesPreviewModel(url);
            }
            else if (type.equals("Categories"))
            {
                this.dataModel = new CategoriesModel(url);
            }
            else if (type.equals("FanWall") || type.equals("Comments") || type.equals("CommentsReplies"))
            {
                // Three types share CommentsModel. The listener can still tell them apart because
                // onCacheReady receives the original type string.
                this.dataModel = new CommentsModel(url);
            }
            else if (type.equals("Discography") || type.equals("DiscographyDetail"))
            {
                this.dataModel = new DiscographyModel(url);
            }
            else if (type.equals("Extras"))
            {
                this.dataModel = new ExtrasModel(url);
            }
            else if (type.equals("Favorites"))
            {
                this.dataModel = new FavoritesModel(url);
            }
            else if (type.equals("Features") || type.equals("FeaturesCategories"))
            {
                this.dataModel = new FeaturesModel(url);
            }
            else if (type.equals("Friends"))
            {
                this.dataModel = new FriendsModel(url);
            }
            else if (type.equals("GeoFencing"))
            {
                this.dataModel = new GeoFencingModel(url);
            }
            else if (type.equals("GoldenTicketDialog"))
            {
                this.dataModel = new GoldenTicketModel(url);
            }
            else if (type.equals("Home"))
            {
                this.dataModel = new HomeModel(url);
            }
            else if (type.equals("Items") || type.equals("ItemsDetail") || type.equals("Speakers") || type.equals("Directory"))
            {
                // Four unrelated type strings all load through ItemsModel.
                this.dataModel = new ItemsModel(url);
            }
            else if (type.equals("InAppPurchaseList"))
            {
                this.dataModel = new InAppPurchaseListModel(url);
            }
            else if (type.equals("Links"))
            {
                this.dataModel = new LinksModel(url);
            }
            else if (type.equals("Livestream"))
            {
                this.dataModel = new LivestreamModel(url);
            }
            else if (type.equals("Locations") || type.equals("LocationsDetail"))
            {
                this.dataModel = new LocationsModel(url);
            }
            else if (type.equals("Menus"))
            {
                this.dataModel = new MenusModel(url);
            }
            else if (type.equals("MenusItemDetail"))
            {
                this.dataModel = new MenusItemModel(url);
            }
            else if (type.equals("MenusSection"))
            {
                this.dataModel = new MenusSectionModel(url);
            }
            else if (type.equals("Messages") || type.equals("MessagesReplies"))
            {
                this.dataModel = new MessagesModel(url);
            }
            else if (type.equals("Music") || type.equals("MusicDetail"))
            {
                this.dataModel = new MusicModel(url);
            }
            else if (type.equals("News") || type.equals("NewsDetail") || type.equals("Twitter") || type.equals("TwitterDetail"))
            {
                // Twitter types reuse NewsModel, so they are parsed the same way as news feeds.
                this.dataModel = new NewsModel(url);
            }
            else if (type.equals("PhotocardsGallery"))
            {
                this.dataModel = new PhotocardsModel(url);
            }
            else if (type.equals("Photos"))
            {
                this.dataModel = new PhotosModel(url);
            }
            else if (type.equals("Playlist"))
            {
                this.dataModel = new PlaylistModel(url);
            }
            else if (type.equals("Polls") || type.equals("PollsDetail"))
            {
                this.dataModel = new PollsModel(url);
            }
            else if (type.equals("RecentActivity"))
            {
                this.dataModel = new RecentActivityModel(url);
            }
            else if (type.equals("SearchResults"))
            {
                this.dataModel = new SearchModel(url);
            }
            else if (type.equals("Store"))
            {
                this.dataModel = new StoreModel(url);
            }
            else if (type.equals("TopUsers"))
            {
                this.dataModel = new TopUsersModel(url);
            }
            else if (type.equals("Tour") || type.equals("Sessions"))
            {
                this.dataModel = new TourModel(url);
            }
            else if (type.equals("TourGoingUsers"))
            {
                this.dataModel = new TourGoingUsersModel(url);
            }
            else if (type.equals("TourPhotos"))
            {
                this.dataModel = new TourPhotosModel(url);
            }
            else if (type.equals("TourDetail"))
            {
                this.dataModel = new TourDetailModel(url);
            }
            else if (type.equals("Updates"))
            {
                this.dataModel = new UpdatesModel(url);
            }
            else if (type.equals("InteractiveMapPreload"))
            {
                this.dataModel = new InteractiveMapModel(url);
            }
            else if (type.equals("UserProfile")  || type.equals("UserAccount"))
            {
                this.dataModel = new UserProfileModel(url);
            }
            else if (type.equals("Ustream"))
            {
                this.dataModel = new UstreamModel(url);
            }
            else if (type.equals("Videos") || type.equals("VideosDetail"))
            {
                this.dataModel = new VideosModel(url);
            }

            // save data object to disk and trigger callback (if assigned)
            filename = String.valueOf(key);
            // The file name is computed before the null check so that the null-model error path
            // below can report it.
            files = FileSystemAccessor.get();

            // When no branch matched, nothing is written to disk and the callback below reports
            // the null model.
            if (this.dataModel != null)
            {
                boolean success;
                // A failed write gets exactly one retry. If the retry also fails, it is only
                // logged: the callback still runs, and a model with data is still reported through
                // onCacheReady.
                success = files.putObjectToFile(filename, dataModel);

                if (!success)
                {
                    Log.e(TAG, Strings.build("FAILURE PUT TO DISK. retrying for type -> ", dataModel.getClass().getName()));

                    if(!files.putObjectToFile(filename, dataModel))
                        Log.e(TAG, Strings.build("aborting for type -> ", dataModel.getClass().getName()));
                }
            }

            // Three outcomes, in this order: a null model is an error; an empty data set is an
            // error ("Zero Records") unless isDataReadyForced() returns true; anything else is
            // delivered through onCacheReady.
            if (callback != null)
            {
                if (this.dataModel == null)
                {
                    // A null model here means the type string matched no branch of the chain
                    // above.
                    Log.e(TAG, Strings.build("DataModel is Null", ", make sure the right model type (", type, ") was set."));
                    this.callback.onCacheError(new Exception("DataModel is Null"), key, filename, filename, arg);
                }
                else if (Utils.isEmpty(this.dataModel.getData()) && !this.dataModel.isDataReadyForced())
                    this.callback.onCacheError(new Exception("Zero Records"), key, filename, filename, arg);
                else
                    this.callback.onCacheReady(dataModel, key, url, type, arg);
            }
        }
        catch (ClassCastException cce)
        {
            // This catch must stay ahead of the Exception catch: a subclass catch placed after its
            // superclass is unreachable and will not compile.
            onException(Strings.build("CLASS CAST EXCEPTION for type->", type), cce);
        }
        catch (Exception e)
        {
            // Catches every other failure, including a NullPointerException from a null type.
            onException("General Exception caught in DataThreadNetwork", e);
        }
    }


    /**
     * Log exception (params) and notify callback of Cache Error
     * @param errMsg Error message
     * @param e The Exception object thrown
     */
    private void onException(String errMsg, Exception e)
    {
        // The full stack trace is logged along with the message.
        Log.e(TAG, errMsg, e);

        // Here the third and fourth arguments are the request's url and type.
        if (this.callback != null)
            this.callback.onCacheError(e, key, this.url, this.type, arg);
    }

}
