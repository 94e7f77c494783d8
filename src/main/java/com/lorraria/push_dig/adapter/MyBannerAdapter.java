/*
 * Shows one full-size image per address in urlList as banner pages in a ViewPager. All ImageViews
 * are built and handed to BitmapUtils for loading once, in the constructor. instantiateItem
 * attaches the prebuilt view for a position, and destroyItem only detaches it, so the same views
 * are reused. A click ignores which view was tapped. It reads MainActivity.viewPager's current
 * item and looks up that index in the static MainActivity.bannerList. Its entry's fields are then
 * passed to InfoActivity, so bannerList must be index-aligned with urlList.
 */
package com.lorraria.push_dig.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorraria.push_dig.activity.InfoActivity;
import com.lorraria.push_dig.activity.MainActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class MyBannerAdapter extends PagerAdapter{
	/**
	 * Index i holds the view for urlList entry i; the list is filled only in the constructor.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<String> urlList;
	private Context context;
	private BitmapUtils bitmapUtils = null;
	public MyBannerAdapter(List<String> urlList, Context context){
		this.urlList = urlList;
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
		// Every banner starts loading immediately, not when its page is first shown.
		for (String imgUrl : urlList) {
			ImageView imgView = new ImageView(context);
			imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// FIT_XY stretches the image to fill both dimensions, ignoring its aspect ratio.
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			bitmapUtils.display(imgView, imgUrl);
			imageViews.add(imgView);
		}
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached; it stays in imageViews and is added again when the page is
		// re-instantiated.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return urlList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With no views, null is returned instead of indexing into an empty list.
		if(imageViews.size()==0){
			return null;
		}else{
			container.addView(imageViews.get(position));
			// A new listener replaces the previous one each time the page is instantiated.
			imageViews.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					bannerInfo();
				}
			});
			return imageViews.get(position);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	/**
	 * 解决刷新数据显示的不变问题
	 */
	@Override
	public int getItemPosition(Object object){
		// Reporting every page as gone makes notifyDataSetChanged destroy and recreate all current
		// pages.
		return POSITION_NONE;
	}
	/**
	 * 轮播图点击广告链接
	 */
	private void bannerInfo(){
		Log.i("infoUrl-->", "viewpager.onclick");
		if (MainActivity.bannerList.size() != 0) {
			// The entry's linkurl field becomes infoUrl and its url field becomes linkurl, and
			// they are sent as "MessageInfo" and "LinkInfo".
			String infoUrl = MainActivity.bannerList.get(MainActivity.viewPager.getCurrentItem()).linkurl;
			String linkurl = MainActivity.bannerList.get(MainActivity.viewPager.getCurrentItem()).url;
			String nameString = MainActivity.bannerList.get(MainActivity.viewPager.getCurrentItem()).title;
			String pid = MainActivity.bannerList.get(MainActivity.viewPager.getCurrentItem()).id;
			// Navigation happens only when the entry's linkurl is non-null and non-empty;
			// otherwise the click only logs.
			if (infoUrl != null && !"".equals(infoUrl)) {
				Log.i("infoUrl-->", infoUrl + "/n -->"
						+ MainActivity.viewPager.getCurrentItem());
				Intent infoIntent = new Intent(context, InfoActivity.class);
				infoIntent.putExtra("MessageInfo", infoUrl);
				infoIntent.putExtra("LinkInfo", linkurl);
				infoIntent.putExtra("ShareName", nameString);
				infoIntent.putExtra("SharePid", pid);
				context.startActivity(infoIntent);
			}
		}
	}
}
