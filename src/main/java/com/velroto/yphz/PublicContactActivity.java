/*
 * Runs the first tab: a two-level category list and a shop list for the current city, narrowed by
 * category, district or a search keyword. It also holds, as static state, the city data that other
 * screens share. loadCity takes the city ID from preferences if none is in memory, rebuilds the
 * category tree from the city database and lists all shops. The click handlers set currentCategory
 * and districtID and call showCategoryShops, which builds a query and refills the shops list
 * behind the adapter. Shops are cached by ID for one city in publicContacts, so getPublicContact,
 * getPublicContacts and loadTelNumbers share the same objects that the lists show. A GpsTask
 * started in onCreate stores its fix in currentLat and currentLng.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.quanenix.common.gps.GpsTask;
import com.quanenix.common.gps.GpsTaskCallBack;
import com.velroto.commend.Category_List_Adapter;
import com.velroto.commend.Category_TwoAdapter;
import com.velroto.commend.PublicAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 第一个选项卡：分类浏览、搜索、区域筛选当前城市的商户；同时保存各页面共用的城市数据。
 */
public class PublicContactActivity extends Activity implements OnClickListener,
		GpsTaskCallBack {

	public static final String TAG = "PC_ACT";

	/**
	 * Request codes that route results in onActivityResult.
	 */
	private static final int REQUEST_SEARCH = 0;
	private static final int REQUEST_LOCATE = 1;

	// 数据目录（以"/"结尾）及ypdata文件，由WelcomeActivity和GuideActivity设置
	public static String DB_PATH;
	public static String DB_INFO;
	// 当前城市数据库文件名，如"1001.db"
	public static String DB_CITY;
	public static String currentCityID;
	/**
	 * When true, the next onResume reloads the city; onCreate clears it after its own load.
	 */
	public static boolean shouldReset = false;
	public static boolean isRunning = false;
	// 两个分类列表中被选中的行
	public static int clickthis = 0;
	public static int click2This = 0;
	// 最近一次GPS定位，0表示没有
	public static double currentLat = 0, currentLng = 0;
	/**
	 * Every category by ID, including ones deeper than two levels.
	 */
	public static HashMap<Integer, Category> categoryIndex = new HashMap<Integer, Category>();
	public static ArrayList<Category> categoryListL1 = new ArrayList<Category>();
	// categoryListL2.get(i) 为 categoryListL1.get(i) 的子分类
	public static ArrayList<ArrayList<Category>> categoryListL2 = new ArrayList<ArrayList<Category>>();
	public static String packageName;

	/**
	 * The last created instance, used by switchCity to start screens.
	 */
	private static Context mContext;
	// 商户缓存，按商户ID，只属于cacheCityID这个城市
	private static HashMap<Integer, PublicContact> publicContacts = new HashMap<Integer, PublicContact>();
	/**
	 * The city whose shops publicContacts holds; it stays null until the first cache call.
	 */
	private static String cacheCityID;

	private TextView cityName, searchEntry, districtEntry;
	private ListView categoryList, category2List, shopList;
	private ArrayList<Category> categoryRows;
	private ArrayList<Category> category2Rows = new ArrayList<Category>();
	private Category_TwoAdapter category2Adapter;
	private Category_List_Adapter categoryAdapter;
	private ArrayList<PublicContact> shops = new ArrayList<PublicContact>();
	private PublicAdapter shopAdapter;
	private Category currentCategory;
	/**
	 * Null means there is no district filter.
	 */
	private String districtID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publiccontact);
		mContext = this;
		isRunning = true;
		packageName = getPackageName();

		cityName = (TextView) findViewById(R.id.pc_city_name);
		searchEntry = (TextView) findViewById(R.id.pc_search);
		searchEntry.setOnClickListener(this);
		districtEntry = (TextView) findViewById(R.id.pc_district);
		districtEntry.setOnClickListener(this);
		categoryList = (ListView) findViewById(R.id.pc_category_list);
		category2List = (ListView) findViewById(R.id.pc_category2_list);
		shopList = (ListView) findViewById(R.id.pc_shop_list);

		// Both adapters hold lists that are later changed in place, so notifyDataSetChanged is
		// enough to refresh them.
		category2Adapter = new Category_TwoAdapter(this, category2Rows);
		category2List.setAdapter(category2Adapter);
		shopAdapter = new PublicAdapter(this, shops);
		shopList.setAdapter(shopAdapter);

		categoryList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickthis = position;
				categoryAdapter.notifyDataSetChanged();
				Category cg = categoryRows.get(position);
				// 表头"全部分类"：显示全部商户
				if (cg.categoryID == 0) {
					currentCategory = null;
					category2List.setVisibility(View.GONE);
				} else {
					currentCategory = cg;
					category2Rows.clear();
					// indexL1 selects this top-level category's child list in categoryListL2.
					category2Rows.addAll(categoryListL2.get(cg.indexL1));
					if (category2Rows.size() > 0) {
						// 复制一份作为标题行，适配器会改写它的parentID
						Category title = new Category();
						title.categoryID = cg.categoryID;
						title.categoryName = cg.categoryName;
						category2Adapter.titleCatory = title;
						// The header row is selected again each time a new top-level category is
						// chosen.
						click2This = 0;
						category2Adapter.notifyDataSetChanged();
						category2List.setVisibility(View.VISIBLE);
					} else {
						category2List.setVisibility(View.GONE);
					}
				}
				showCategoryShops();
			}
		});

		category2List.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0行是所选的大类本身
				if (position == 0) {
					// The title copy carries the parent's ID, and showCategoryShops finds that ID
					// as top-level in categoryIndex. So the parent's shops and all of its
					// children's shops are listed.
					currentCategory = category2Adapter.titleCatory;
				} else {
					// Minus one to skip the header row.
					currentCategory = category2Rows.get(position - 1);
				}
				click2This = position;
				category2Adapter.notifyDataSetChanged();
				showCategoryShops();
			}
		});

		shopList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PublicContactActivity.this, ShopDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putInt("shopId", shops.get(position).shopID);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});

		loadCity();
		// Cleared after loading so that a flag left over from earlier does not make the first
		// onResume load again.
		shouldReset = false;

		// Waits up to 60 seconds for a fix; the result arrives through gpsConnected or
		// gpsConnectedTimeOut.
		new GpsTask(this, this, 60 * 1000).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 切换城市后回到本页时重新载入
		if (shouldReset) {
			shouldReset = false;
			loadCity();
		}
	}

	@Override
	protected void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pc_search:
			startActivityForResult(new Intent(this, SearchActivity.class), REQUEST_SEARCH);
			break;
		case R.id.pc_district:
			startActivityForResult(new Intent(this, SelectLocateActivity.class), REQUEST_LOCATE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen closed without setting a result delivers null data and changes nothing.
		if (data == null)
			return;
		switch (requestCode) {
		case REQUEST_SEARCH:
			String keyword = data.getStringExtra("searchkeyword");
			// 空关键字为返回键
			if (keyword == null || keyword.length() == 0)
				break;
			searchEntry.setText(keyword);
			// The keyword is bound as a parameter, but any % or _ in it still acts as a LIKE
			// wildcard.
			showShops("SELECT * FROM PublicContact WHERE Name LIKE ? ORDER BY Ranking",
					new String[] { "%" + keyword + "%" });
			// With no match, the feedback screen opens with the keyword filled in.
			if (shops.size() == 0) {
				Intent intent = new Intent(this, NeedtelActivity.class);
				intent.putExtra("titlename", "反馈给我们");
				intent.putExtra("SearchKey", keyword);
				startActivity(intent);
			}
			break;
		case REQUEST_LOCATE:
			String district = data.getStringExtra("districtID");
			String locate = data.getStringExtra("selectlocate");
			// A district ID sets the filter, and the "全部区域" label without an ID clears it. Any
			// other result leaves the filter as it was.
			if (district != null) {
				districtID = district;
				districtEntry.setText(locate);
				showCategoryShops();
			} else if ("全部区域".equals(locate)) {
				districtID = null;
				districtEntry.setText(locate);
				showCategoryShops();
			}
			break;
		}
	}

	/**
	 * 载入当前城市：分类、城市名、显示号码用的C_设置，并列出全部商户。
	 */
	private void loadCity() {
		SharedPreferences sp = getSharedPreferences("yp_data", MODE_PRIVATE);
		if (currentCityID == null) {
			// An ID already in memory takes precedence over the saved one.
			currentCityID = sp.getString("SelectCity", null);
		}
		DB_CITY = currentCityID + ".db";
		Log.e(TAG, "载入城市 " + currentCityID);

		// Categories must be loaded before showCategoryShops, which looks them up in
		// categoryIndex.
		loadCategories();

		SQLiteDatabase yp_db = SQLiteDatabase.openDatabase(DB_INFO, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor cursor = yp_db.rawQuery("SELECT CityName FROM City WHERE CityID=?",
				new String[] { currentCityID });
		if (cursor.moveToFirst()) {
			cityName.setText(cursor.getString(0));
		}
		cursor.close();
		// 当前城市的拨号方案，TelNumber.dispNumber按它显示号码
		cursor = yp_db.rawQuery("SELECT * FROM DialingPlan WHERE ID=?",
				new String[] { currentCityID });
		// If this city has no DialingPlan row, the C_ values from the previous city are left in
		// place.
		if (cursor.moveToFirst()) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("C_CountryCode", cursor.getString(cursor.getColumnIndex("CountryCode")));
			editor.putString("C_AreaCode", cursor.getString(cursor.getColumnIndex("AreaCode")));
			editor.putString("C_DDD", cursor.getString(cursor.getColumnIndex("DDD")));
			editor.putString("C_IDD", cursor.getString(cursor.getColumnIndex("IDD")));
			editor.putString("C_Local", cursor.getString(cursor.getColumnIndex("Local")));
			editor.commit();
		}
		cursor.close();
		yp_db.close();

		// 适配器会删改传入的列表，给它一份拷贝
		categoryRows = new ArrayList<Category>(categoryListL1);
		// The selection, filters and entry texts all go back to "all" for the newly loaded city.
		clickthis = 0;
		categoryAdapter = new Category_List_Adapter(this, categoryRows);
		categoryList.setAdapter(categoryAdapter);
		category2List.setVisibility(View.GONE);
		currentCategory = null;
		districtID = null;
		searchEntry.setText("");
		districtEntry.setText("");
		showCategoryShops();
	}

	private static void loadCategories() {
		// The shared lists are cleared in place, so code that holds them sees the new city's data.
		categoryIndex.clear();
		categoryListL1.clear();
		categoryListL2.clear();
		SQLiteDatabase city_db = openCityDB();
		Cursor cursor = city_db.rawQuery("SELECT * FROM Category ORDER BY OrderID", null);
		int idCol = cursor.getColumnIndex("CategoryID");
		int nameCol = cursor.getColumnIndex("Name");
		int parentCol = cursor.getColumnIndex("ParentID");
		int orderCol = cursor.getColumnIndex("OrderID");
		ArrayList<Category> all = new ArrayList<Category>();
		// Rows arrive by OrderID, so both levels keep that order.
		while (cursor.moveToNext()) {
			Category cg = new Category();
			cg.categoryID = cursor.getInt(idCol);
			cg.categoryName = cursor.getString(nameCol);
			cg.parentID = cursor.getInt(parentCol);
			cg.orderID = cursor.getInt(orderCol);
			categoryIndex.put(cg.categoryID, cg);
			all.add(cg);
		}
		cursor.close();
		city_db.close();
		for (Category cg : all) {
			// First pass: each top-level category gets its position in categoryListL1 as indexL1,
			// plus an empty child list at the same index.
			if (cg.parentID == 0) {
				cg.indexL1 = categoryListL1.size();
				categoryListL1.add(cg);
				categoryListL2.add(new ArrayList<Category>());
			}
		}
		for (Category cg : all) {
			Category parent = categoryIndex.get(cg.parentID);
			// Second pass: only direct children of a top-level category are attached. For example,
			// child 1001 of a parent at index 2 goes into categoryListL2.get(2). Orphans and
			// deeper levels stay only in categoryIndex.
			if (cg.parentID != 0 && parent != null && parent.parentID == 0) {
				cg.indexL1 = parent.indexL1;
				categoryListL2.get(parent.indexL1).add(cg);
			}
		}
	}

	/**
	 * 按所选分类（连同其子分类）和所选区域列出商户。
	 */
	private void showCategoryShops() {
		// "1=1" lets every filter be appended with AND.
		String sql = "SELECT * FROM PublicContact WHERE 1=1";
		ArrayList<String> args = new ArrayList<String>();
		if (currentCategory != null) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(currentCategory.categoryID);
			Category cg = categoryIndex.get(currentCategory.categoryID);
			// Only a top-level category also matches its children; a child category matches its
			// own ID alone.
			if (cg != null && cg.parentID == 0) {
				for (Category child : categoryListL2.get(cg.indexL1)) {
					ids.add(child.categoryID);
				}
			}
			sql += " AND (";
			for (int i = 0; i < ids.size(); i++) {
				if (i > 0)
					sql += " OR ";
				// Tag is wrapped in commas so only whole IDs match: Tag "3,12" becomes ",3,12,",
				// which matches "%,12,%" but not "%,1,%".
				sql += "','||Tag||',' LIKE ?";
				args.add("%," + ids.get(i) + ",%");
			}
			sql += ")";
		}
		if (districtID != null) {
			sql += " AND DistrictID=?";
			args.add(districtID);
		}
		sql += " ORDER BY Ranking";
		// The args line up with the placeholders in the order they were added.
		showShops(sql, args.toArray(new String[args.size()]));
	}

	private void showShops(String sql, String[] args) {
		// Filled in place because shopAdapter holds this same list.
		shops.clear();
		shops.addAll(getPublicContactsFromDB(sql, args));
		shopAdapter.notifyDataSetChanged();
	}

	@Override
	public void gpsConnected(GpsTask.GpsData gpsData) {
		currentLat = gpsData.latitude;
		currentLng = gpsData.longitude;
		// Only the rows are redrawn; the list order stays as it was.
		shopAdapter.notifyDataSetChanged();
	}

	@Override
	public void gpsConnectedTimeOut() {
		Log.e(TAG, "GPS定位超时");
	}

	// ------------------------------ 共用的城市数据 ------------------------------

	public static SharedPreferences sharedPreferences() {
		return WelcomeActivity.sharedPreferences();
	}

	public static String getVerCode(Context context) {
		return WelcomeActivity.getVerCode(context);
	}

	public static void switchCity() {
		// Needs an instance to exist first, since mContext is set only in onCreate.
		mContext.startActivity(new Intent(mContext, SwitchCityActivity.class));
	}

	private static SQLiteDatabase openCityDB() {
		return SQLiteDatabase.openDatabase(DB_PATH + currentCityID + ".db", null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * 缓存只属于一个城市，城市变了就清空。
	 */
	private static HashMap<Integer, PublicContact> cache() {
		// Cleared on the first call after currentCityID changes, so shop IDs from two cities never
		// mix.
		if (cacheCityID == null || !cacheCityID.equals(currentCityID)) {
			publicContacts.clear();
			cacheCityID = currentCityID;
		}
		return publicContacts;
	}

	/**
	 * 商户第一个标签所属大类的图标"list_cicon_<大类ID>_2x"，找不到时用list_cicon_10_1_2x。
	 */
	public static int getCategoryIconResID(int shopID, ArrayList<Integer> shopTags) {
		if (shopTags != null && shopTags.size() > 0) {
			Category cg = categoryIndex.get(shopTags.get(0));
			// Walks up the parents to the top level, so tag 1001 under parent 10 looks for
			// "list_cicon_10_2x".
			while (cg != null && cg.parentID != 0) {
				cg = categoryIndex.get(cg.parentID);
			}
			if (cg != null) {
				try {
					// The drawable field is found by name through reflection. Any failure, such as
					// a missing icon, falls through to the default.
					return R.drawable.class.getField("list_cicon_" + cg.categoryID + "_2x")
							.getInt(null);
				} catch (Exception e) {
				}
			}
		}
		return R.drawable.list_cicon_10_1_2x;
	}

	public static ArrayList<PublicContact> getPublicContactsFromDB(String sql) {
		return getPublicContactsFromDB(sql, null);
	}

	/**
	 * Static synchronized methods share the class lock, which is reentrant, so getPublicContact
	 * can call this method while holding it.
	 */
	private static synchronized ArrayList<PublicContact> getPublicContactsFromDB(String sql,
			String[] args) {
		ArrayList<PublicContact> list = new ArrayList<PublicContact>();
		SQLiteDatabase city_db = openCityDB();
		Cursor cursor = city_db.rawQuery(sql, args);
		int idCol = cursor.getColumnIndex("ShopID");
		int nameCol = cursor.getColumnIndex("Name");
		int rankCol = cursor.getColumnIndex("Ranking");
		int tagCol = cursor.getColumnIndex("Tag");
		int latCol = cursor.getColumnIndex("latitude");
		int lngCol = cursor.getColumnIndex("longitude");
		int addrCol = cursor.getColumnIndex("address");
		HashMap<Integer, PublicContact> cache = cache();
		while (cursor.moveToNext()) {
			PublicContact pc = new PublicContact();
			pc.shopID = cursor.getInt(idCol);
			pc.shopName = cursor.getString(nameCol);
			pc.ranking = cursor.getInt(rankCol);
			pc.latitude = cursor.getFloat(latCol);
			pc.longitude = cursor.getFloat(lngCol);
			pc.address = cursor.getString(addrCol);
			// currentCityID must be numeric, or Integer.valueOf throws NumberFormatException.
			pc.cityID = Integer.valueOf(currentCityID);
			pc.shopTags = new ArrayList<Integer>();
			String tags = cursor.getString(tagCol);
			if (tags != null) {
				// Blank pieces are skipped, so "3, 12,," gives [3, 12]; a piece that is not a
				// number throws NumberFormatException.
				for (String tag : tags.split(",")) {
					if (tag.trim().length() > 0)
						pc.shopTags.add(Integer.valueOf(tag.trim()));
				}
			}
			pc.telNumbers = new ArrayList<TelNumber>();
			// 已缓存的保留原对象（及已载入的号码）
			if (cache.containsKey(pc.shopID)) {
				// The freshly read row is dropped, so a cached shop's fields are not refreshed
				// from the database here.
				pc = cache.get(pc.shopID);
			} else {
				cache.put(pc.shopID, pc);
			}
			list.add(pc);
		}
		cursor.close();
		city_db.close();
		return list;
	}

	/**
	 * 缓存中的商户，没有则从数据库读；无此商户时返回null。
	 */
	public static synchronized PublicContact getPublicContact(int shopId) {
		PublicContact pc = cache().get(shopId);
		if (pc == null) {
			// A miss reads the shop from the database, which also stores it in the cache.
			ArrayList<PublicContact> list = getPublicContactsFromDB(
					"SELECT * FROM PublicContact WHERE ShopID=?",
					new String[] { String.valueOf(shopId) });
			if (list.size() > 0)
				pc = list.get(0);
		}
		return pc;
	}

	public static synchronized void getPublicContacts(int[] ids) {
		HashMap<Integer, PublicContact> cache = cache();
		ArrayList<String> args = new ArrayList<String>();
		// Builds one placeholder per uncached ID; for missing IDs 5 and 7, in becomes "?,?".
		String in = "";
		for (int id : ids) {
			if (!cache.containsKey(id)) {
				in += (args.size() > 0 ? ",?" : "?");
				args.add(String.valueOf(id));
			}
		}
		// If every ID is cached, no query runs. Otherwise the returned list is used only to fill
		// the cache.
		if (args.size() > 0) {
			getPublicContactsFromDB("SELECT * FROM PublicContact WHERE ShopID IN (" + in + ")",
					args.toArray(new String[args.size()]));
		}
	}

	private static TelNumber readTelNumber(Cursor cursor) {
		TelNumber tn = new TelNumber();
		tn.telNumberID = cursor.getInt(cursor.getColumnIndex("TelNumberID"));
		tn.numberType = cursor.getString(cursor.getColumnIndex("NumberType"));
		tn.countryCode = cursor.getString(cursor.getColumnIndex("CountryCode"));
		tn.areaCode = cursor.getString(cursor.getColumnIndex("AreaCode"));
		tn.telNumber = cursor.getString(cursor.getColumnIndex("TelNumber"));
		tn.extNumber = cursor.getString(cursor.getColumnIndex("ExtNumber"));
		tn.telDesc = cursor.getString(cursor.getColumnIndex("TelDesc"));
		tn.verified = cursor.getInt(cursor.getColumnIndex("Verified"));
		tn.highlighted = cursor.getInt(cursor.getColumnIndex("Highlighted"));
		return tn;
	}

	/**
	 * 从城市数据库载入该商户的全部号码到缓存中的商户。
	 */
	public static synchronized void loadTelNumbers(int shopId) {
		// The numbers are stored on the cached object, so every list that holds this shop sees
		// them.
		PublicContact pc = getPublicContact(shopId);
		if (pc == null)
			return;
		ArrayList<TelNumber> telNumbers = new ArrayList<TelNumber>();
		SQLiteDatabase city_db = openCityDB();
		Cursor cursor = city_db.rawQuery("SELECT * FROM TelNumbers WHERE ShopID=? ORDER BY TelNumberID",
				new String[] { String.valueOf(shopId) });
		while (cursor.moveToNext()) {
			telNumbers.add(readTelNumber(cursor));
		}
		cursor.close();
		city_db.close();
		// Replaces any earlier list rather than appending to it, so repeated loads do not
		// duplicate numbers.
		pc.telNumbers = telNumbers;
	}

	/**
	 * 商户的第一个号码；没有号码时为空的TelNumber。
	 */
	public static TelNumber load_shopTEl(int shopId) {
		// Returned unchanged when the shop has no numbers.
		TelNumber tn = new TelNumber();
		SQLiteDatabase city_db = openCityDB();
		Cursor cursor = city_db.rawQuery(
				"SELECT * FROM TelNumbers WHERE ShopID=? ORDER BY TelNumberID LIMIT 1",
				new String[] { String.valueOf(shopId) });
		if (cursor.moveToFirst()) {
			tn = readTelNumber(cursor);
		}
		cursor.close();
		city_db.close();
		return tn;
	}

	/**
	 * 把zipPath里的每个文件解压到dir。
	 */
	public static void unzipFile(String dir, String zipPath) {
		try {
			ZipFile zipFile = new ZipFile(zipPath);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			byte[] buffer = new byte[1024];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are joined to dir as given, including any subfolders.
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Creates the parent folders for files whose folder has no entry of its own.
				file.getParentFile().mkdirs();
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				int length;
				// Stops at the end of the stream, where read returns -1.
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				out.close();
				in.close();
			}
			zipFile.close();
		} catch (Exception e) {
			// Any failure is only logged, and files already written stay in dir.
			Log.e("unzipFile", zipPath + " " + e.getMessage());
		}
	}

	/**
	 * 保存用户自己的拨号方案。
	 */
	public static void readDialingPlan(DialingPlan dp) {
		SharedPreferences.Editor editor = sharedPreferences().edit();
		// The user's plan goes under U_ keys, kept apart from the city's C_ keys that loadCity
		// writes.
		editor.putInt("U_CityID", dp.ID);
		editor.putString("U_CountryCode", dp.countryCode);
		editor.putString("U_AreaCode", dp.areaCode);
		editor.putString("U_DDD", dp.DDD);
		editor.putString("U_IDD", dp.IDD);
		editor.putString("U_Local", dp.local);
		editor.putString("name", dp.Name);
		editor.commit();
	}
}
