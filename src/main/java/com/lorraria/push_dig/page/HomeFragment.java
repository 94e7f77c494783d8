/*
 * Shows the home page: a pull-to-refresh list filled page by page from one of four feed URLs,
 * chosen by tab labels, with a banner header shared through MainActivity. Every fetch goes through
 * getNetData, which removes the banner header, builds a URL from urlString, MessageConstants.UID
 * and page, and records it in lastUrl so that only the newest answer is applied. A successful
 * answer restores the banner, either by fetching it again through getBannerData for page 0 or by
 * reusing MainActivity.bannerList, then replaces or extends dataList. Tab clicks, pull-down and
 * load-more each change urlString or page before calling getNetData.
 */
package com.lorraria.push_dig.page;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.activity.MainActivity;
import com.lorraria.push_dig.adapter.HomeListAdapter;
import com.lorraria.push_dig.bean.BaseBean;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.StringUtils;
import com.lorraria.push_dig.view.RefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Fragment
 *
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
	private TextView buyTextView;
	private TextView readTextView;
	private TextView downloadTextView;
	private TextView intelligentTextView;

	private ImageView search;
	private ImageView turnUpView;

	private BitmapUtils bitmapUtils = null;

	private RefreshListView listView;
	private View headerView;
	private HomeListAdapter myListAdapter;
	/**
	 * Static, so the value is shared by every HomeFragment instance and is not reset when a new
	 * view is built.
	 */
	private static boolean isShowBanner = false;
	
	/**列表数据集合*/
	private List<BaseBean.NetData> dataList = new ArrayList<BaseBean.NetData>();
	/**
	 * Zero-based page index sent to the server. At 0 an answer replaces the list and refetches the
	 * banner; above 0 it appends.
	 */
	private int page = 0;
	
	/**
	 * Base feed URL of the selected tab, without the query; getNetData appends uid and page.
	 */
	private String urlString = "";
	/**
	 * The feed request sent last. Answers to earlier requests, and answers that come after the page
	 * is gone, are dropped.
	 */
	private String lastUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("HomeFragment", "HomeFragment-->onCreate!");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("HomeFragment", "HomeFragment-->onCreateView!");

		View view = View.inflate(getActivity(), R.layout.home_fragment, null);

		turnUpView = (ImageView) view.findViewById(R.id.turn_up);
		buyTextView = (TextView) view.findViewById(R.id.home_textview_buy);
		readTextView = (TextView) view.findViewById(R.id.home_textview_read);
		downloadTextView = (TextView) view
				.findViewById(R.id.home_textview_download);
		intelligentTextView = (TextView) view
				.findViewById(R.id.home_textview_intelligent);

		buyTextView.setTextColor(getActivity().getResources().getColor(
				R.color.text_color_blue));

		listView = (RefreshListView) view.findViewById(R.id.home_listview);
		listView.setDividerHeight(1);
		// The header view is built by MainActivity and attached to the list only through
		// showBanner.
		headerView = MainActivity.initScrollPhotos();
		
		myListAdapter = new HomeListAdapter(dataList, getActivity());
		listView.setAdapter(myListAdapter);
		
		// The buy tab starts selected, matching the blue text set above, so the first fetch uses
		// its feed and INFO_TYPE.
		urlString = "http://api.sample-host.example/app/tgbuy.php";
		MessageConstants.INFO_TYPE = MessageConstants.INFO_TYPE_BUY;
		//获取网络端数据
		getNetData();

		bitmapUtils = new BitmapUtils(getActivity());

		turnUpView.setOnClickListener(this);
		buyTextView.setOnClickListener(this);
		readTextView.setOnClickListener(this);
		downloadTextView.setOnClickListener(this);
		intelligentTextView.setOnClickListener(this);

		// Both callbacks change page before fetching, and getNetData reads page when it builds the
		// request.
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				//下拉刷新
				page = 0;
				// With page reset to 0, the answer replaces dataList instead of appending to it.
				getNetData();
			}
			
			@Override
			public void onLoadMore() {
				//底部加载更多
				page++;
				// If the request fails or the server reports no more data, the callback steps page
				// back by one.
				getNetData();
			}

		});

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_textview_buy: {
			buyTextView.setTextColor(getActivity().getResources().getColor(
					R.color.text_color_blue));
			readTextView.setTextColor(getActivity().getResources().getColor(
					R.color.text_color_black));
			downloadTextView.setTextColor(getActivity().getResources()
					.getColor(R.color.text_color_black));
			intelligentTextView.setTextColor(getActivity().getResources()
					.getColor(R.color.text_color_black));
			
			// Clearing empties the screen at once. Late answers from the old feed are dropped
			// because getNetData changes lastUrl; the other three tabs repeat these steps with
			// their own URL and INFO_TYPE.
			dataList.clear();
			myListAdapter.notifyDataSetChanged();
			urlString = "http://api.sample-host.example/app/tgbuy.php";
			MessageConstants.INFO_TYPE = MessageConstants.INFO_TYPE_BUY;
			page = 0;
			//获取网络端数据
			getNetData();
			break;
		}
		case R.id.home_textview_read: {
			buyTextView.setTextColor(getActivity().getResources().getColor(
					R.color.text_color_black));
			readTextView.setTextColor(getActivity().getResources().getColor(
					R.color.text_color_blue));
			downloadTextView.setTextColor(getActivity().getResources()
					.getColor(R.color.text_color_black));
			intelligentTextView.setTextColor(getActivity().getResources()
					.getColor(R.color.text_color_black));
			
			dataList.clear();
			myListAdapter.notifyDataSetChanged();
			urlString = "http://api.sample-host.example/app/tgread.php";
			MessageConstants.INFO_TYPE = MessageConstants.INFO_TYPE_READ;
			page = 0;
			//获取网络端数据
			getNetData();
			break;
		}
		case R.id.home_textview_download: {
			buyTextView.setTextColor(getActivity().getResources().getColor(
					R.color.text_color_black));
			readTextView.setTextColor(getActivity().getResources().getColor(
					R.color.text_color_black));
			downloadTextView.setTextColor(getActivity().getResources()
					.getColor(R.color.text_color_blue));
			intelligentTextView.setTextColor(getActivity().getResources()
					.getColor(R.color.text_color_black));
			
			dataList.clear();
			myListAdapter.notifyDataSetChanged();
			urlString = "http://api.sample-host.example/app/tgdownload.php";
			MessageConstants.INFO_TYPE = MessageConstants.INFO_TYPE_DOWNLOAD;
			page = 0;
			//获取网络端数据
			getNetData();
			break;
		}
		case R.id.home_textview_intelligent: {
			buyTextView.setTextColor(getActivity().getResources().getColor(
					R.color.text_color_black));
			readTextView.setTextColor(getActivity().getResources().getColor(
					R.color.text_color_black));
			downloadTextView.setTextColor(getActivity().getResources()
					.getColor(R.color.text_color_black));
			intelligentTextView.setTextColor(getActivity().getResources()
					.getColor(R.color.text_color_blue));
			
			dataList.clear();
			myListAdapter.notifyDataSetChanged();
			urlString = "http://api.sample-host.example/app/tgintell.php";
			MessageConstants.INFO_TYPE = MessageConstants.INFO_TYPE_INTELLIGENT;
			page = 0;
			//获取网络端数据
			getNetData();
			break;
		}
		case R.id.turn_up: {
			listView.setSelection(0);// listview的滚动条，滚动到顶部
			break;
		}

		default:
			break;
		}
	}
	
	/**http请求列表数据*/
	private void getNetData() {
		// Both steps remove the header; hideBanner also clears isShowBanner so the flag matches
		// the list.
		if(isShowBanner){
			hideBanner();
		}
		listView.removeHeaderView(headerView);
		
		// Example: page 2 of the buy tab gives tgbuy.php?uid=<UID>&page=2. Two requests with the
		// same tab, uid and page build the same string, so an answer to either one passes the
		// lastUrl check.
		final String requestUrl = urlString + "?uid="+MessageConstants.UID+"&page=" + page;
		lastUrl = requestUrl;
		Log.i("urlString", requestUrl);
		HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

		// requestUrl, captured by the callback, identifies which request an answer belongs to.
		httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        Log.e("HomeBannerDataException",exception.toString());
                        // Returns before touching any view or Toast when the fragment has no
                        // activity or a newer request has replaced this one.
                        if (getActivity() == null || !requestUrl.equals(lastUrl)) {
                        	return;
                        }
                        // 加载更多失败时恢复之前的页数
                        if (page > 0) {
                        	// Undoes the increment made by onLoadMore: a failed request for page 3
                        	// leaves page at 2, so the next load-more asks for page 3 again.
                        	page--;
                        }
                        listView.onRefreshComplete(false);
                        Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    	Log.i("home_data_success",  responseInfo.result);
                    	if (getActivity() == null || !requestUrl.equals(lastUrl)) {
                    		return;
                    	}
                    	// The indicator is stopped before parsing, so it also stops for answers
                    	// that are not JSON.
                    	listView.onRefreshComplete(false);
                    	
                    	// The banner header removed before the request comes back after every answer:
                    	// fetched anew with the first page, else the banner already held.
                    	if (page == 0) {
                    		getBannerData();
                    	} else if (MainActivity.bannerList.size() != 0) {
                    		showBanner();
                    	}
                        // An answer that is not JSON is only logged: the list keeps its rows and
                        // page stays advanced.
                        if (StringUtils.isJson(responseInfo.result)) {
                        	Gson g = new Gson();
                        	BaseBean bean = g.fromJson(responseInfo.result, BaseBean.class);
                			// Any Result value other than 1 is treated as data.
                			if (bean.Result == 1) {//无更多数据
                				Toast.makeText(getActivity(), "没有更多数据",Toast.LENGTH_SHORT).show();
                				//恢复之前的页数
                				if (page>0) {
                					// Example: a load-more that moves page from 1 to 2 and gets
                					// Result 1 returns page to 1.
                					page--;
								}
                				//刷新完成
                                listView.onRefreshComplete(false);
                			}else{
                				// 第一页数据替换原有列表
                				if (page == 0) {
                					dataList.clear();
                				}
                				// Later pages are appended, so rows stay in server order page
                				// after page.
                				dataList.addAll(bean.data);
                				myListAdapter.notifyDataSetChanged();
                			}
						}else {
							Log.e("NetDataError", "数据异常-->"+requestUrl);
						}
                    }

                });
	}
	
	/**http请求轮播图数据*/
	private void getBannerData() {
		// A failed request is only logged; the header then stays off and bannerList keeps its
		// previous contents.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, MessageConstants.URL_HOST
				+ MessageConstants.HOME_BANNER_URL, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				Log.e("HomeBannerDataException", exception.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				BaseBean bean = StringUtils.isJson(responseInfo.result) ? new Gson().fromJson(responseInfo.result, BaseBean.class) : null;
				// The list is cleared before filling, so an answer that is not JSON, or has a
				// Result other than 0, leaves no banners; MainActivity.refresh() runs in every
				// case.
				MainActivity.bannerList.clear();
				if (bean != null && bean.Result == 0) {
					MainActivity.bannerList.addAll(bean.data);
				}
				MainActivity.refresh();
				if (MainActivity.bannerList.size() != 0) {
					showBanner();
				}
			}
		});
	}

	/**
	 * Removing first prevents the header from being added twice when showBanner runs while it is
	 * already attached.
	 */
	private void showBanner() {
		listView.removeHeaderView(headerView);
		listView.addHeaderView(headerView);
		isShowBanner = true;
	}
	
	private void hideBanner() {
		listView.removeHeaderView(headerView);
		isShowBanner = false;
	}

	/**
	 * This and the lifecycle overrides below only log and then defer to Fragment.
	 */
	@Override
	public void onDestroy() {
		Log.i("HomeFragment", "HomeFragment-->挂了!");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i("HomeFragment", "HomeFragment-->页面挂了!");
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		Log.i("HomeFragment", "HomeFragment-->onStart!");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i("HomeFragment", "HomeFragment-->onStop!");
		super.onStop();
	}

	@Override
	public void onResume() {
		Log.i("HomeFragment", "HomeFragment-->onResume!");
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("HomeFragment", "HomeFragment-->onActivityCreated!");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDetach() {
		Log.i("HomeFragment", "HomeFragment-->onDetach!");
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		Log.i("HomeFragment", "HomeFragment-->onAttach!");
		super.onAttach(activity);
	}

	@Override
	public void onPause() {
		Log.i("HomeFragment", "HomeFragment-->onPause!");
		super.onPause();
	}

}
