/*
 * City record with a typed update date and a numeric data version.
 */
package com.velroto.yphz;

import java.sql.Date;

public class Cityinfo
{
	public int cityId;
	public String cityName;
	public int numRecords;
	public Date lastUpdate;
	public int dataVersion;
	public boolean selected;
}
