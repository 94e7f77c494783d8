/*
 * Response with a Result code, a Message and a list of gid, name and goodimg records.
 */
package com.lorraria.push_dig.bean;

import java.util.ArrayList;

public class BaseBean3 {
	public int Result;
	public String Message;
	public ArrayList<NetData> data;
	public class  NetData{
		public String gid;
		public String name;
		public String goodimg;
	}
}
