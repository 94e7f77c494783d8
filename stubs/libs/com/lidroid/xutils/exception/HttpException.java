// Stand-in for xUtils' HttpException in this build: a failed request (network error or a status that is not 2xx).
package com.lidroid.xutils.exception;

/**
 * Holds no status code, unlike xUtils' getExceptionCode.
 */
public class HttpException extends Exception {
	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}
}
