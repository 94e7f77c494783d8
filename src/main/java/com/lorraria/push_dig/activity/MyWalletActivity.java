/*
 * Wallet screen that shows the balance and a rotating image pager, and links to the exchange
 * record and withdraw screens. getInfo posts the uid saved under "id" to wallet.php and displays
 * the returned amount. getDataFromUrl passes the goodlists.php reply to initData, which appends
 * the items to list and sends message 1 so mHandler installs the adapter. While the activity is
 * resumed, a Timer sends message 0 carrying mCurrentItem every 2000 ms. The handler moves the
 * pager to that page, and onPageSelected moves mCurrentItem on to the following page.
 */
package com.lorraria.push_dig.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.lorraria.push_dig.R;
import com.lorraria.push_dig.adapter.MyWebAdapter;
import com.lorraria.push_dig.bean.BaseBean1;
import com.lorraria.push_dig.utils.SharepreUtil;
import com.lorraria.push_dig.utils.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWalletActivity extends Activity implements View.OnClickListener {
    private ImageView back;
    private ViewPager viewPager;
    private Button jl, tx;
    private TextView sumView;
    private Context context;
    /**
     * The uid saved under "id", or -1 when none is saved; it is sent to the server as text.
     */
    private int id;
    /**
     * Holds the balance string from the last successful wallet reply.
     */
    private String money;
    Timer timer;
    TimerTask task;
    /**
     * Used as both the first delay and the period of the timer, in milliseconds.
     */
    private static long changeTime = 2000;
    /**
     * Only ever appended to, so each successful goodlists reply adds more pages.
     */
    private List<ImageInfo> list = new ArrayList<ImageInfo>();
    private MyWebAdapter mWebAdapter;
    /**
     * Built on the main thread, so both cases change the pager there. What 0 jumps to page arg1.
     * What 1 installs an adapter over list, which shows page 0, so the next page to send is 1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // ViewPager ignores this call while it has no adapter and clamps indexes past
                    // the end. With 5 pages, arg1 5 stays on page 4, no new selection fires, and
                    // mCurrentItem stays at 5, so the pager stops on the last page.
                    viewPager.setCurrentItem(msg.arg1);
                    break;
                case 1:
                    mWebAdapter = new MyWebAdapter(MyWalletActivity.this, list);
                    mCurrentItem = 1;
                    viewPager.setAdapter(mWebAdapter);
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Written only on the main thread, by onPageSelected and message 1, and read by the timer
     * thread. It holds the next page index to send.
     */
    private volatile int mCurrentItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mywallet);
        context = this;
        // -1 is used when no id has been saved.
        id = SharepreUtil.getInstant(this).getInt("id", -1);
        jl = (Button) findViewById(R.id.bt_jl);
        jl.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back_mywallet);
        back.setOnClickListener(this);
        sumView = (TextView) findViewById(R.id.tv_sum_wallet);
        tx = (Button) findViewById(R.id.bt_tx);
        tx.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        getDataFromUrl();
        // Swipes set the counter to the page after the shown one. After a swipe to page 3, the next
        // tick sends 4.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentItem = position + 1;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps up to 5 pages on each side of the current one alive, so they are not rebuilt while
        // rotating.
        viewPager.setOffscreenPageLimit(5);
        // The balance is fetched only in onCreate, not again on resume.
        getInfo();
    }

    /**
     * Starts a background thread that loops forever, sending the same page message as the timer
     * every 2000 ms. An interruption is printed and the loop continues.
     */
    private void SleepPlay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Message message = Message.obtain();
                    message.what = 0;
                    message.arg1 = mCurrentItem;
                    mHandler.sendMessage(message);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {

        super.onResume();
        startTask();
    }

    @Override
    protected void onPause() {

        super.onPause();
        stopTask();
    }

    private void startTask() {
        // A new Timer is built on every resume because a cancelled Timer cannot be reused.
        timer = new Timer();

        task = new TimerTask() {

            // Sends the current index; the page it selects moves the index on, so the ticks send
            // 1, 2, 3, … with the first after 2000 ms.
            public void run() {
                // 要做的事情
                Message message = Message.obtain();
                message.what = 0;
                message.arg1 = mCurrentItem;
                mHandler.sendMessage(message);
            }
        };
        timer.schedule(task, changeTime, changeTime); // 设置自动轮播的时间
    }

    private void stopTask() {
        timer.cancel();

    }

    /**
     * Calendar numbers Sunday as 1, so after the subtraction Tuesday is 2. By the device clock,
     * the withdraw button is enabled only on Tuesdays and shows the Tuesday-only text on other
     * days.
     */
    private void setButton() {
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;// 0是周日，1是周一.
        if (dayOfWeek == 2) {
            tx.setEnabled(true);
            tx.setText(getResources().getText(R.string.tixian));
            tx.setBackgroundResource(R.drawable.btn_sure_select);
        } else {
            tx.setEnabled(false);
            tx.setText("每周二可以提现");
            tx.setBackgroundResource(R.drawable.message_item_background);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
            case R.id.back_mywallet:
                finish();
                break;
            case R.id.bt_jl:
                mIntent = new Intent();
                mIntent.setClass(this, ExchangeRecordActivity.class);
                startActivity(mIntent);
                break;
            case R.id.bt_tx:
                startActivity(new Intent(this, WithdrawActivity.class));
                break;
            default:
                break;
        }

    }

    public void getInfo() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The uid goes in the POST body as text, for example "-1" when no id was saved.
        params.addBodyParameter("uid", id + "");
        httpUtils.configDefaultHttpCacheExpiry(100L);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://api.service.example/app/wallet.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        Toast.makeText(MyWalletActivity.this, "网络异常", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.i("钱包信息", response.result);
                        if (!StringUtils.isJson(response.result)) {
                            Toast.makeText(MyWalletActivity.this, "网络异常", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        Gson gson = new Gson();
                        BaseBean1 bean = gson.fromJson(response.result,
                                BaseBean1.class);
                        // Result 0 means success and the balance string is shown as received. Any
                        // other result shows the server's Message.
                        if (bean.Result == 0) {
                            money = bean.data.jine;
                            sumView.setText(bean.data.jine);
                        } else {
                            Toast.makeText(MyWalletActivity.this, bean.Message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                });
    }

    private void getDataFromUrl() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "http://api.service.example/app/goodlists.php",
                new RequestCallBack<Object>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        Toast.makeText(MyWalletActivity.this, "失败", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> response) {
                        // The raw reply is turned into text and all parsing is left to initData.
                        initData(response.result.toString());
                    }
                });
    }

    /**
     * Any exception while parsing is silently dropped and the pager stays empty. A non-zero Result
     * shows the server's Message. An empty data array sends no message, so no adapter is set and
     * the timer's page messages have no effect.
     */
    protected void initData(String string) {
        try {
            JSONObject jsobReturn = new JSONObject(string);
            if (jsobReturn.getInt("Result") != 0) {
                Toast.makeText(this, jsobReturn.getString("Message"),
                        Toast.LENGTH_SHORT).show();
            } else {
                JSONArray jsar = jsobReturn.getJSONArray("data");
                List<ImageInfo> mImageInfos = JSON.parseArray(jsar.toString(),
                        ImageInfo.class);
                if (mImageInfos != null && mImageInfos.size() > 0) {
                    list.addAll(mImageInfos);
                    // Installing the adapter goes through mHandler, so the pager is changed in
                    // handleMessage and the first page to send becomes 1.
                    mHandler.sendEmptyMessage(1);
                }
            }
        } catch (Exception e) {
        }
    }
}
