/*
 * Serializable response carrying a Result code, a Message and a single Data object, so it can
 * travel in Intent extras or Bundles.
 */
package com.lorraria.push_dig.bean;

import java.io.Serializable;

public class BaseBean1 implements Serializable{
	public int Result;
	public String Message;
	public Data data;
	/**
	 * As a non-static inner class, Data holds a reference to its BaseBean1, which is serialized
	 * along with it.
	 */
	public class  Data implements Serializable{
		public int id;
		public int sex;
		public String jine;
		public String avatar;
		public String cnname;
		public String bianhao;
		public String bkimage;
		public String mobile;
	}
}
