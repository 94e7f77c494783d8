/*
 * Response holding a Result code, a Message and three lists of NetData records. NetData is a
 * non-static inner class, so each instance needs an enclosing BaseBean.
 */
package com.lorraria.push_dig.bean;

import java.util.ArrayList;

public class BaseBean {
	public int Result;
	public String Message;
	public ArrayList<NetData> data;
	public ArrayList<NetData> data1;
	public ArrayList<NetData> data2;
	public class  NetData{
		public String id = "";
		public String title = "";
		public String posttime;
		public String abstrac = "";
		/**
		 * Counter-like fields start as "0" and several text fields start empty, while posttime,
		 * time, picurl, tuiguanginfo, content, zqjieshao and jine start null.
		 */
		public String shoucang = "0";
		public String num = "0";
		public String tuijiannum = "0";
		public String time;
		public String picurl;
		public String linkurl = "";
		public String url = "";
		public String yuanurl = "";
		public String tuiguanginfo;
		public String content;
		public String zqjieshao;
		public String jine;
		public String collect = "0";
	}
}
