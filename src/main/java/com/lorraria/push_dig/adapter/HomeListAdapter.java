/*
 * Binds article items to the home list, the search list or the collection list. The isSearch flag
 * picks the row layout and image sizing, and isCollect makes rows disappear once they are
 * uncollected. Tapping a row passes the item's fields to InfoActivity. Tapping the like count
 * posts the flipped collect state for the current user. On success, the item's count and collect
 * flag are updated in place and the list is refreshed, with no reload from the server.
 */
package com.lorraria.push_dig.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.activity.InfoActivity;
import com.lorraria.push_dig.activity.LoginActivity;
import com.lorraria.push_dig.bean.BaseBean;
import com.lorraria.push_dig.bean.SingleBean;
import com.lorraria.push_dig.utils.DialogUtils;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lorraria.push_dig.utils.ViewSetUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 首页中间图文列表的adapter
 * 
 * @ClassName HomeListAdapter
 * @PackageName com.lorraria.push_dig.adapter
 * 
 */
public class HomeListAdapter extends BaseAdapter {
	/**
	 * Caches the row's child views on the row's tag. backView is never looked up, so it stays
	 * null.
	 */
	class HomeHolder {
		TextView like;
		ImageView photo;
		View backView;
		TextView num;
		TextView disc;
		RelativeLayout layout;

	}

	private Context context;
	private List<BaseBean.NetData> list;
	BitmapUtils bitmapUtils = null;
	/**
	 * When true, rows use item_search with the sizing from setViewWidthAndHeight, and the flag is
	 * passed to InfoActivity as "issearch".
	 */
	boolean isSearch = false;
	/**
	 * When true, an item whose collect flag becomes "0" after a successful toggle is removed from
	 * the list.
	 */
	boolean isCollect = false;
	private String pictureurl;

