/*
 * Shows the user's collected items in a pull-to-refresh list that is fetched page by page from a
 * server endpoint. The page field is shared state. A refresh sets it to 0 and a load-more
 * increments it before the fetch, while a network failure or a "no data" reply undoes the
 * increment. Page 0 replaces the list contents and later pages append to it. The adapter was given
 * the same dataList instance, so notifyDataSetChanged is enough to show the changes.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import java.util.List;

public class CollectActivity extends Activity implements View.OnClickListener {
    private ArrayAdapter<String> arr_adapter;
    private ImageView back;
    private Context context;
    private RefreshListView listView;
    private HomeListAdapter myListAdapter;
    private String urlString = "";
    /**
     * The adapter is built over this instance, and the list is only changed in place
     * (clear/addAll), never reassigned, so the adapter keeps seeing it.
     */
    private List<BaseBean.NetData> dataList = new ArrayList<>();
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        this.context = this;
        this.back = (ImageView) findViewById(R.id.back_collect);
        this.listView = (RefreshListView) findViewById(R.id.collect_listview);
        // The two boolean flags are passed straight to HomeListAdapter. Their meaning lies in that
        // class.
        this.myListAdapter = new HomeListAdapter(this.dataList, this.context, false, true);
        this.listView.setAdapter(this.myListAdapter);
        this.back.setOnClickListener(this);
        // The first load asks for page 0, because page starts at 0.
        getNetData();
        this.listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CollectActivity.this.page = 0;
                CollectActivity.this.getNetData();
            }

            @Override
            public void onLoadMore() {
                // The page is incremented before the request. For example, page 2 becomes 3; if
                // that request fails or returns Result 1, it drops back to 2, so the next
                // load-more asks for page 3 again.
                CollectActivity.this.page++;
                CollectActivity.this.getNetData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_collect :
                finish();
                return;
            default:
                return;
        }
    }

    private void getNetData() {
        DialogUtils.showProgressDialog(this.context);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", String.valueOf(MessageConstants.UID));
        params.addBodyParameter("page", String.valueOf(this.page));
        this.urlString = "http://api.sample-host.example/svc/shoucang.php";
        Log.i("MY_COLLECT", this.urlString + "\n uid=" + MessageConstants.UID + "\n page=" + this.page);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, this.urlString, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                DialogUtils.dismissProgressDialogWithDelay();
                Log.e("CollectDataException", error.toString());
                Toast.makeText(CollectActivity.this.context, "网络异常", Toast.LENGTH_SHORT).show();
                // onRefreshComplete is called on every outcome, including failure, so the list is
                // never left waiting.
                CollectActivity.this.listView.onRefreshComplete(true);
                // The guard keeps page from going below 0 when a refresh of page 0 fails.
                if (CollectActivity.this.page > 0) {
                    CollectActivity.this.page--;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DialogUtils.dismissProgressDialogWithDelay();
                Log.i("collect_data_success", responseInfo.result);
                CollectActivity.this.listView.onRefreshComplete(true);
                if (!StringUtils.isJson(responseInfo.result)) {
                    Toast.makeText(CollectActivity.this.context, "网络异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson g = new Gson();
                BaseBean bean = g.fromJson(responseInfo.result, BaseBean.class);
                // Result 1 is treated as "no data": the existing rows stay as they are and only
                // the page increment is undone.
                if (bean.Result == 1) {
                    Toast.makeText(CollectActivity.this.context, "没有数据", Toast.LENGTH_SHORT).show();
                    CollectActivity.this.listView.onRefreshComplete(true);
                    if (CollectActivity.this.page > 0) {
                        CollectActivity.this.page--;
                        return;
                    }
                    return;
                }
                // On page 0 the old rows are cleared so a refresh replaces the list. For example,
                // a refresh that returns 10 items leaves exactly 10, while page 1 adds its items
                // after those.
                if (CollectActivity.this.page == 0) {
                    CollectActivity.this.dataList.clear();
                }
                CollectActivity.this.dataList.addAll(bean.data);
                CollectActivity.this.myListAdapter.notifyDataSetChanged();
            }
        });
    }
}
