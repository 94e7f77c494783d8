/*
 * Response whose data is a plain string rather than a nested object.
 */
package com.lorraria.push_dig.bean;

public class SingleBean {
	public int Result;
	public String Message;
	public String data;
}
