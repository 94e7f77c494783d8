/*
 * Row shape of the locally saved accounts. id is an int kept apart from uid, which holds the
 * server user id as text (the tests compare it with uid + ""). Avatar, display name, mobile,
 * bianhao and password sit beside them.
 */
package com.lorraria.push_dig.bean;

/**
 * 本地保存的账号（"user"数据库）
 */
public class UserBean {
	private int id;
	private String uid;
	private String avatar;
	private String cnname;
	private String mobile;
	private String bianhao;
	/**
	 * Holds the password as entered; the login test reads it back unchanged.
	 */
	private String pwd;

	public UserBean() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCnname() {
		return cnname;
	}

	public void setCnname(String cnname) {
		this.cnname = cnname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBianhao() {
		return bianhao;
	}

	public void setBianhao(String bianhao) {
		this.bianhao = bianhao;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
