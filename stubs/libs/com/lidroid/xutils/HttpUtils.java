// Stand-in for xUtils' HttpUtils in this build: runs each request with Apache httpclient on a
// background thread and answers on the main thread.
package com.lidroid.xutils;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	private final DefaultHttpClient httpClient;

	// a DefaultHttpClient that honours the JVM's http.proxyHost / http.proxyPort
	public HttpUtils() {
		httpClient = new SystemDefaultHttpClient();
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void configCookieStore(CookieStore cookieStore) {
		if (cookieStore != null) {
			httpClient.setCookieStore(cookieStore);
		}
	}

	/**
	 * Ignored here; xUtils keeps GET replies in a cache for this long.
	 */
	public void configDefaultHttpCacheExpiry(long expiry) {
	}

	public <T> void send(HttpRequest.HttpMethod method, String url,
			RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		// One new thread per request, where xUtils runs requests on its thread pool.
		new Thread() {
			@Override
			public void run() {
				try {
					// spaces and non-ASCII text in the url are percent-encoded; escapes already there stay
					StringBuilder ascii = new StringBuilder();
					for (byte b : url.getBytes("UTF-8")) {
						ascii.append(b > ' ' && b < 127 && "\"<>\\^`{|}".indexOf(b) < 0 ? String.valueOf((char) b)
								: String.format("%%%02X", b & 0xff));
					}
					URI uri = URI.create(ascii.toString());
					HttpRequestBase request;
					if (method == HttpRequest.HttpMethod.POST) {
						HttpPost post = new HttpPost(uri);
						if (params != null) {
							post.setEntity(params.getEntity());
						}
						request = post;
					} else {
						request = new HttpGet(uri);
					}
					HttpResponse response = httpClient.execute(request);
					final int status = response.getStatusLine().getStatusCode();
					final String reason = response.getStatusLine().getReasonPhrase();
					final String body = response.getEntity() == null ? ""
							: EntityUtils.toString(response.getEntity(), "UTF-8");
					// Only onSuccess or onFailure is ever called, never the start and progress
					// callbacks that xUtils also makes.
					handler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						public void run() {
							if (status >= 200 && status < 300) {
								ResponseInfo<T> info = new ResponseInfo<T>();
								info.result = (T) body;
								callBack.onSuccess(info);
							} else {
								callBack.onFailure(new HttpException(status + " " + reason), reason);
							}
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}.start();
	}
}
