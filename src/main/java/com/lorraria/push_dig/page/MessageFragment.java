/*
 * Shows the message page: four rows that each open MessageListActivity after storing the chosen
 * list type in the static MessageConstants.MESSAGE_TYPE, plus a red dot tied to
 * MyApplication.hasNewMessage. The dot is updated on onStart and on each
 * MyApplication.COSTRECEIVER_ACTION broadcast. The receiver is registered with the hosting
 * activity in onActivityCreated and unregistered in onDestroy. Opening the system-message row
 * clears the flag, so this dot and ContentFragment's tab dot hide at their next update.
 */
package com.lorraria.push_dig.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorraria.push_dig.R;
import com.lorraria.push_dig.activity.MessageListActivity;
import com.lorraria.push_dig.application.MyApplication;
import com.lorraria.push_dig.utils.MessageConstants;

public class MessageFragment extends Fragment implements View.OnClickListener {
	
	private LinearLayout sysMsgLayout;
	private LinearLayout actionLayout;
	private LinearLayout ruleLayout;
	private LinearLayout stillLayout;
	
	private TextView sysMsgTextView;
	private TextView actionTextView;
	private TextView ruleTextView;
	private TextView stillTextView;
	
	/**
	 * Red dot for the system-message row, visible while hasNewMessage is true.
	 */
	private ImageView messageTipImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.message_fragment, null);

		sysMsgLayout = (LinearLayout) view
				.findViewById(R.id.message_layout_sys_msg);
		actionLayout = (LinearLayout) view
				.findViewById(R.id.message_layout_action);
		ruleLayout = (LinearLayout) view.findViewById(R.id.message_layout_rule);
		stillLayout = (LinearLayout) view
				.findViewById(R.id.message_layout_still);
		
		sysMsgTextView = (TextView) view.findViewById(R.id.message_textview_sys_msg);
		messageTipImageView = (ImageView) view.findViewById(R.id.message_imageview_hongdian);
		actionTextView = (TextView) view
				.findViewById(R.id.message_textview_action);
		ruleTextView = (TextView) view
				.findViewById(R.id.message_textview_rule);
		stillTextView = (TextView) view
				.findViewById(R.id.message_textview_still);

		addListener();

		return view;
	}

	private void addListener() {
		sysMsgLayout.setOnClickListener(this);
		actionLayout.setOnClickListener(this);
		ruleLayout.setOnClickListener(this);
		stillLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The list type reaches MessageListActivity through the static field rather than the
		// Intent, so it must be set before startActivity. Every branch sets it, and the default
		// falls back to system messages.
		Intent messageIntent = new Intent(getActivity(), MessageListActivity.class);
		switch (v.getId()) {
		case R.id.message_layout_sys_msg://系统消息
			// Only this row clears the new-message flag; the dot itself changes at the next
			// onStart or broadcast.
			MyApplication.hasNewMessage = false;
			MessageConstants.MESSAGE_TYPE = MessageConstants.MESSAGE_TYPE_SYS_MSG;
			break;
			
		case R.id.message_layout_action://活动公告
			MessageConstants.MESSAGE_TYPE = MessageConstants.MESSAGE_TYPE_ACTION;
			
			break;
			
		case R.id.message_layout_rule://挖矿规则
			MessageConstants.MESSAGE_TYPE = MessageConstants.MESSAGE_TYPE_RULE;
			
			break;
			
		case R.id.message_layout_still://静态奖励
			
			MessageConstants.MESSAGE_TYPE = MessageConstants.MESSAGE_TYPE_STILL;
			
			break;

		default:
			MessageConstants.MESSAGE_TYPE = MessageConstants.MESSAGE_TYPE_SYS_MSG;
			break;
		}
		startActivity(messageIntent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on each start, so coming back from the list activity after opening system messages
		// hides the dot.
		if (MyApplication.hasNewMessage) {
			messageTipImageView.setVisibility(View.VISIBLE);
		}else {
			messageTipImageView.setVisibility(View.INVISIBLE);
		}
	}
	

	ContentReceiver receiver;
    /**
     * Registered with the activity rather than the fragment, so onDestroy unregisters it through
     * getActivity(), and only when it was created.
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
     * The intent's contents are not read; the dot only follows the shared flag, in the same way as
     * ContentFragment's receiver.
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
