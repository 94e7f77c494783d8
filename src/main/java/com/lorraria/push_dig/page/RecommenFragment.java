/*
 * Shows a paged, pull-to-refresh list of recommended items in four category tabs, and each tab has
 * its own server script. onCreateView binds the views, initData attaches the adapter and the
 * refresh and load-more listeners, and addListen wires the tabs and the scroll-to-top icon. A call
 * to onClick(buy) then loads page 0. Each tab click empties the list, resets the static page,
 * rebuilds the static url1 and writes the global MessageConstants.INFO_TYPE before calling
 * netWork. netWork fetches url1 plus page, then replaces the list, appends to it or keeps it, and
 * rolls page back when a page brings nothing.
 */
package com.lorraria.push_dig.page;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.adapter.HomeListAdapter;
import com.lorraria.push_dig.bean.BaseBean;
import com.lorraria.push_dig.utils.DialogUtils;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.StringUtils;
import com.lorraria.push_dig.view.RefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐列表页面：购买、阅读、下载、智能四个分类
 */
public class RecommenFragment extends Fragment implements View.OnClickListener {
	private RefreshListView lv;
	/**
	 * Item data passed to HomeListAdapter; every change to it is followed by notifyDataSetChanged
	 * so the list view redraws.
	 */
	private List<BaseBean.NetData> list = new ArrayList<BaseBean.NetData>();