	public HomeListAdapter(List<BaseBean.NetData> list, Context context) {
		this.list = list;
		this.context = context;
		this.isSearch = false;
		this.isCollect = false;
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * The three constructors differ only in the flags they set; any flag left out is false.
	 */
	public HomeListAdapter(List<BaseBean.NetData> list, Context context,
			Boolean isSearch) {
		this.list = list;
		this.context = context;
		this.isSearch = isSearch;
		this.isCollect = false;
		bitmapUtils = new BitmapUtils(context);
	}

	public HomeListAdapter(List<BaseBean.NetData> list, Context context,
			Boolean isSearch, boolean isCollect) {
		this.list = list;
		this.context = context;
		this.isSearch = isSearch;
		this.isCollect = isCollect;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HomeHolder holder = null;
		// The layout is chosen only when a view is inflated. Recycled views keep the layout they
		// were inflated with.
		if (convertView == null) {
			if (isSearch) {
				convertView = View.inflate(context, R.layout.item_search, null);
			} else {
				convertView = View.inflate(context, R.layout.item_home, null);
			}
			holder = new HomeHolder();
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.home_item_layout_all);
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.num = (TextView) convertView
					.findViewById(R.id.num_content_item);
			holder.disc = (TextView) convertView
					.findViewById(R.id.tv_content_item);
			holder.like = (TextView) convertView.findViewById(R.id.tv_like);
			convertView.setTag(holder);
		} else {
			holder = (HomeHolder) convertView.getTag();
		}
		// A collect value of "0" means not collected and shows the collection drawable. Any other
		// value shows collectioned.
		if ("0".equals(list.get(position).collect)) {
			holder.like.setCompoundDrawablesWithIntrinsicBounds(context
					.getResources().getDrawable(R.drawable.collection), null,
					null, null);
		} else {
			holder.like
					.setCompoundDrawablesWithIntrinsicBounds(context
							.getResources().getDrawable(
									R.drawable.collectioned), null, null, null);
		}
		holder.disc.setText(list.get(position).title);
		holder.like.setText(list.get(position).shoucang);
		holder.num.setText("贡献值 + " + list.get(position).num);
		bitmapUtils.display(holder.photo, list.get(position).picurl);
		// The photo is resized on every bind with fixed arguments that depend on the mode, so
		// recycled rows are sized again each time.
		if (isSearch) {
			ViewSetUtils.setViewWidthAndHeight(context, holder.photo, 28, 16,
					15);
		} else {
			ViewSetUtils.setViewHeight(context, holder.photo, 600, 512);
		}

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent infoIntent = new Intent(context, InfoActivity.class);
				infoIntent.putExtra("MessageInfo",
						list.get(position).linkurl);
				infoIntent.putExtra("shoucang",
						list.get(position).shoucang);
				infoIntent.putExtra("collect",
						list.get(position).collect);
				infoIntent.putExtra("LinkInfo",
						list.get(position).url);
				infoIntent.putExtra("ShareName",
						list.get(position).title);
				infoIntent.putExtra("abstrac", list.get(position).abstrac);
				infoIntent.putExtra("pictureUrl", list.get(position).picurl);
				infoIntent.putExtra("SharePid",
						list.get(position).id);
				infoIntent.putExtra("yuan", list.get(position).yuanurl);
				infoIntent.putExtra("issearch", isSearch);
				// The cast to Activity requires the adapter's context to be an Activity. Any other
				// Context throws ClassCastException here.
				context.startActivity(infoIntent);
				((Activity) context)
						.overridePendingTransition(R.anim.my_zoomin, R.anim.a3);
			}
		});

		holder.like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCollect(position);
			}
		});

		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View findViewById(int item_like_imgview) {
		return null;
	}

	// Toggles the collect state of an item; asks for login first when no user is signed in
	private void addCollect(final int position) {
		// A UID of -1 means no user is signed in, which is the default that AccountAdapter reads
		// back from preferences. In that case the login screen opens and no request is sent.
		if (MessageConstants.UID == -1) {
			Intent loginIntent = new Intent(context, LoginActivity.class);
			context.startActivity(loginIntent);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MessageConstants.UID
					+ "");
			params.addBodyParameter("id",
					list.get(position).id);
			// The request carries the target state, the opposite of the current flag: "0" sends
			// "1" and anything else sends "0".
			params.addBodyParameter("collect",
					"0".equals(list.get(position).collect) ? "1" : "0");
			String tipString = "";
			// The action label is fixed before the request and captured as s, so the callback's
			// messages name the action that was actually sent.
			if ("0".equals(list.get(position).collect)) {
				tipString = "添加收藏";
			} else {
				tipString = "取消收藏";
			}
			String urlString = "http://api.service-host.example/app/usertuijian.php";
			Log.i("Add_Collect", urlString + "\n uid=" + MessageConstants.UID
					+ "\n id=" + list.get(position).id + "\n collect="
					+ ("0".equals(list.get(position).collect) ? "1" : "0"));
			HttpUtils httpUtils = new HttpUtils();
			DialogUtils.showProgressDialog(context);
			final String s = tipString;
			httpUtils.send(HttpRequest.HttpMethod.POST, urlString, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							DialogUtils.dismissProgressDialogWithDelay();
							Log.e("HomeBannerDataException", error.toString());
							Toast.makeText(context,
									"网络异常," + s + "失败,请检查网络后重试!",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							DialogUtils.dismissProgressDialogWithDelay();
							Log.i("Add_Collect_success", responseInfo.result);
							Gson g = new Gson();
							SingleBean bean = g.fromJson(responseInfo.result,
									SingleBean.class);
							// Result 1 counts as failure. Any other value is treated as success.
							if (bean.Result == 1) {
								Toast.makeText(context,
										(s + "失败!" + "去请稍候重试!"), Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(context, (s + "成功!"),
										Toast.LENGTH_SHORT).show();
								// The count and flag are flipped together. For example, collect
								// "0" with shoucang "12" becomes collect "1" with "13", and
								// collect "1" with "13" becomes "0" with "12". A non-numeric
								// shoucang makes parseInt throw.
								int countDelta = "0".equals(list.get(position).collect) ? 1
										: -1;
								list.get(position).shoucang =
										(Integer.parseInt(list.get(position).shoucang) + countDelta)
												+ "";
								list.get(position).collect =
										"0".equals(list.get(position).collect) ? "1" : "0";
								// This runs after the flip, so it tests the new state. In
								// collection mode, an item that has just been uncollected is
								// removed before the refresh.
								if (isCollect
										&& "0".equals(list.get(position).collect)) {
									list.remove(position);
								}
								notifyDataSetChanged();
							}
						}
					});
		}
	}

}
