/*
 * Holds the server endpoint addresses used across the app as public static final strings. Each one
 * is the shared URL prefix concatenated with a complete absolute address. Callers post to or fetch
 * from these directly. INFO ends in a uid query parameter with no value, so callers must append
 * the user id to it.
 */
package com.lorraria.push_dig.constant;

public class Constant {
	/**
	 * Every endpoint is URL plus an address that already includes its scheme. Giving URL any
	 * non-empty value would therefore put that text in front of every endpoint's scheme.
	 */
	public static final String URL = "";
	//登陆
	public static final String LOGIN = URL+"http://api.service.example/app/logo.php";
	//注册
	public static final String REGIST = URL+"http://api.service.example/app/reg.php";
	//获取验证码
	public static final String CODE = URL+"http://api.service.example/app/yzm.php";
	//修改昵称
	public static final String SET_NICK = URL+"http://api.service.example/app/upusername.php";
	//修改性别
	public static final String SET_SEX = URL+"http://api.service.example/app/upusersex.php";
	//钱包接口
	public static final String WALLET = URL+"http://api.service.example/app/wallet.php";
	//收入明细
	public static final String MX = URL+"http://api.service.example/app/srmx_t.php";
	//钱包里商品列表
	public static final String WALLET_GOODS = URL+"http://api.service.example/app/goodlists.php";
	//兑换记录
	public static final String JILU = URL+"http://api.service.example/app/ex_record.php";
	//兑换
	public static final String EXCHANGE = URL+"http://Api.service.example/app/exchange.php";
	//提现接口
	public static final String TX = URL+"http://api.service.example/app/cti.php";
	//提现保存支付宝账号信息
	public static final String TX_ADD = URL+"http://api.service.example/app/zfbadd.php";
	//提现判断支付宝是否绑定
	public static final String TX_ISBOUND = URL+"http://api.service.example/app/pzfb.php";
	//提现更新支付宝账号信息
	public static final String TX_UPDATA = URL+"http://api.service.example/app/zfbupload.php";
	//提现显示支付宝账号信息
	public static final String TX_SHOW = URL+"http://api.service.example/app/yetxzs.php";
	//提现
	public static final String TX_WITHDRAW = URL+"http://api.service.example/app/tixian.php";
	//个人信息
	public static final String INFO = URL+"http://api.service.example/app/user.php?uid=";
	//签到
	public static final String QIAN = URL+"http://api.service.example/app/hua.php";
	//找回密码
	public static final String FIND_CODE = URL+"http://api.service.example/app/zhmm.php";
	//更换背景图
	public static final String UPBACKGROUND = URL+"http://api.service.example/app/upimg.php";
	//更换头像
	public static final String UPIMAGE = URL+"http://api.service.example/app/upavatar.php";
	//找回账号
	public static final String FIND = URL+"http://api.service.example/app/zhyzm.php";
}
