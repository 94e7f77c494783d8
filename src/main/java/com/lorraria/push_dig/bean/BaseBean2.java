/*
 * Response with a Result code, a Message and a list of NetDatas records. Each record's id and
 * good_id start empty, and its other fields start null.
 */
package com.lorraria.push_dig.bean;

import java.util.ArrayList;

public class BaseBean2 {
	public int Result;
	public String Message;
	public ArrayList<NetDatas> data;
	public class  NetDatas{
		public String id = "";
		public String good_id = "";
		public String goodsname;
		public String exvalue;
		public String ordertime;
	}
}
