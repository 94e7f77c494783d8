/*
 * Plain holder for one goods entry with a string id, name and image value. It is built empty and
 * filled through setters, with no logic or validation.
 */
package com.lorraria.push_dig.activity;

/**
 * 兑换商品（goodlists.php）
 */
public class ImageInfo {
	private String gid;
	private String name;
	private String goodimg;

	public ImageInfo() {
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGoodimg() {
		return goodimg;
	}

	public void setGoodimg(String goodimg) {
		this.goodimg = goodimg;
	}
}
