package com.zalralor.helpers;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_19678.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.dataaccess.ImageAccess;

/**
 * Sets up the views that several screens share.
 */
public class ViewBuilder {
    
    /**
     * Dithering, to go with the RGBA_8888 window format that the screens set.
     */
    public static void setWindowFlags(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    }
    
    public static void coverFlow(CoverFlow coverFlow, SimpleCoverFlowAdapter adapter,
            OnItemClickListener onItemClick, OnItemSelectedListener onItemSelected) {
        coverFlow.setAdapter(adapter);
        // neighbouring covers overlap a little
        coverFlow.setSpacing(-20);
        coverFlow.setOnItemClickListener(onItemClick);
        coverFlow.setOnItemSelectedListener(onItemSelected);
    }
    
    public static void coverFlowTitleText(TextView title) {
        title.setTextColor(ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR));
        title.setGravity(Gravity.CENTER_HORIZONTAL);
    }
    
    /**
     * Shows the image at url in view once it is fetched.
     */
    public static void backgroundImage(final String url, final ImageView view) {
        final ImageAccess images = ImageAccess.get();
        images.put(url, true, new Runnable() { public void run() {
            // ImageAccess runs this on its own thread, so the view is set on the main thread.
            view.post(new Runnable() { public void run() {
                view.setImageBitmap(images.getImage(url));
            }});
        }});
    }
}
