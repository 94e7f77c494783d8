/*
 * Shows the signed-in user's income records in a list, with day, week and month tabs. Each tab
 * click turns the chosen label blue and the other two black, then fetches records for the stored
 * user id from the same endpoint. The three fetches differ only in which field of the parsed
 * BaseBean they take: data, data1 or data2. The fetched list replaces the activity's ls field,
 * which Myadapter reads on every call, so notifyDataSetChanged redraws the new records. The day
 * tab is selected and loaded when the screen opens.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.bean.BaseBean;
import com.lorraria.push_dig.utils.DialogUtils;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.utils.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class IncomeActivity extends Activity implements View.OnClickListener {

	private ListView lv;
	private ImageView back;
	private TextView dayTextView, weekTextView, monthTextView;
	private Context context;
	/**
	 * Backing list for Myadapter; each successful fetch replaces it rather than copying into it,
	 * and it is cleared when the chosen period has no data.
	 */
	private List<BaseBean.NetData> ls;
	private Myadapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		context = this;
		dayTextView = (TextView) findViewById(R.id.income_day);
		weekTextView = (TextView) findViewById(R.id.income_week);
		monthTextView = (TextView) findViewById(R.id.income_month);
		dayTextView.setOnClickListener(this);
		weekTextView.setOnClickListener(this);
		monthTextView.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv_income);
		// Matches the day fetch below so the highlighted tab agrees with the first list shown.
		dayTextView.setTextColor(Color.BLUE);
		ls = new ArrayList<BaseBean.NetData>();
		adapter = new Myadapter();
		lv.setAdapter(adapter);
		getDayInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.income_day:
			dayTextView.setTextColor(Color.BLUE);
			weekTextView.setTextColor(Color.BLACK);
			monthTextView.setTextColor(Color.BLACK);
			getDayInfo();
			break;
		case R.id.income_week:
			weekTextView.setTextColor(Color.BLUE);
			dayTextView.setTextColor(Color.BLACK);
			monthTextView.setTextColor(Color.BLACK);
			getWeekInfo();
			break;
		case R.id.income_month:
			monthTextView.setTextColor(Color.BLUE);
			dayTextView.setTextColor(Color.BLACK);
			weekTextView.setTextColor(Color.BLACK);
			getMonthInfo();
			break;
		default:
			break;
		}
	}

	public void getDayInfo() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		// The user id comes from shared preferences; when none is stored, -1 is sent as the string
		// "-1".
		params.addBodyParameter("uid",
				SharepreUtil.getInstant(IncomeActivity.this).getInt("id", -1)
						+ "");
		util.send(HttpRequest.HttpMethod.POST,
				"http://api.app-server.example/api/srmx_t.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(IncomeActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("明细内容", arg0.result);
						// Checked before Gson, so a non-JSON body shows the network error instead
						// of reaching fromJson.
						if (!StringUtils.isJson(arg0.result)) {
							Toast.makeText(IncomeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
							return;
						}
						Gson g = new Gson();
						BaseBean bean = g.fromJson(arg0.result, BaseBean.class);
						// Result 0 is success. A missing data field empties the list and reports
						// there is no data. Any other result shows the server's Message and leaves
						// the list as it was.
						if (bean.Result == 0) {
							if (bean.data==null) {
								ls.clear();
								adapter.notifyDataSetChanged();
								Toast.makeText(IncomeActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
							}else{
								// Assigning the field is enough because Myadapter reads ls afresh
								// in every method rather than holding its own reference.
								ls = bean.data;
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(IncomeActivity.this, bean.Message,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Takes a View so it can serve as a layout onClick handler; it only closes the screen.
	 */
	public void back(View v) {
		this.finish();
	}

	/**
	 * Same request as getDayInfo; only the response field read differs.
	 */
	public void getWeekInfo() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",
				SharepreUtil.getInstant(IncomeActivity.this).getInt("id", -1)
						+ "");
		util.send(HttpRequest.HttpMethod.POST,
				"http://api.app-server.example/api/srmx_t.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(IncomeActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("明细内容", arg0.result);
						if (!StringUtils.isJson(arg0.result)) {
							Toast.makeText(IncomeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
							return;
						}
						Gson g = new Gson();
						BaseBean bean = g.fromJson(arg0.result, BaseBean.class);
						if (bean.Result == 0) {
							// Week records are read from data1 instead of data.
							if (bean.data1==null) {
								ls.clear();
								adapter.notifyDataSetChanged();
								Toast.makeText(IncomeActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
							}else{
								ls = bean.data1;
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(IncomeActivity.this, bean.Message,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Same request again, reading data2 for the month period.
	 */
	public void getMonthInfo() {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",
				SharepreUtil.getInstant(IncomeActivity.this).getInt("id", -1)
						+ "");
		util.send(HttpRequest.HttpMethod.POST,
				"http://api.app-server.example/api/srmx_t.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The failure path also calls the dialog helper, although this method
						// shows no dialog itself.
						DialogUtils.dismissProgressDialogWithDelay();
						Toast.makeText(IncomeActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("明细内容", arg0.result);
						if (!StringUtils.isJson(arg0.result)) {
							Toast.makeText(IncomeActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
							return;
						}
						Gson g = new Gson();
						BaseBean bean = g.fromJson(arg0.result, BaseBean.class);
						if (bean.Result == 0) {
							if (bean.data2==null) {
								ls.clear();
								adapter.notifyDataSetChanged();
								Toast.makeText(IncomeActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
							}else{
								ls = bean.data2;
								adapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(IncomeActivity.this, bean.Message,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Binds ls entries to item rows; positions are plain indexes into ls, so getItemId returns the
	 * position itself.
	 */
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ls.size();
		}

		@Override
		public Object getItem(int position) {
			return ls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Myholder holder;
			// A row's views are inflated and looked up only when no recycled view is passed in; a
			// recycled row reuses the Myholder stored in its tag.
			if (convertView == null) {
				view = View.inflate(IncomeActivity.this, R.layout.item_income,
						null);
				holder = new Myholder();
				holder.title = (TextView) view.findViewById(R.id.sype_income);
				holder.time = (TextView) view.findViewById(R.id.time_income);
				holder.content = (TextView) view
						.findViewById(R.id.conten_income);
				holder.price = (TextView) view.findViewById(R.id.money_income);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Myholder) view.getTag();
			}
			// Every row gets the same fixed title; the time is formatted by StringUtils.strToDate,
			// and the amount gets a plus sign, so a jine of "12.5" shows "+12.5".
			holder.title.setText("贡献值成长");
			holder.time.setText(StringUtils.strToDate(ls.get(position).time));
			holder.content.setText(ls.get(position).content);
			holder.price.setText("+" + ls.get(position).jine);
			return view;
		}
	}

	/**
	 * Holds a row's looked-up TextViews so recycled rows skip findViewById.
	 */
	static class Myholder {
		TextView title, time, content, price, message;
	}

}
