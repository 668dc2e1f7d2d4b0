/*
 * Mutable city record shared by the loader, the pinyin thread and the download list.
 */
package com.velroto.yphz;

public class City {
	public int cityId;
	public String cityName;
	public int numRecords;
	public String LastUpdate;
	public String dataVersion;
	public String letter;
	public String cityNamePinyin;
	public boolean selected;
}
