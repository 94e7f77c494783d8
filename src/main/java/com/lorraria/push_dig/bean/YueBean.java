/*
 * Response whose data is one YueBaseBean holding the ye and zfb strings.
 */
package com.lorraria.push_dig.bean;

public class YueBean {
	public int Result;
	public String Message;
	public YueBaseBean data;
	public class  YueBaseBean{
		public String ye;
		public String zfb;
	}
}
