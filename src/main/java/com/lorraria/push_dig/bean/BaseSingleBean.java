/*
 * Response whose data is a single Netdata object holding banbenname and banbennum.
 */
package com.lorraria.push_dig.bean;

public class BaseSingleBean {
	public int Result;
	public String Message;
	public Netdata data;
	public class  Netdata{
		public String banbenname;
		public String banbennum;
	}
}
