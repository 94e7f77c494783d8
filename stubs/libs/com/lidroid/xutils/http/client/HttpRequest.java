// Stand-in for xUtils' HttpRequest in this build: only its method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public static enum HttpMethod {
		/**
		 * xUtils also has PUT, DELETE and others.
		 */
		GET, POST
	}
}
