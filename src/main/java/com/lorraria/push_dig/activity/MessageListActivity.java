/*
 * Lists messages of one type fetched from the server. setTitle uses MessageConstants.MESSAGE_TYPE
 * to choose the title, the endpoint file name and isShowImage. getNetData sends a GET to that
 * endpoint with the uid, parses the reply into BaseBean with Gson and replaces messageList. A
 * pull-down reloads the list. Load-more only ends the loading state and shows a toast.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.adapter.MessageListAdapter;
import com.lorraria.push_dig.bean.BaseBean;
import com.lorraria.push_dig.utils.DialogUtils;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.StringUtils;
import com.lorraria.push_dig.view.RefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends Activity implements View.OnClickListener {

	private Context context;
	private ImageView backImgView;
	private ImageView refreshImgView;
	private TextView titleTextView;
	private MessageListAdapter mAdapter;
	private RefreshListView messageListView;
	/**
	 * Only reset to 0 or decremented in this class, so it stays 0 and every successful reply
	 * replaces the whole list.
	 */
	private int page = 0;
	private List<BaseBean.NetData> messageList = new ArrayList<BaseBean.NetData>();
	private String interfaceNameString = "";
	/**
	 * Given to the adapter once, when the adapter is created. Every known message type sets it to
	 * true.
	 */
	private boolean isShowImage  = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		context = this;
		backImgView = (ImageView) findViewById(R.id.message_list_imgbtn_back);
		refreshImgView = (ImageView) findViewById(R.id.message_list_imgbtn_refresh);
		titleTextView = (TextView) findViewById(R.id.message_list_textview_title);
		messageListView = (RefreshListView) findViewById(R.id.message_list_list_message);
		// setTitle has to come first: setAdapter reads isShowImage and getNetData reads
		// interfaceNameString.
		setTitle();
		setAdapter();
		addListener();
		getNetData();
	}

	private void setAdapter() {
		mAdapter = new MessageListAdapter(messageList, context, isShowImage);
		messageListView.setAdapter(mAdapter);
	}

	private void setTitle() {
		String titleString = "";
		switch (MessageConstants.MESSAGE_TYPE) {
			case MessageConstants.MESSAGE_TYPE_SYS_MSG:
				isShowImage = true;
				titleString = context.getResources().getString(R.string.message_system_msg);
				interfaceNameString = "messageinfo.php";
				break;
			case MessageConstants.MESSAGE_TYPE_ACTION:
				isShowImage = true;
				titleString = context.getResources().getString(R.string.message_action);
				interfaceNameString = "twactivity.php";
				break;
			case MessageConstants.MESSAGE_TYPE_STILL:
				isShowImage = true;
				titleString = context.getResources().getString(R.string.message_contribution);
				interfaceNameString = "zqjiqiao.php";
				break;
			case MessageConstants.MESSAGE_TYPE_RULE:
				isShowImage = true;
				titleString = context.getResources().getString(R.string.message_service);
				interfaceNameString = "twrule.php";
				break;
			// The default case leaves interfaceNameString empty, so the request goes to
			// ".../app/?uid=...".
			default:
				titleString = context.getResources().getString(R.string.message_system_msg);
				break;
		}
		titleTextView.setText(titleString);
	}

	private void addListener() {
		backImgView.setOnClickListener(this);
		refreshImgView.setOnClickListener(this);
		messageListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 下拉刷新
				Log.i("MessageList", "onRefresh");
				// Resetting to page 0 makes the reply replace the list instead of being dropped.
				page = 0;
				getNetData();
			}

			@Override
			public void onLoadMore() {
				// 上拉加载
				Log.i("MessageList", "onLoadMore");
				// Closes the loading footer at once; no request is sent for further pages.
				messageListView.onRefreshComplete(false);
				Toast.makeText(context, "已无更多数据！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.message_list_imgbtn_back:
				finish();
				break;

			case R.id.message_list_imgbtn_refresh:
				messageListView.mCurrentState = 1;
				messageListView.refresh();
				break;

			default:
				break;
		}
	}

	private void getNetData(){
		// Both callbacks dismiss this dialog, each with a delay.
		DialogUtils.showProgressDialog(context);
		// With "twrule.php" and a UID of 42, for example, this gives ".../app/twrule.php?uid=42".
		String urlString = "http://api.service.example/app/" + interfaceNameString + "?uid=" + MessageConstants.UID;
		Log.i("urlString", urlString);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		
		httpUtils.send(HttpRequest.HttpMethod.GET, urlString, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				DialogUtils.dismissProgressDialogWithDelay();
				Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
				messageListView.onRefreshComplete(false);
				// Redraws the list it already has, so the previous messages stay visible after a
				// failure.
				mAdapter.notifyDataSetChanged();
				Log.i("HttpException", msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				DialogUtils.dismissProgressDialogWithDelay();
				Log.i("onSuccess", response.result);
				// A reply that is not JSON is reported as a network error and leaves the list
				// unchanged.
				if (!StringUtils.isJson(response.result)) {
					Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();
					messageListView.onRefreshComplete(false);
					return;
				}
				Gson g = new Gson();
				BaseBean bean = g.fromJson(response.result, BaseBean.class);
				// Result 1 counts as no more data: a toast is shown and page steps back when above
				// 0. Other results replace the list only while page is 0. Both end the pull-down
				// state.
				if (bean.Result == 1) {
					if(page > 0){
						page--;
					}
					Toast.makeText(context, "已无更多数据!", Toast.LENGTH_SHORT).show();
					messageListView.onRefreshComplete(false);
				} else {
					if (page == 0) {
						messageList.clear();
						messageList.addAll(bean.data);
						mAdapter.notifyDataSetChanged();
						messageListView.onRefreshComplete(false);
					} 
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
	

		super.onResume();
	}

	@Override
	protected void onPause() {
	
		super.onPause();
	}
}
