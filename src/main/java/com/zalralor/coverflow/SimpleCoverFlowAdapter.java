package com.zalralor.coverflow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * One image per item, from the URL under the image key of the item's row. Item ids equal
 * positions.
 */
public class SimpleCoverFlowAdapter extends BaseAdapter {
	private static final int IMAGE_SIZE_DP = 150;
	
	private final Context context;
	private final String imageKey;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ImageAccess images = ImageAccess.get();
	private List<DataRow> items = new ArrayList<DataRow>();
	
	public SimpleCoverFlowAdapter(Context context, String imageKey) {
		this.context = context;
		this.imageKey = imageKey;
	}
	
	/**
	 * Shows the items at once and their images as soon as they are fetched.
	 */
	public void setItems(List<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
		
		List<String> urls = new ArrayList<String>();
		for (DataRow item : items) {
			urls.add(item.getValue(imageKey));
		}
		images.put(urls, true, imagesReady);
	}
	
	/**
	 * Drops the items and any image refresh still waiting.
	 */
	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		items = new ArrayList<DataRow>();
	}
	
	// ImageAccess runs this on its own thread, so the views are refreshed on the main thread.
	private Runnable imagesReady = new Runnable() { public void run() {
		handler.post(new Runnable() { public void run() {
			notifyDataSetChanged();
		}});
	}};
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int size = (int) (IMAGE_SIZE_DP * context.getResources().getDisplayMetrics().density);
		ImageView image = new ImageView(context);
		image.setLayoutParams(new Gallery.LayoutParams(size, size));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(images.getImage(items.get(position).getValue(imageKey)));
		return image;
	}
}
