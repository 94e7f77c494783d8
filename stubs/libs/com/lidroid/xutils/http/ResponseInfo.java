// Stand-in for xUtils' ResponseInfo in this build: carries the response body (a String).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/**
	 * Holds only the body, whereas xUtils also carries statusCode.
	 */
	public T result;
}
