package com.velroto.yphz;

/**
 * 呼 叫方案的class
 * */
public class DialingPlan {

	// 方案编号
	public int ID;
	// 方案名
	public String Name;
	// 方案排序
	public int orderID;
	// 长途号码
	public String DDD;
	// 国际号码
	public String IDD;
	// 国家号码
	public String countryCode;
	// 本地号码
	public String local;
	// 区号
	public String areaCode;

}