	private HomeListAdapter adapter;
	/**
	 * Base query for the current tab, ending in the page parameter so that only the number needs
	 * appending. It is built at class load with whatever UID held then, and rebuilt on every tab
	 * click.
	 */
	private static String url1 = MessageConstants.URL_HOST
			+ "tggoumai.php?uid="
			+ MessageConstants.UID + "&page=";
	/**
	 * Static, so every instance of this fragment shares it; 0 is the first page, and netWork's
	 * callbacks adjust it after each request.
	 */
	public static int page = 0;
	public TextView buy, read, down, intelligent;
	private ImageView turnUpView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.recom_fragment, null);
		lv = (RefreshListView) view.findViewById(R.id.lv_recom);
		buy = (TextView) view.findViewById(R.id.tv_buy_recom);
		read = (TextView) view.findViewById(R.id.tv_read_recom);
		down = (TextView) view.findViewById(R.id.tv_down_recom);
		intelligent = (TextView) view.findViewById(R.id.tv_intellgent_recom);
		turnUpView = (ImageView) view.findViewById(R.id.turn_up2);
		list = new ArrayList<BaseBean.NetData>();
		// Must run before onClick(buy) below, because onClick calls adapter.notifyDataSetChanged
		// and the adapter is only created in initData.
		initData();
		addListen();
		MessageConstants.INFO_TYPE = MessageConstants.INFO_TYPE_BUY;
		buy.setTextColor(Color.parseColor("#2A78B5"));
		read.setTextColor(Color.BLACK);
		down.setTextColor(Color.BLACK);
		// 每次创建页面都从购买分类的第一页开始
		onClick(buy);
		return view;
	}

	public void initData() {
		MessageConstants.INFO_TYPE = MessageConstants.INFO_TYPE_BUY;
		buy.setTextColor(Color.parseColor("#2A78B5"));
		adapter = new HomeListAdapter(list, getActivity());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
			}

		});
		lv.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh always restarts from page 0, which makes the success path replace the
				// list instead of appending to it.
				page = 0;
				netWork(url1 + page);
			}

			@Override
			public void onLoadMore() {
				// Advances before the request; a failed or empty page decrements it again. For
				// example, page 2 goes to 3, falls back to 2, and the next load-more asks for page
				// 3 again.
				page++;

				netWork(url1 + page);

			}

		});
	}

	private void addListen() {
		turnUpView.setOnClickListener(this);
		buy.setOnClickListener(this);
		read.setOnClickListener(this);
		down.setOnClickListener(this);
		intelligent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// Every category branch runs the same order of steps: clear the list, reset page to 0,
		// point url1 at that category's script, set INFO_TYPE, highlight this tab and blacken the
		// others, then request page 0.
		switch (v.getId()) {
		case R.id.tv_buy_recom:
			list.clear();
			adapter.notifyDataSetChanged();
			page = 0;
			url1 = MessageConstants.URL_HOST
					+ "tggoumai.php?uid="
					+ MessageConstants.UID + "&page=";
			MessageConstants.INFO_TYPE = MessageConstants.INFO_TYPE_BUY;
			buy.setTextColor(Color.parseColor("#2A78B5"));
			read.setTextColor(Color.BLACK);
			down.setTextColor(Color.BLACK);
			intelligent.setTextColor(Color.BLACK);
			netWork(url1 + page);
			break;
		case R.id.tv_read_recom:
			list.clear();
			adapter.notifyDataSetChanged();
			page = 0;
			url1 = MessageConstants.URL_HOST
					+ "tgyuedu.php?uid="
					+ MessageConstants.UID + "&page=";

			MessageConstants.INFO_TYPE = MessageConstants.INFO_TYPE_READ;
			read.setTextColor(Color.parseColor("#2A78B5"));
			buy.setTextColor(Color.BLACK);
			down.setTextColor(Color.BLACK);
			intelligent.setTextColor(Color.BLACK);
			netWork(url1 + page);
			break;
		case R.id.tv_down_recom:
			list.clear();
			adapter.notifyDataSetChanged();
			page = 0;
			url1 = MessageConstants.URL_HOST
					+ "tgxiazai.php?uid="
					+ MessageConstants.UID + "&page=";

			MessageConstants.INFO_TYPE = MessageConstants.INFO_TYPE_DOWNLOAD;
			down.setTextColor(Color.parseColor("#2A78B5"));
			read.setTextColor(Color.BLACK);
			buy.setTextColor(Color.BLACK);
			intelligent.setTextColor(Color.BLACK);
			netWork(url1 + page);
			break;
		case R.id.tv_intellgent_recom:
			list.clear();
			adapter.notifyDataSetChanged();
			page = 0;
			url1 = MessageConstants.URL_HOST
					+ "tgzhineng.php?uid="
					+ MessageConstants.UID + "&page=";

			MessageConstants.INFO_TYPE = MessageConstants.INFO_TYPE_DOWNLOAD;
			down.setTextColor(Color.BLACK);
			intelligent.setTextColor(Color.parseColor("#2A78B5"));
			read.setTextColor(Color.BLACK);
			buy.setTextColor(Color.BLACK);
			netWork(url1 + page);
			break;
		case R.id.turn_up2:
			lv.setSelection(0);
			break;
		default:
			break;
		}

	}

	public void netWork(final String url) {
		DialogUtils.showProgressDialog(getActivity());
		Log.i("recommenfragmentURL", url);
		HttpUtils util = new HttpUtils();
		util.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				}
				DialogUtils.dismissProgressDialogWithDelay();
				// A failed first page leaves the list empty; a failed later page undoes the
				// increment from onLoadMore.
				if (page == 0) {
					list.clear();
					adapter.notifyDataSetChanged();
				} else {
					page--;
				}
				// Runs on every outcome so the list's refresh or load-more indicator stops.
				lv.onRefreshComplete(true);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("推荐数据",responseInfo.result);
				DialogUtils.dismissProgressDialogWithDelay();

				// A body that is not JSON is only logged, and page is left unchanged.
				if (StringUtils.isJson(responseInfo.result)) {
					Gson g = new Gson();
					BaseBean bean = g.fromJson(responseInfo.result,
							BaseBean.class);
					// On the first page, Result 1 clears any items still shown from before.
					if (bean.Result==1) {
						if(page==0){
							list.clear();
							adapter.notifyDataSetChanged();
						}
					}
					// Result 0 means the page has items: page 0 replaces the list and later pages
					// append to it. Any other Result counts as no more data, so page steps back
					// and a toast says so.
					if (bean.Result==0) {// 有数据

						if (page == 0)
							list.clear();
						list.addAll(bean.data);

						adapter.notifyDataSetChanged();
						lv.onRefreshComplete(true);
					} else {// 无数据
						page--;
						lv.onRefreshComplete(true);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "每日十条，精彩待续...",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {

					Log.e("NetDataError", "数据异常-->" + url);
					lv.onRefreshComplete(true);

				}

			}
		});
	}

}
