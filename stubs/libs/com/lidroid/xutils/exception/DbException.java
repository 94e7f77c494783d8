// Stand-in for xUtils' DbException in this build: a failed DbUtils call.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(Throwable throwable) {
		super(throwable);
	}
}
