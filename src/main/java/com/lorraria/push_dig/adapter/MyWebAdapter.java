/*
 * Makes a ViewPager appear endless over a list of ImageInfo. It reports Integer.MAX_VALUE pages
 * and maps each position onto the list by modulo, so with 3 items position 7 shows item 7 % 3 = 1.
 * Each instantiateItem inflates a fresh viewpager_image page and loads its goodimg through the
 * ImageLoader singleton. It then sets a click that starts ExchangeActivity with that item's gid.
 */
package com.lorraria.push_dig.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorraria.push_dig.R;
import com.lorraria.push_dig.activity.ExchangeActivity;
import com.lorraria.push_dig.activity.ImageInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyWebAdapter extends PagerAdapter {
	private List<ImageInfo> list = null;// 数据源
	private Context mContext;

	public MyWebAdapter(Context context, List<ImageInfo> listData) {
		list = listData;
		mContext = context;
	}

	/**
	 * Positions stay below MAX_VALUE, and every per-position method wraps them with position %
	 * list.size().
	 */
	@Override
	public int getCount() {
		// 设置成最大 使用户看不到边界
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// With an empty list the page is not removed from the container.
		if (list.size() > 0) {
			View pageView = LayoutInflater.from(mContext).inflate(
					R.layout.viewpager_image, null);
			ImageView imageView = (ImageView) pageView
					.findViewById(R.id.imageView1);
			ImageLoader.getInstance().displayImage(
					list.get(position % list.size()).getGoodimg(), imageView);
			((ViewPager) container).removeView((View) object);

		}

	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 对ViewPager页号求模取出View列表中要显示的项
		View pageView=LayoutInflater.from(mContext).inflate(
                R.layout.viewpager_image, null);
	      // An empty list makes position % 0 throw ArithmeticException. It is caught here, so a
	      // blank page with no image or click is still added.
	      try {
	    		  ImageView imageView = (ImageView) pageView
	      					.findViewById(R.id.imageView1);
	      			ImageLoader.getInstance().displayImage(
	      					list.get(position % list.size()).getGoodimg(), imageView);
	      		ImageInfo imageInfo = list.get(position % list.size());
					// The gid is captured when the page is built, and the click sends this
					// captured value as the "gid" extra.
					final String gid = imageInfo.getGid();
					pageView.setTag(imageInfo);
					pageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ImageInfo tag = (ImageInfo) v.getTag();
							Intent infoIntent = new Intent(mContext,
									ExchangeActivity.class);
							infoIntent.putExtra("gid", gid);
							Log.w("MyWebAdapter", gid);
							Log.w("MyWebAdapter1", "gid");
							mContext.startActivity(infoIntent);
							
							
						}
					});
					     
	      } catch (Exception e) {
	    	  e.printStackTrace();
		}
		ViewPager vp = (ViewPager) container;

		// The same view is returned as the page key, matching the identity check in
		// isViewFromObject.
		vp.addView(pageView, 0);
 
		return pageView;
	}

}
