/*
 * Shows up to 100 of the most recent call and SMS records for the current city, loaded from the
 * DialHistory table into a static list that the adapter, the click handlers and the static helpers
 * all share. onCreate fills the list with loadDial and then binds an adapter, and onResume rebinds
 * so the rows match whatever the list holds at that point. Tapping a row finds the stored number
 * through findTelnumber, opens the dialer or the SMS composer, and records a new entry both in the
 * database and at the head of the list. The clear button deletes the city's rows after a
 * confirmation, and Back asks before ending the process.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DialHistoryActivity extends Activity implements
	View.OnClickListener {

	public static final String TAG = "DialHistory_ACT"; // 标签头
	
	/**
	 * Null until loadDial first runs, and kept newest first: loadDial reads rows in descending
	 * LastDial order and addToDialHistory inserts at index 0. The adapter and the click listener
	 * index it by row position, so list order is display order.
	 */
	public static ArrayList<DialHistory> dialList; // 拨号列 表
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialhistory);

		Button clearButton = (Button) findViewById(R.id.clear);
		clearButton.setOnClickListener(this);
		
		
		Log.e("拨打电话 \t\t\t", "打了                  \t\t");
		// loadDial must run before bindAdpter, because getCount reads dialList.size() and needs
		// the list to exist.
		loadDial();
		bindAdpter();
	}
	
	
	protected void onStop() {
		Log.e("页面状态", "OnStop方法");
		super.onStop();
	}
	
	
	public void onClick(View v) {
		switch (v.getId()) {

		// Confirming clears the current city's history, and cancelling leaves everything
		// unchanged.
		case R.id.clear:
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("清空记录吗？").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									clearDialHistory();
									// 点击"确认"按钮之后的操作

								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;
		}
	}


	public void onResume() {
		super.onResume();
		// Each call builds a new adapter over the same static list, so rows reflect what dialList
		// holds when the activity resumes.
		bindAdpter();
	}
	
	/**
	 * Replaces both the adapter and the item-click listener of the list view, and clearDialHistory
	 * calls it again after emptying the list.
	 */
	public void bindAdpter() {
		// 获取到listview
		ListView lv1 = (ListView) findViewById(R.id.recalllist);
		// 加载数据
		DialHistoryListAdapter mAdapter = new DialHistoryListAdapter(this);
		// 填充数据
		lv1.setAdapter(mAdapter);
		
		// 给listview添加点击事件
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				

				// If the shop is unknown or the stored telephone ID no longer matches any of its
				// numbers, the tap does nothing.
				TelNumber tn =findTelnumber(dialList.get(position).dialShopid, dialList.get(position).telNumberID);
				if (tn != null) {

					// A dialType of 0 is treated as a call and any other value as an SMS, which
					// matches the icon chosen in getView.
					if (dialList.get(position).dialType == 0) {

						// ACTION_DIAL opens the dialer with the number filled in, and the user
						// still has to press call.
						Intent CallTel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tn.dialNumber()));

						startActivity(CallTel);// call
					} else {
						// The composer is addressed to smsNumber(), which can differ from the
						// dialed number, and sms_body pre-fills a single newline.
						Uri smsToUri = Uri.parse("smsto://"
								+ tn.smsNumber());

						Intent msgintent = new Intent(Intent.ACTION_SENDTO,
								smsToUri);

						msgintent.putExtra("sms_body", "\n");

						startActivity(msgintent);// SMS
					}
					// The repeat becomes a new entry at index 0, so after the refresh the tapped
					// record appears again at the top, the list grows by one, and every older row
					// shifts down one position.
					addToDialHistory(dialList.get(position).dialShopid,
							tn.telNumberID, dialList.get(position).dialType);
					((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
					ErrorCorrectionActivity.Db_yp("'DC',"+tn.telNumberID+")");// Dialcount
				}
				
						
				


			}
		});
	}
	
	/**
	 * getItem returns the position and item ids are positions, because rows read dialList
	 * directly.
	 */
	private class DialHistoryListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DialHistoryListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return dialList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row whose shop cannot be found is inflated afresh and left unfilled, so it shows no
			// previous row's text and icons.
			PublicContact pcs = PublicContactActivity.getPublicContact(dialList.get(position).dialShopid);

			if (convertView == null || pcs == null) {
				convertView = mInflater.inflate(
						R.layout.dialhistory_item, null);

				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.shopname);
				
				holder.num = (TextView) convertView.findViewById(R.id.telnum);
				
				holder.categoryImage = (ImageView) convertView.findViewById(R.id.shopimg);
				
				holder.callImage = (ImageView) convertView.findViewById(R.id.callimg);
				
				holder.time = (TextView) convertView.findViewById(R.id.time);

				holder.bt = (Button) convertView.findViewById(R.id.imgnext);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			if(pcs!=null){
				TelNumber tn = findTelnumber(dialList.get(position).dialShopid, dialList.get(position).telNumberID);
				
				
				// A ranking below 100000 gives a blue title and anything else black: 99999 is
				// blue, while 100000 is black.
				if (pcs.ranking < 100000) {
					holder.title.setTextColor(getResources().getColor(R.color.blue));
				}
				else
				{
					holder.title.setTextColor(getResources().getColor(R.color.black));
				}
				holder.title.setText(pcs.shopNameWOBR()+" "+pcs.branchName());
				
				// The number stays blank when the telephone ID is not among the shop's numbers,
				// while the title and time are still shown.
				holder.num.setText(tn != null ? tn.dispNumber() : "");
				holder.time.setText(dialList.get(position).getDateString());
				holder.categoryImage.setImageResource(PublicContactActivity.getCategoryIconResID(pcs.shopID, pcs.shopTags));
				
				if (dialList.get(position).dialType == 0)
					holder.callImage.setImageResource(R.drawable.callto);
				else
					holder.callImage.setImageResource(R.drawable.msgto);
				
				
				// A new listener is set on every bind and captures this call's final position, so
				// a recycled button opens the details for the row it now shows, passing the shop
				// ID and Hlt_TelID.
				holder.bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(DialHistoryActivity.this,
							ShopDetailActivity.class);

					Bundle mbundle = new Bundle();

					mbundle.putInt("shopId", dialList.get(position).dialShopid);
					mbundle.putInt("Hlt_TelID", dialList.get(position).telNumberID);
					intent.putExtras(mbundle);
					startActivity(intent);

				}
				});

			}
			
	
			
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView title;
		public TextView num;
		public ImageView categoryImage;
		public ImageView callImage;
		public TextView time;
		public Button bt;
	}
	
	/**
	 * Calls loadTelNumbers for the shop before fetching the contact, then scans telNumbers in
	 * order and returns the first whose ID equals telId. It returns null when the shop is not
	 * found or no number matches.
	 */
	public static TelNumber findTelnumber(int shopId,int telId){
		PublicContactActivity.loadTelNumbers(shopId);
		

		PublicContact pc = PublicContactActivity.getPublicContact(shopId);
		if (pc != null) {
			for (int i = 0; i < pc.telNumbers.size(); i++) {
				if (pc.telNumbers.get(i).telNumberID == telId) {
					return pc.telNumbers.get(i);
				}
			}
			return null;
		}
		
		
		return null;
	}
	
	/**
	 * The database delete is skipped when the in-memory list is already empty and removes only the
	 * current city's rows. In both cases the list is emptied and the view rebound, so no rows
	 * remain on screen.
	 */
	public void clearDialHistory() {
		// 清空拨号历 史记录
		if (dialList.size() > 0) {
			SQLiteDatabase ypdata_db = SQLiteDatabase.openDatabase(
					PublicContactActivity.DB_INFO, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			String sql = "DELETE FROM DialHistory WHERE City="
					+ PublicContactActivity.currentCityID;

			ypdata_db.execSQL(sql);

			ypdata_db.close();
		}
		dialList.clear();
		bindAdpter();
	}
	
	/**
	 * Rebuilds dialList from at most 100 rows of the current city, newest first. An existing list
	 * is cleared and reused rather than replaced, so any code holding the reference sees the new
	 * contents.
	 */
	public static void loadDial() {
		// 从数据 库加载历史 拨号
		SQLiteDatabase city_db = SQLiteDatabase.openDatabase(
				PublicContactActivity.DB_INFO, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		
		Cursor cursor = city_db.rawQuery("SELECT * FROM DialHistory WHERE City="
				+ PublicContactActivity.currentCityID + " ORDER BY LastDial DESC LIMIT 100", null);
		cursor.moveToFirst();
		
		Log.e("dialHisCount", cursor.getCount()+"");

		if(dialList==null){
			dialList=new ArrayList<DialHistory>();
		}
		else
		{
			dialList.clear();
		}
		// 遍历拨号记录并且加载到dialList数组里面
		int[] shopids=new int[cursor.getCount()];
		int shopIndex = cursor.getColumnIndex("ShopID");
		int numIndex=cursor.getColumnIndex("TelNumberID");
		int dialType= cursor.getColumnIndex("DialType");
		int lastdial= cursor.getColumnIndex("LastDial");
		// The loop runs getCount() times, stepping with moveToNext, so zero rows leave an empty
		// list.
		for (int i = 0; i < cursor.getCount(); i++) {
			DialHistory dh =new DialHistory();
			dh.dialShopid=cursor.getInt(shopIndex);
			dh.telNumberID=cursor.getInt(numIndex);
			dh.dialType=cursor.getInt(dialType);
			
			
			// The pattern matches the text written by DATETIME('now','localtime') in
			// addToDialHistory. A value that fails to parse gets the current time instead, so such
			// a row still shows but with a misleading time.
			SimpleDateFormat   curFormater   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	       try {
			dh.dialTime= curFormater.parse(cursor.getString(lastdial));
			} catch (ParseException e) {
				dh.dialTime=new Date();
				e.printStackTrace();
			}  


			shopids[i]=dh.dialShopid;
			
			dialList.add(dh);
			
			cursor.moveToNext();
		}
		PublicContactActivity.getPublicContacts(shopids);
		
		cursor.close(); // 关闭
		city_db.close(); // 关闭
	}
	
	/**
	 * Stamps the database row with SQLite's local time and the in-memory copy with Java's current
	 * time. It mirrors the entry into the list only once loadDial has created it, so the list can
	 * pass 100 entries until the next loadDial.
	 */
	public static void addToDialHistory(int shopid, int telnumberid, int type) {
		// 加入打 电话历史

		// 加入数 据库
		SQLiteDatabase city_db = SQLiteDatabase.openDatabase(
				PublicContactActivity.DB_INFO, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		city_db.execSQL("INSERT INTO DialHistory (City,DialType,ShopID,TelNumberID,LastDial) VALUES ("
				+ PublicContactActivity.currentCityID + "," + type + "," + shopid + ","
				+ telnumberid+",DATETIME('now','localtime'))");

		city_db.close(); // 关闭
		
		// 加入数组
		if (dialList != null) {
			DialHistory dh = new DialHistory();
			dh.dialShopid = shopid;
			dh.telNumberID = telnumberid;
			dh.dialType = type;
			dh.dialTime = new Date();
			dialList.add(0,dh);
		}
	}

	/**
	 * Only the first press counts, because auto-repeat events are ignored. Back opens a
	 * confirmation whose positive button calls Db_yp and then kills the process, while Home calls
	 * Db_yp directly.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
            alertbBuilder.setTitle("真的要离开？").setMessage("你确定要离开？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    /* 退出程序前记录一次，然后结束进程 */
                     ErrorCorrectionActivity.Db_yp("'AP',3)");
    				// Killing the app's own process ends all of its activities at once, so nothing
    				// runs after this call.
    				int nPid = android.os.Process.myPid();
                    android.os.Process.killProcess(nPid);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).create();
            alertbBuilder.show();
        }
        else if (keyCode == KeyEvent.KEYCODE_HOME && event.getRepeatCount() == 0) {
             /* 按HOME键时记录一次 */
             ErrorCorrectionActivity.Db_yp("'AP',2)"); 
		}
        // Back and Home are consumed; every other key, such as volume, goes to the default handler.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
                || super.onKeyDown(keyCode, event);
    }
}
