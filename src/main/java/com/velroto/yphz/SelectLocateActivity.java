package com.velroto.yphz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectLocateActivity extends Activity {
	private TextView all_location;
	private ListView location_list;

	public static ArrayList<District> locationslist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_location);
		all_location = (TextView) findViewById(R.id.all_location);
		location_list = (ListView) findViewById(R.id.location_list);
		all_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				// "全部区域" is sent without a districtID extra. The caller receives result code 1
				// from every exit.
				mIntent.putExtra("selectlocate", "全部区域");
				setResult(1, mIntent);
				finish();
			}
		});
		// Districts are listed in their stored Orderid order. The position of a row in the list is
		// its index in locationslist.
		processCursor(selectSQLite("Select * from District order by Orderid"));
		selectLocateAdapter selectLocate = new selectLocateAdapter();
		location_list.setAdapter(selectLocate);
		location_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent();
				// The position is used as an index into locationslist, which assumes the adapter
				// rows and the list are in the same order.
				mIntent.putExtra("selectlocate", locationslist.get(position).Districtname);
				mIntent.putExtra("districtID", String.valueOf(locationslist.get(position).Districtid));
				SelectLocateActivity.this.setResult(1, mIntent);
				SelectLocateActivity.this.finish();
			}
		});
	}

	/**
	 * Runs the query on the city database and leaves the cursor at its first row, which
	 * processCursor needs. The database is closed here, so processCursor takes the cursor back
	 * from activity management, whose requery on restart would fail, and closes it.
	 */
	public Cursor selectSQLite(String Sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_PATH + PublicContactActivity.DB_CITY,
				null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor cursor = db.rawQuery(Sql, null);
		startManagingCursor(cursor);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		db.close();
		return cursor;
	}

	/**
	 * Reads getCount() rows one after another, starting from the row the cursor is already on. The
	 * static list is cleared and reused, so it always holds only the latest query. The cursor is
	 * closed at the end.
	 */
	public void processCursor(Cursor result) {
		int cityidCol = result.getColumnIndex("CityID");
		int districtidCol = result.getColumnIndex("Districtid");
		int districtnameCol = result.getColumnIndex("Districtname");
		if (locationslist != null)
			locationslist.clear();
		else
			locationslist = new ArrayList<District>();
		for (int i = 0; i < result.getCount(); i++) {
			District dis = new District();
			dis.CityID = result.getInt(cityidCol);
			dis.Districtid = result.getInt(districtidCol);
			dis.Districtname = result.getString(districtnameCol);
			locationslist.add(dis);
			result.moveToNext();
		}
		stopManagingCursor(result);
		result.close();
	}

	/**
	 * Back returns an empty "selectlocate" with result code 1. The key event is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent mIntent = new Intent();
			mIntent.putExtra("selectlocate", "");
			setResult(1, mIntent);
			finish();
		}
		return true;
	}

	public class selectLocateAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public selectLocateAdapter() {
			inflater = LayoutInflater.from(SelectLocateActivity.this);
		}

		@Override
		public int getCount() {
			return locationslist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A new view is inflated for every row and convertView is not reused.
			View view = inflater.inflate(R.layout.select_location_item, null);
			Holder myHolder = new Holder();
			myHolder.disName = (TextView) view.findViewById(R.id.disname);
			myHolder.disName.setText(locationslist.get(position).Districtname);
			// The first row gets the top background and the last row the bottom one. When there is
			// only one row, the bottom background is applied last and replaces the top one.
			if (position == 0) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_option_up));
			}
			if (position + 1 == locationslist.size()) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_option_down));
			}
			Log.e("this", String.valueOf(position) + "长度" + locationslist.size());
			return view;
		}
		
		class Holder {
			private TextView disName;
		}
	}
}
