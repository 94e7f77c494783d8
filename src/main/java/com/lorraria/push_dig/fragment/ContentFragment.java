/*
 * Builds the main screen: a pager that holds four child pages (home, recommend, message, mine),
 * switched by a bottom radio group, with a red-dot image over the message tab. initViews inflates
 * the layout, positions the dot, fills the page list and opens the pager on the tab stored in
 * MessageConstants.POS; initData then connects the radio group to the pager. The dot's visibility
 * follows the shared MyApplication.hasNewMessage flag. It is re-read on onStart and on each
 * MyApplication.COSTRECEIVER_ACTION broadcast, which a receiver listens for from onActivityCreated
 * until onDestroy.
 */
package com.lorraria.push_dig.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.lorraria.push_dig.R;
import com.lorraria.push_dig.application.MyApplication;
import com.lorraria.push_dig.page.HomeFragment;
import com.lorraria.push_dig.page.MessageFragment;
import com.lorraria.push_dig.page.MineFragment;
import com.lorraria.push_dig.page.RecommenFragment;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.view.NoscollViewPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面Fragment
 *
 */
public class ContentFragment extends BaseFragment {

	private View view;

	private NoscollViewPage vp;
	/**
	 * Pages in tab order. The adapter reads this list directly, so its order must match the rbIds
	 * order in initViews and the page indexes in initData.
	 */
	private List<Fragment> list;
	private HomeFragment home;
	private RecommenFragment recommendFragment;

	private MineFragment mine;

	private RadioGroup rg;

	private Myadpter adapter;

	private ImageView messageTipImageView;

	@Override
	public View initViews() {
		// 初始化界面
		view = View.inflate(activity, R.layout.content_fragment, null);
		vp = (NoscollViewPage) view.findViewById(R.id.content_vp);
		messageTipImageView = (ImageView) view
				.findViewById(R.id.content_message_tip);
		// setTip sets layout params on messageTipImageView, so it has to run after the view lookup
		// above.
		setTip();
		vp.setOffscreenPageLimit(1);

		home = new HomeFragment();
		recommendFragment = new RecommenFragment();
		MessageFragment messageFragment = new MessageFragment();
		mine = new MineFragment();
		list = new ArrayList<Fragment>();
		list.add(home);
		list.add(recommendFragment);
		list.add(messageFragment);
		list.add(mine);

		rg = (RadioGroup) view.findViewById(R.id.content_rg);
		FragmentManager fm = getChildFragmentManager();
		adapter = new Myadpter(fm);
		vp.setAdapter(adapter);
		vp.setCurrentItem(MessageConstants.POS, false);
		// rbIds lists the buttons in the same order as list, so POS selects both the page and its
		// matching button.
		int[] rbIds = new int[] { R.id.content_home_rb, R.id.content_recom_rb,
				R.id.content_msg_rb, R.id.content_my_rb };
		rg.check(rbIds[MessageConstants.POS]);
		// POS is reset so that a later inflation opens on the home page unless a caller sets POS
		// again first.
		MessageConstants.POS = 0;
		return view;
	}

	@Override
	public void initData() {
		// 底部按钮切换页面
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Indexes follow the order of list (0 home, 1 recommend, 2 message, 3 mine); false
				// switches without the scroll animation.
				switch (checkedId) {
				case R.id.content_recom_rb://推广
					
					vp.setCurrentItem(1, false);
					break;
					
				case R.id.content_home_rb://首页
					vp.setCurrentItem(0, false);
					break;
				case R.id.content_msg_rb://消息
					
					vp.setCurrentItem(2, false);
					break;
				case R.id.content_my_rb://我
					
					vp.setCurrentItem(3, false);
					break;

				default:
					break;
				}
			}
		});

	}

	/**
	 * Aligns the dot's left edge with the right edge of an index_message image centred in the
	 * third of four equal tabs. Example: a 1080 px screen and a 40 px bitmap give width 270 and
	 * left = 810 - (270 - 40) / 2 = 695, which is 540 + 155, with a top margin of 2 px.
	 */
	private void setTip() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.index_message);
		int x = bitmap.getWidth();
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = activity.getWindowManager();
		manager.getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels / 4;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		int left = width * 3 - (width - x) / 2;
		params.setMargins(left, 2, 0, 0);
		messageTipImageView.setLayoutParams(params);
	}

	/**
	 * Serves pages from list by index. FragmentPagerAdapter reuses fragments it has already added
	 * to the child manager and calls getItem only for positions it has not yet created.
	 */
	class Myadpter extends FragmentPagerAdapter {

		public Myadpter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Re-reads the flag each time the screen starts, so changes made while it was stopped show
		// up, for example MessageFragment clearing it.
		if (MyApplication.hasNewMessage) {
			messageTipImageView.setVisibility(View.VISIBLE);
		}else {
			messageTipImageView.setVisibility(View.INVISIBLE);
		}
	}
	

	ContentReceiver receiver;
    /**
     * The receiver is registered with the hosting activity, so onDestroy unregisters it through
     * the same activity, and only when it was set.
     */
    private void registReceiver() {
        receiver = new ContentReceiver();
        IntentFilter filter = new IntentFilter(MyApplication.COSTRECEIVER_ACTION);
        getActivity().registerReceiver(receiver, filter);
    }
 
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
		Log.i("myreceiver", "zhuce了");
		registReceiver();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (receiver!=null) {
			getActivity().unregisterReceiver(receiver);
		}
    }
    
 
    /**
     * Ignores the intent's contents and only re-applies the shared flag, so a sender has to set
     * MyApplication.hasNewMessage before broadcasting.
     */
    class ContentReceiver extends BroadcastReceiver {
 
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.i("myreceiver", "接到了"); 
        	if (MyApplication.hasNewMessage) {
				messageTipImageView.setVisibility(View.VISIBLE);
			}else {
				messageTipImageView.setVisibility(View.INVISIBLE);
			}
        }
    }
	

}
