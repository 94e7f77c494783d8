/*
 * Shows articles as rows with a title, a formatted post time, an introduction text and an optional
 * picture. Tapping a row opens MessageDetailActivity with the item's linkurl. The isShowImage flag
 * is set once per adapter and decides whether pictures are loaded or the image view is hidden.
 */
package com.lorraria.push_dig.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorraria.push_dig.R;
import com.lorraria.push_dig.activity.MessageDetailActivity;
import com.lorraria.push_dig.bean.BaseBean;
import com.lorraria.push_dig.utils.StringUtils;
import com.lorraria.push_dig.utils.ViewSetUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 文章列表的adapter
 * 
 * @ClassName MessageListAdapter
 * @PackageName com.lorraria.push_dig.adapter
 * 
 */
public class MessageListAdapter extends BaseAdapter {
	private Context context;
	private List<BaseBean.NetData> list;

	BitmapUtils bitmapUtils = null;
	private boolean isShowImage = true;

	/**
	 * The two-argument constructor delegates with true, so pictures are shown by default.
	 */
	public MessageListAdapter(List<BaseBean.NetData> list, Context context) {
		this(list, context, true);
	}

	public MessageListAdapter(List<BaseBean.NetData> list, Context context,
			boolean isShow) {
		this.list = list;
		this.context = context;
		this.isShowImage = isShow;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.message_list_item,
					null);
			holder = new ViewHolder();
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.message_item_textview_message_title);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.message_item_textview_message_time);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.message_item_textview_message_context);
			holder.imgView = (ImageView) convertView
					.findViewById(R.id.message_item_imgview_photo);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.message_item_layout_message_all);
			// The image height is set only when a view is inflated, because a recycled view keeps
			// the size it was given.
			ViewSetUtils.setViewHeight(context, holder.imgView, 600, 256);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// posttime goes through StringUtils.strToDate before display. The raw value is never
		// shown.
		String date = StringUtils.strToDate(list.get(position).posttime);
		holder.titleTextView.setText(list.get(position).title);
		holder.timeTextView.setText(date);
		holder.contentTextView.setText(list.get(position).zqjieshao);
		// isShowImage is only assigned in the constructor, so every row from one adapter takes the
		// same branch and a hidden image never needs to be made visible again on recycle.
		if (isShowImage) {
			bitmapUtils.display(holder.imgView, list.get(position).picurl);
		}else{
			holder.imgView.setVisibility(View.GONE);
		}

		// The listener is set on every bind so that a recycled row opens the link for its current
		// position.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detailIntent = new Intent(context,
						MessageDetailActivity.class);
				detailIntent.putExtra("MessageInfo",
						list.get(position).linkurl);
				context.startActivity(detailIntent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		public ImageView imgView;
		public TextView titleTextView;
		public TextView timeTextView;
		public TextView contentTextView;
		public LinearLayout itemLayout;
	}
}
