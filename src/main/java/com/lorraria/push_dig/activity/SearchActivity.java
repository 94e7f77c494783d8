/*
 * Lets the user search listings and keeps a search history. Touching the input reloads up to five
 * past terms from the search_history preferences into HistoryAdapter, and tapping one copies it
 * into the input. The search button saves the term, empties the results, builds a GET URL from
 * MessageConstants.UID and the encoded term and calls getNetData, which appends the returned items
 * to dataList, the list handed to HomeListAdapter. History is one comma-joined string under the
 * key history, newest first.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private TextView clearTextView;

	private LinearLayout historyLayout;
	private ListView historyListView;
	private RefreshListView searchListView;
	private ImageView searchImgBtn;
	private EditText searchTextView;
	private Context context;
	HistoryAdapter historyAdapter;
	private ArrayAdapter<String> arr_adapter;
	/**
	 * Assigned by the search click and read by getNetData, so it must be set before that call.
	 */
	private String urlString = "";
	private HomeListAdapter myListAdapter;
	/**
	 * Passed to HomeListAdapter at creation; the code adds and clears items here and calls
	 * notifyDataSetChanged rather than giving the adapter a new list.
	 */
	private List<BaseBean.NetData> dataList = new ArrayList<BaseBean.NetData>();

	/**
	 * Reassigned by initSearch; HistoryAdapter reads this field on every call, so a notify after
	 * reassignment shows the new entries.
	 */
	private List<String> historyList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		context = this;
		back = (ImageView) findViewById(R.id.back_search);
		searchImgBtn = (ImageView) findViewById(R.id.search_imgbtn);
		searchTextView = (EditText) findViewById(R.id.search_auto_textview);
		historyLayout = (LinearLayout) findViewById(R.id.search_history_layout);
		clearTextView = (TextView) findViewById(R.id.search_history_clear);
		historyListView = (ListView) findViewById(R.id.search_history_list);
		historyAdapter = new HistoryAdapter();
		historyListView.setAdapter(historyAdapter);
		searchListView = (RefreshListView) findViewById(R.id.search_listview);
		myListAdapter = new HomeListAdapter(dataList, context, true);
		searchListView.setAdapter(myListAdapter);
		back.setOnClickListener(this);
		searchImgBtn.setOnClickListener(this);
		clearTextView.setOnClickListener(this);
		searchTextView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				initSearch();
				historyLayout.setVisibility(View.VISIBLE);
				// Returning false lets the EditText still handle the touch for focus and the
				// keyboard; the history reload runs on every touch event, not only the first.
				return false;
			}
		});

		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				searchTextView.setText(historyList.get(position));
				searchTextView.setSelection(searchTextView.getText().length());
			}
		});

		searchListView
				.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Both callbacks end the refresh at once without loading anything, so
						// pull-to-refresh and load-more fetch no further pages.
						searchListView.onRefreshComplete(true);
					}

					@Override
					public void onLoadMore() {
						searchListView.onRefreshComplete(true);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_search:
			finish();
			break;
		case R.id.search_imgbtn:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			save();
			// Old results are cleared before the request so a new search does not mix with the
			// previous one.
			dataList.clear();
			myListAdapter.notifyDataSetChanged();
			historyLayout.setVisibility(View.GONE);
			urlString = "http://api.app.example/api/sousuo.php?" + "uid="
					+ MessageConstants.UID + "&search="+Uri.encode(searchTextView.getText().toString());
			getNetData();
			break;

		case R.id.search_history_clear:
			cleanHistory();
			break;

		default:
			break;
		}
	}

	private void initSearch() {
		SharedPreferences sp = getSharedPreferences("search_history",
				Context.MODE_PRIVATE);
		// With no saved history the placeholder text becomes the single list entry.
		String text = sp.getString("history", "暂时没有搜索记录");
		String[] history_arr = text.split(",");

		// split drops trailing empty strings, so a value made only of commas, such as "," left by
		// saving an empty term, gives length 0 and hides the panel, while the usual trailing comma
		// adds no empty entry.
		if (history_arr.length == 0) {
			historyLayout.setVisibility(View.GONE);
		} else {
			// 最多显示5条历史记录
			if (history_arr.length > 5) {
				// Entries are newest first, so keeping the first five keeps the latest; with seven
				// stored terms, terms 1 to 5 are shown.
				String[] newArrays = new String[5];
				System.arraycopy(history_arr, 0, newArrays, 0, 5);
				historyList = Arrays.asList(newArrays);
			} else {
				historyList = Arrays.asList(history_arr);
			}

			historyAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 保存搜索历史数据
	 */
	public void save() {
		String text = searchTextView.getText().toString();
		
		SharedPreferences mysp = getSharedPreferences("search_history",
				MODE_PRIVATE);
		String old_text = mysp.getString("history", "");
		// The new term is prepended with its comma, e.g. old "ab,c," and text "b" give "b,ab,c,".
		StringBuilder builder = new StringBuilder(text + ",");

		builder.append(old_text);

		// A leading comma on old_text makes the check match whole entries only: ",ab,c," does not
		// contain ",b," so b is saved, but it does contain ",c," so c is skipped and keeps its old
		// position.
		if (!("," + old_text).contains("," + text + ",")) {
			SharedPreferences.Editor myeditor = mysp.edit();
			myeditor.putString("history", builder.toString());
			myeditor.commit();
		}
	}

	/**
	 * 清除搜索记录
	 */
	public void cleanHistory() {
		SharedPreferences sp = getSharedPreferences("search_history",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// clear removes every key in this preferences file; initSearch then reloads and shows the
		// placeholder entry.
		editor.clear();
		editor.commit();
		Toast.makeText(this, "清除成功", Toast.LENGTH_SHORT).show();
		initSearch();
	}

	public class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return historyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Holder holder;
			// Rows are inflated once and reused through the Holder tag, so only the text is reset
			// for each position.
			if (v == null) {
				holder = new Holder();
				v = View.inflate(context, R.layout.history_item, null);
				holder.historyTextView = (TextView) v
						.findViewById(R.id.search_history_item);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}
			holder.historyTextView.setText(historyList.get(position));
			return v;
		}

		class Holder {
			public TextView historyTextView;
		}

	}

	private void getNetData() {
		DialogUtils.showProgressDialog(context);
		HttpUtils httpUtils = new HttpUtils();
		Log.i("Search_URL", urlString);
		RequestParams params = new RequestParams();
		httpUtils.send(HttpRequest.HttpMethod.GET, urlString,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						DialogUtils.dismissProgressDialogWithDelay();
						Log.e("HomeBannerDataException", error.toString());
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						DialogUtils.dismissProgressDialogWithDelay();
						Log.i("home_data_success", response.result);
						if (!StringUtils.isJson(response.result)) {
							Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
							return;
						}
						Gson g = new Gson();
						BaseBean bean = g.fromJson(response.result,
								BaseBean.class);
						// Result 1 means no matches; any other value is treated as success and
						// bean.data is appended to the list that the search click emptied.
						if (bean.Result == 1) {
							Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
							searchListView.onRefreshComplete(true);
							myListAdapter.notifyDataSetChanged(); 
						} else {
							dataList.addAll(bean.data);
							myListAdapter.notifyDataSetChanged(); 
						}

					}
				});

	}
}
