/*
 * Lists the user's exchange records. onCreate wires the back button, sets up an empty list with
 * the inner MAdpter adapter, and calls getInfo. getInfo POSTs the user id to the record endpoint.
 * On Result 0 it replaces ls with the server list and calls notifyDataSetChanged; any other result
 * toasts the server's Message. MAdpter reads the outer ls field on every call instead of keeping
 * its own copy, which is why swapping the field reference is enough to show new rows.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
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
import com.lorraria.push_dig.bean.BaseBean2;
import com.lorraria.push_dig.utils.MessageConstants;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class ExchangeRecordActivity extends Activity implements View.OnClickListener {
    private MAdpter adapter;
    private ImageView back;
    private Context context;
    private TextView exvalue;
    /**
     * Starts as an empty list so the adapter reports 0 rows before the reply arrives; on success
     * the whole reference is replaced.
     */
    private List<BaseBean2.NetDatas> ls;
    private ListView lv;
    private TextView name;
    private TextView time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        this.context = this;
        this.time = (TextView) findViewById(R.id.exchange_record_time);
        this.name = (TextView) findViewById(R.id.exchange_record_name);
        this.exvalue = (TextView) findViewById(R.id.exchange_record_exvalue);
        this.back = (ImageView) findViewById(R.id.back_record);
        this.back.setOnClickListener(this);
        this.lv = (ListView) findViewById(R.id.lv_income);
        this.ls = new ArrayList<>();
        this.adapter = new MAdpter();
        this.lv.setAdapter(this.adapter);
        getInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_record :
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * Runs once from onCreate and shows no progress dialog. A failure only shows a toast and
     * leaves the list empty.
     */
    public void getInfo() {
        HttpUtils util = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", String.valueOf(MessageConstants.UID));
        util.send(HttpRequest.HttpMethod.POST, "http://api.sample-host.example/svc/ex_record.php", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(ExchangeRecordActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.i("明细内容", arg0.result);
                Gson g = new Gson();
                BaseBean2 bean = g.fromJson(arg0.result, BaseBean2.class);
                if (bean.Result == 0) {
                    // This assigns the server list itself; the adapter picks it up because it
                    // reads ls through the outer instance.
                    ExchangeRecordActivity.this.ls = bean.data;
                    ExchangeRecordActivity.this.adapter.notifyDataSetChanged();
                    return;
                }
                Toast.makeText(ExchangeRecordActivity.this, bean.Message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void back(View v) {
        finish();
    }

    /**
     * Adapter over the outer ls list. Count, item and row contents are read from that field at
     * call time.
     */
    class MAdpter extends BaseAdapter {
        MAdpter() {
        }

        @Override
        public int getCount() {
            return ExchangeRecordActivity.this.ls.size();
        }

        @Override
        public Object getItem(int position) {
            return ExchangeRecordActivity.this.ls.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since the records carry no id used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            Myholder holder;
            // A row is inflated only when none is recycled. Its three TextViews are cached in a
            // Myholder stored as the view's tag, and recycled rows reuse that holder instead of
            // searching for the views again.
            if (convertView == null) {
                view = View.inflate(ExchangeRecordActivity.this, R.layout.item_record, null);
                holder = new Myholder();
                holder.name = (TextView) view.findViewById(R.id.exchange_record_name);
                holder.time = (TextView) view.findViewById(R.id.exchange_record_time);
                holder.exvalue = (TextView) view.findViewById(R.id.exchange_record_exvalue);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Myholder) view.getTag();
            }
            holder.time.setText(ExchangeRecordActivity.this.ls.get(position).ordertime);
            holder.name.setText(ExchangeRecordActivity.this.ls.get(position).goodsname);
            // The exchange value is shown with a fixed unit label appended.
            holder.exvalue.setText(ExchangeRecordActivity.this.ls.get(position).exvalue + "贡献值");
            return view;
        }
    }

    /**
     * Cache of a row's views for MAdpter. getView fills only name, time and exvalue.
     */
    static class Myholder {
        TextView Message;
        TextView exvalue;
        TextView name;
        TextView time;
        TextView title;

        Myholder() {
        }
    }
}
