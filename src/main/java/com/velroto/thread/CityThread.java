/*
 * Reads the cities not yet selected from the info database on a worker thread and hands them as a
 * list to the caller's Handler in a message with what -1. Only type 1 does any work; any other
 * type ends the thread without sending a message. Each thread builds its own list, which passes to
 * the handler's receiver.
 */
package com.velroto.thread;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.velroto.yphz.City;
import com.velroto.yphz.PublicContactActivity;

import java.util.ArrayList;
import java.util.List;

public class CityThread extends Thread{
	private int type;
	private Handler handler;
	private List<City> allCity = new ArrayList<City>();
	
	/**
	 * Column positions in the select list of loadCity; they must follow the column order in its
	 * SQL.
	 */
	public static final int SELECTED_INDEX		=  0;
	public static final int CITY_ID_INDEX		=  1;
	public static final int CITY_NAME_INDEX		=  2;
	public static final int NUM_RECORDS_INDEX	=  3;
	public static final int LAST_UPDATE_INDEX	=  4;
	public static final int DATA_VERSION_INDEX	=  5;
	
	public CityThread(int type,Handler handler) {
		this.type=type;
		this.handler=handler;
	}
	
	public void run() {
		if(type==1)
		loadCity();
	}
	
	private SQLiteDatabase openDB() {
		return SQLiteDatabase.openDatabase(PublicContactActivity.DB_INFO, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}
	
	private void loadCity() {
		String sql = "Select selected,cityId as _id,cityName,numRecords,LastUpdate,dataVersion from City WHERE Selected!=1 and CityID>0";
		SQLiteDatabase db = openDB();
		Cursor cursor =  db.rawQuery(sql,null);
		while (cursor.moveToNext()) {
			City city = new City();
			int select = cursor.getInt(SELECTED_INDEX);
			int cityId = cursor.getInt(CITY_ID_INDEX);
			String cityName = cursor.getString(CITY_NAME_INDEX);
			int numRecords = cursor.getInt(NUM_RECORDS_INDEX);
			String LastUpdate = cursor.getString(LAST_UPDATE_INDEX);
			String dataVersion = cursor.getString(DATA_VERSION_INDEX);
			city.selected = select==1;
			city.cityId = cityId;
			city.cityName = cityName;
			city.numRecords = numRecords;
			city.LastUpdate = LastUpdate;
			city.dataVersion = dataVersion;
			city.letter = "a";
			allCity.add(city);
		}
		cursor.close();
		db.close();
		// The message is posted only after the cursor and database are closed, so the receiver
		// gets the list only once it is complete.
		Message msg=handler.obtainMessage();
		msg.what=-1;
		msg.obj=allCity;
		handler.sendMessage(msg);
	}
}
