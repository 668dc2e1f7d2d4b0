/*
 * Lets the user pick a dialing plan from the DialingPlan rows with OrderID below 10000, listing
 * each plan's name with a radio icon on the one whose ID equals currentID. Each edit of the search
 * box reloads the list with a LIKE query over name, area code and country code, then refreshes the
 * adapter. Tapping a row marks it, passes the plan to PublicContactActivity.readDialingPlan and
 * closes the activity.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class DialingPlanActivity extends Activity{

	/**
	 * Every method reads the outer dplist field at call time, so reassigning that field and
	 * calling notifyDataSetChanged is enough to show a new result set.
	 */
	public class MyListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}
		
		public void notifyDataSetChanged(){
			super.notifyDataSetChanged();
		}

		public int getCount() {
			return dplist.size();
		}

		public Object getItem(int position) {

			return dplist.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder myholder;
			if (convertView == null) {
				myholder = new Holder();
				convertView = inflater.inflate(R.layout.c_list_single, null);
				myholder.tv1 = (TextView) convertView.findViewById(R.id.title);
				myholder.tv2 = (TextView) convertView.findViewById(R.id.info);
				myholder.iv=(ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(myholder);
			} else {
				myholder = (Holder) convertView.getTag();
			}
			// Only a row whose ID equals currentID gets the checked radio background, and every
			// other row gets the plain one, so recycled views never keep a stale mark.
			if(dplist.get(position).ID==currentID){
				myholder.iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_clk));
			}
			else
			{
				myholder.iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio));
			}
			myholder.tv1.setText(dplist.get(position).Name);
			return convertView;
		}

		class Holder {
			TextView tv1;
			TextView tv2;
			ImageView iv;
		}
	}
	
	
	private EditText user_search; // 查询
	ListView myList;
	private ArrayList<DialingPlan> dplist;
	private MyListAdapter adapter;
	
	/**
	 * Starts at -1, is set from the U_CityID preference (default 10000) in onCreate, and is
	 * updated on each tap. A plan is marked only if its ID equals that value.
	 */
	int currentID=-1;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialingplan);
		 dplist = SettingActivity.loadDialingPlans("Select * from DialingPlan WHERE OrderID<10000");
		 adapter=new MyListAdapter(this);//实例化适配器
		 currentID=PublicContactActivity.sharedPreferences().getInt("U_CityID", 10000);

		user_search = (EditText) findViewById(R.id.user_search);
		user_search.addTextChangedListener(new TextWatcher() {
			// The area and country code terms drop leading zeros but keep one zero if the text is
			// all zeros: "0571" searches "571" and "000" searches "0", while the name term uses
			// the text unchanged.
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// loadDialingPlans refills the same shared list, which the adapter reads through
				// this field, so the refresh below shows the new results.
				dplist.clear();
				// 单引号转义，避免破坏SQL语句
				dplist= SettingActivity.loadDialingPlans("Select * from DialingPlan where OrderID<10000 AND (Name like '%"
						+ user_search.getText().toString().replace("'", "''")
						+ "%' OR AreaCode like '%"
						+ user_search
								.getText()
								.toString()
								.replaceFirst("^0+(?!$)", "")
								.replace("'", "''")
						+ "%' OR CountryCode like '%"
						+ user_search
								.getText()
								.toString()
								.replaceFirst("^0+(?!$)", "")
								.replace("'", "''")
						+ "%')");

				adapter.notifyDataSetChanged();

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		 
		 myList=(ListView) findViewById(R.id.freqNumbers);
		 myList.setAdapter(adapter);
		 
		 myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The plan is taken from the list as currently filtered, so the position matches
				// the row the user sees.
				DialingPlan dp=dplist.get(position);
				
				currentID=dp.ID;
				adapter.notifyDataSetChanged();
				
				PublicContactActivity.readDialingPlan(dp);
				
				finish();
			}
			
			
		});
	}
}
