/*
 * Shows the current city's favorite shops and browse history as two clickable lists, and provides
 * static helpers that read and write the Favorites and BrowseHistory tables in the DB_INFO
 * database. Each onResume reloads both lists through initPublicLists. It reads the shop IDs in
 * order for PublicContactActivity.currentCityID, loads any uncached shops in one batch through
 * getPublicContacts, and then takes each shop from that cache. Tapping a row opens
 * ShopDetailActivity with that shop's ID.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velroto.commend.PublicAdapter;

import java.util.ArrayList;

/**
 * 第二个选项卡：当前城市的收藏和浏览历史，最新的在前。
 */
public class FavoriteActivity extends Activity {

	public static final String TAG = "Favorite_ACT";

	public static ArrayList<PublicContact> favoriteList = new ArrayList<PublicContact>();
	public static ArrayList<PublicContact> browseHistoryList = new ArrayList<PublicContact>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
	}

	public void onResume() {
		super.onResume();
		// The lists are rebuilt on every resume so changes made on other screens show up. New
		// adapters are bound because initPublicLists replaces the list objects.
		initPublicLists();
		bindAdapter((ListView) findViewById(R.id.favoritelist), favoriteList);
		bindAdapter((ListView) findViewById(R.id.browsehistorylist), browseHistoryList);
	}

	private void bindAdapter(ListView lv, final ArrayList<PublicContact> list) {
		lv.setAdapter(new PublicAdapter(this, list));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FavoriteActivity.this, ShopDetailActivity.class);
				Bundle mBundle = new Bundle();
				// The click reads from the list this adapter was built with, so it stays in step
				// with the rows shown.
				mBundle.putInt("shopId", list.get(position).shopID);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * 重新读取当前城市的两个列表（换了新的列表对象，旧的适配器不受影响）。
	 */
	public static void initPublicLists() {
		// rowid DESC breaks ties between rows added in the same second, so the newest stays first.
		favoriteList = loadList("SELECT ShopID FROM Favorites WHERE City=? ORDER BY AddTime DESC, rowid DESC");
		browseHistoryList = loadList("SELECT ShopID FROM BrowseHistory WHERE City=? ORDER BY LastView DESC, rowid DESC");
	}

	private static ArrayList<PublicContact> loadList(String sql) {
		SQLiteDatabase yp_db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_INFO, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor cursor = yp_db.rawQuery(sql, new String[] { PublicContactActivity.currentCityID });
		// The array is sized from the row count so the IDs keep the query's order.
		int[] shopids = new int[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			shopids[i] = cursor.getInt(0);
		}
		cursor.close();
		yp_db.close();

		// Fetches every uncached shop in one query, so the per-ID lookups below hit the cache.
		PublicContactActivity.getPublicContacts(shopids);
		ArrayList<PublicContact> list = new ArrayList<PublicContact>();
		for (int shopid : shopids) {
			PublicContact pc = PublicContactActivity.getPublicContact(shopid);
			// 城市数据里已没有的商户不显示
			if (pc != null)
				list.add(pc);
		}
		return list;
	}

	private static void execSQL(String sql, int shopId) {
		SQLiteDatabase yp_db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_INFO, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		// Arguments bind in order, City first and then ShopID, which matches every statement
		// passed in.
		yp_db.execSQL(sql, new Object[] { PublicContactActivity.currentCityID, shopId });
		yp_db.close();
	}

	public static void addToFavorite(int shopId) {
		// Inserts without first checking for an existing row with this city and shop.
		execSQL("INSERT INTO Favorites (City,ShopID,AddTime) VALUES (?,?,DATETIME('now','localtime'))",
				shopId);
	}

	public static void deleteFromFavorites(int shopId) {
		execSQL("DELETE FROM Favorites WHERE City=? AND ShopID=?", shopId);
	}

	public static boolean isInFavorites(int shopId) {
		SQLiteDatabase yp_db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_INFO, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor cursor = yp_db.rawQuery("SELECT ShopID FROM Favorites WHERE City=? AND ShopID=?",
				new String[] { PublicContactActivity.currentCityID, String.valueOf(shopId) });
		boolean result = cursor.getCount() > 0;
		cursor.close();
		yp_db.close();
		return result;
	}

	/**
	 * 记录浏览过的商户，每个商户只留一行。
	 */
	public static void addToBrowseHistory(int shopId) {
		// Deleting first keeps one row per shop, and the fresh LastView moves that shop to the top
		// of the history.
		execSQL("DELETE FROM BrowseHistory WHERE City=? AND ShopID=?", shopId);
		execSQL("INSERT INTO BrowseHistory (City,ShopID,LastView) VALUES (?,?,DATETIME('now','localtime'))",
				shopId);
	}
}
