/*
 * Lets a user correct a shop entry's name and branch, category tags, phone numbers, address and
 * free comments, and records each correction as a row in a UsageData table. onCreate reads the
 * "errorTel" and "shopId" extras and, for an existing shop, copies its tags and numbers into
 * categoryList and numberList. bindCategory and bindTelnumbers rebuild the on-screen rows from
 * those lists, and every edit, removal or selectCategoryActivity result changes a list and then
 * rebinds. Submitting runs user_report, which passes one values tail per event to Db_yp; Db_yp
 * runs each insert on its own thread, and an end marker follows 500 ms later.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ErrorCorrectionActivity extends Activity implements
		View.OnClickListener {
	private EditText shopname, branch, detialaddress;

	private RelativeLayout baseinfo, shopaddress;
	private Intent mIntent;
	private PublicContact pc;
	/**
	 * Working copies of the shop's numbers, one row each in list order. Row handlers capture list
	 * indices, so any change to the list must be followed by bindTelnumbers to keep rows and
	 * indices aligned.
	 */
	private ArrayList<TelNumber> numberList;
	/**
	 * Static, so every instance of this activity shares it; onCreate overwrites it from the
	 * "shopId" extra, and the submit button passes it to user_report.
	 */
	private static int shopid;
	/**
	 * Holds the position of the tapped category row and is sent as the request code to
	 * selectCategoryActivity, so onActivityResult knows which entry to replace.
	 */
	private int requestCode = 0;
	private ArrayList<Integer> categoryList;
	private LinearLayout category;
	/**
	 * Set by dialog edits, category results and category removal; onKeyDown asks for confirmation
	 * before leaving only when it is true. Adding or removing a phone row does not set it.
	 */
	private boolean changed = false;
	private LayoutInflater inflater;
	private TextView title;
	private TextView addrandlocate;
	private EditText otherComments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.errorcorrection);
		shopname = (EditText) findViewById(R.id.othershop);
		branch = (EditText) findViewById(R.id.othershop1);
		title = (TextView) findViewById(R.id.title);
		otherComments = (EditText) findViewById(R.id.otherComments);
		TextView introducations = (TextView) findViewById(R.id.introducations);
		baseinfo = (RelativeLayout) findViewById(R.id.baseinfo);
		TextView other_question = (TextView) findViewById(R.id.other_question);
		RelativeLayout question = (RelativeLayout) findViewById(R.id.question);
		detialaddress = (EditText) findViewById(R.id.detialaddress);
		addrandlocate = (TextView) findViewById(R.id.addrandlocate);
		shopaddress = (RelativeLayout) findViewById(R.id.shopaddress);
		// 传入了错误电话号码时，隐藏基本信息、其他问题及地址栏目
		if (!getIntent().getExtras().getString("errorTel").equals("")) {
			baseinfo.setVisibility(View.GONE);
			other_question.setVisibility(View.GONE);
			question.setVisibility(View.GONE);
			addrandlocate.setVisibility(View.GONE);
			shopaddress.setVisibility(View.GONE);

		}

		findViewById(R.id.addcompany).setOnClickListener(this);
		// Both lists start empty here and are filled only from the loaded shop, so a new shop
		// begins with no tags and no numbers.
		if (categoryList == null) {
			categoryList = new ArrayList<Integer>();
		} else {
			categoryList.clear();
		}
		if (numberList == null) {
			numberList = new ArrayList<TelNumber>();
		} else {
			numberList.clear();
		}
		shopid = getIntent().getExtras().getInt("shopId");
		System.out.println(shopid);
		// 已有商户时载入其现有信息
		if (shopid > 0) {
			title.setText("我来纠错");
			introducations.setVisibility(View.GONE);
			// Only a positive shopId loads an existing entry; zero or a negative id leaves the
			// form blank for a new shop.
			pc = PublicContactActivity.getPublicContact(shopid);
			PublicContactActivity.loadTelNumbers(shopid);
			shopname.setText(pc.shopNameWOBR());
			branch.setText(pc.branchName());
			detialaddress.setText(pc.address);
			// Tags are copied into categoryList, so adding or removing categories here does not
			// change pc.shopTags.
			for (int i = 0; i < pc.shopTags.size(); i++) {
				categoryList.add(pc.shopTags.get(i));
			}
			// Each number is copied field by field into a new TelNumber, so edits in this screen
			// change numberList entries rather than the objects held in pc.telNumbers.
			for (int i = 0; i < pc.telNumbers.size(); i++) {
				TelNumber tn = new TelNumber();
				tn.areaCode = pc.telNumbers.get(i).areaCode;
				tn.countryCode = pc.telNumbers.get(i).countryCode;
				tn.telNumber = pc.telNumbers.get(i).telNumber;
				tn.extNumber = pc.telNumbers.get(i).extNumber;
				tn.telDesc = pc.telNumbers.get(i).telDesc;
				tn.telNumberID = pc.telNumbers.get(i).telNumberID;
				numberList.add(tn);
			}
			// The delete button is wired only for an existing shop, which guarantees pc is set
			// when its dialog runs; for a new shop it is hidden with INVISIBLE and keeps its
			// layout space.
			findViewById(R.id.deleteShop).setOnClickListener(this);
		} else {
			findViewById(R.id.deleteShop).setVisibility(View.INVISIBLE);
		}
		bindCategory();
		bindTelnumbers();
		Log.e("Oncreate", "Oncreate方法");
	}

	/***
	 * 将电话号码控件布局加载到电话布局控件上
	 */
	public void bindTelnumbers() {
		// Rebuilds the section from scratch: it removes every child, inflates one row per
		// numberList entry, then appends a single add row.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout telnumbers = (LinearLayout) findViewById(R.id.telnumber_items);
		telnumbers.setVisibility(View.VISIBLE);
		telnumbers.removeAllViews();
		Log.e("numberList长度", String.valueOf(numberList.size()));
		RelativeLayout rela;
		for (int i = 0; i < numberList.size(); i++) {
			String telnumber = numberList.get(i).dispNumber();

			String teldesc = numberList.get(i).telDesc;
			View view = inflater.inflate(R.layout.telnumbers_item, null);

			ImageView img = (ImageView) view.findViewById(R.id.arBTN);

			// The captured index is used to remove the entry; the rebind that follows gives later
			// rows their new, shifted indices.
			final int x = i;
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					numberList.remove(x);
					bindTelnumbers();
				}
			});

			final TextView number = (TextView) view.findViewById(R.id.telnumbers);
			final TextView tel = (TextView) view.findViewById(R.id.numbername);
			Log.e("teldesc", teldesc);
			// An empty description is shown as the default label and also written back into the
			// entry; user_report turns that label back into an empty description when it
			// serializes.
			if (!teldesc.equals("")) {
				tel.setText(teldesc);
			} else {
				tel.setText("电话号码");
				numberList.get(i).telDesc = "电话号码";
			}

			number.setHint("请输入电话号码");
			number.setHintTextColor(getResources().getColor(R.color.smoke));
			Log.e("telnumbers", telnumber);
			number.setText(telnumber);
			final int k = i;
			number.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Builder alert = new AlertDialog.Builder(
							ErrorCorrectionActivity.this);

					final EditText input = new EditText(
							ErrorCorrectionActivity.this);
					// OK stores the raw text as the number, while the toast shows the trimmed
					// text.
					input.setInputType(InputType.TYPE_CLASS_PHONE);
					input.setText(number.getText().toString());
					alert.setView(input);
					alert.setMessage("修改电话描述");
					alert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									changed = true;
									numberList.get(k).telNumber = input
											.getText().toString();
									number.setText(input.getText().toString());
									String value = input.getText().toString()
											.trim();
									Toast.makeText(
											ErrorCorrectionActivity.this
													.getApplicationContext(),
											value, Toast.LENGTH_SHORT).show();
								}
							});

					alert.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Canceled.
									dialog.cancel();
								}
							});

					alert.show();
				}
			});

			tel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Builder alert = new AlertDialog.Builder(
							ErrorCorrectionActivity.this);
					final EditText input = new EditText(
							ErrorCorrectionActivity.this);
					input.setText(tel.getText().toString());
					alert.setMessage("修改电话描述");
					alert.setView(input);
					alert.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									changed = true;

									numberList.get(k).telDesc = input.getText()
											.toString();
									tel.setText(input.getText().toString());
									String value = input.getText().toString()
											.trim();
									Toast.makeText(
											ErrorCorrectionActivity.this
													.getApplicationContext(),
											value, Toast.LENGTH_SHORT).show();
								}
							});

					alert.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Canceled.
									dialog.cancel();
								}
							});

					alert.show();
				}
			});
			rela = (RelativeLayout) view.findViewById(R.id.telnumber_item);
			// The first row gets the top frame and later rows the middle frame. The trailing add
			// row closes the group.
			if (i == 0) {
				rela.setBackgroundResource(R.drawable.fream_top);
			} else {
				rela.setBackgroundResource(R.drawable.fream_rectangle);
			}

			telnumbers.addView(view);
		}
		// The add row reuses the number-row layout; it closes the group with the bottom frame when
		// numbers exist, and uses the all-around frame when it is the only row.
		View view = inflater.inflate(R.layout.telnumbers_item, null);
		telnumbers.addView(view);
		rela = (RelativeLayout) view.findViewById(R.id.telnumber_item);
		if (numberList.size() != 0) {
			rela.setBackgroundResource(R.drawable.fream_down);
		} else {
			rela.setBackgroundResource(R.drawable.fream_around);
		}
		View lins = view.findViewById(R.id.single_line);
		lins.setVisibility(View.GONE);
		ImageView imgview = (ImageView) view.findViewById(R.id.arBTN);
		imgview.setBackgroundResource(R.drawable.add);
		// The icon, the text, the inner layout and the outer view each append a blank entry and
		// rebind. They differ only in the starting description: the default label, "", the default
		// label again, and "新增电话号码"; the "" entry is shown with the default label on the next
		// bind.
		imgview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TelNumber tn = new TelNumber();
				tn.telDesc = "电话号码";
				tn.telNumber = "";
				tn.areaCode = "";
				tn.countryCode = "";
				tn.extNumber = "";
				numberList.add(numberList.size(), tn);
				bindTelnumbers();
			}
		});
		TextView tel = (TextView) view.findViewById(R.id.telnumbers);
		tel.setText("新增电话");
		TextView teldesc = (TextView) view.findViewById(R.id.numbername);
		teldesc.setText("");
		// Width zero and disabled, so the add row shows only its "新增电话" text.
		teldesc.setWidth(0);
		teldesc.setFocusable(false);
		teldesc.setEnabled(false);
		tel.setFocusable(false);
		tel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TelNumber tn = new TelNumber();
				tn.telDesc = "";
				tn.telNumber = "";
				tn.areaCode = "";
				tn.countryCode = "";
				tn.extNumber = "";
				numberList.add(numberList.size(), tn);
				bindTelnumbers();
			}
		});
		rela.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TelNumber tn = new TelNumber();
				tn.telDesc = "电话号码";
				tn.telNumber = "";
				tn.areaCode = "";
				tn.countryCode = "";
				tn.extNumber = "";
				numberList.add(numberList.size(), tn);
				bindTelnumbers();
			}
		});
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TelNumber tn = new TelNumber();
				tn.telDesc = "新增电话号码";
				tn.telNumber = "";
				tn.areaCode = "";
				tn.countryCode = "";
				tn.extNumber = "";
				numberList.add(numberList.size(), tn);
				bindTelnumbers();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No data or a categoryID of -1 means no category was returned, and the result is ignored.
		int returnedCategoryID = data == null ? -1 : data.getIntExtra("categoryID", -1);
		Log.e("RID:" + returnedCategoryID, "RC" + requestCode);
		if (returnedCategoryID == -1)
			return;
		// Unboxing makes this a value comparison. A category already in the list is rejected with
		// a toast, even when it would replace itself at the same position.
		for (int i = 0; i < categoryList.size(); i++) {
			if (categoryList.get(i) == returnedCategoryID) {
				Toast.makeText(this, "分类已存在", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		category = (LinearLayout) findViewById(R.id.category_items);
		// A request code equal to the list size comes from the add row and appends; a smaller code
		// replaces that position. With two categories, the add row sends 2 and the id is appended,
		// while tapping the second row sends 1 and categoryList.set(1, id) replaces it.
		if (requestCode == categoryList.size()) {
			categoryList.add(Integer.valueOf(returnedCategoryID));
			bindCategory();
			changed = true;
			return;
		} else {
			categoryList.set(requestCode, returnedCategoryID);
			bindCategory();
			changed = true;
		}
	}

	/***
	 ** 将分类标签控件布局加载到分类布局控件上
	 */
	public void bindCategory() {

		// Category rows are rebuilt the same way as number rows; each id is looked up in
		// PublicContactActivity.categoryIndex to get the name it displays.
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		category = (LinearLayout) findViewById(R.id.category_items);
		category.setVisibility(View.VISIBLE);
		category.removeAllViews();

		RelativeLayout rela;

		for (int i = 0; i < categoryList.size(); i++) {
			final Category cg_edit = PublicContactActivity.categoryIndex
					.get(categoryList.get(i));
			View view = inflater.inflate(R.layout.category_item, null);
			ImageView imgview = (ImageView) view.findViewById(R.id.arBTN);
			rela = (RelativeLayout) view.findViewById(R.id.category_item);
			imgview.setBackgroundResource(R.drawable.remove);
			imgview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The removal finds the entry by categoryID, not by captured index, then
					// rebinds; break stops after the first match.
					for (int i = 0; i < categoryList.size(); i++) {
						if (categoryList.get(i).intValue() == cg_edit.categoryID) {
							category.removeViewAt(i);
							categoryList.remove(i);
							bindCategory();
							break;
						}
					}
					changed = true;
				}
			});
			if (i == 0) {
				rela.setBackgroundResource(R.drawable.fream_top);
			} else {
				rela.setBackgroundResource(R.drawable.fream_rectangle);
			}
			TextView categoryitem = (TextView) view
					.findViewById(R.id.categoryNames);

			categoryitem.setText(cg_edit.categoryName);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Rows are added in list order before the add row, so a row's child index
					// equals its categoryList position.
					requestCode = category.indexOfChild(v);
					mIntent = new Intent();
					mIntent.setClass(ErrorCorrectionActivity.this,
							selectCategoryActivity.class);
					startActivityForResult(mIntent, requestCode);
				}
			});
			category.addView(view);
		}
		View view = inflater.inflate(R.layout.category_item, null);
		rela = (RelativeLayout) view.findViewById(R.id.category_item);
		category.addView(view);

		if (categoryList.size() != 0) {
			rela.setBackgroundResource(R.drawable.fream_down);
		} else {
			rela.setBackgroundResource(R.drawable.fream_around);
		}

		View lins = view.findViewById(R.id.single_line);
		lins.setVisibility(View.GONE);

		// Every add-row target requests with the list size as its code (the add row's own child
		// index is also the size), so the result is appended.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIntent = new Intent();
				mIntent.setClass(ErrorCorrectionActivity.this,
						selectCategoryActivity.class);
				Log.e("ID", String.valueOf(category.indexOfChild(v)));
				startActivityForResult(mIntent, category.indexOfChild(v));

			}
		});
		rela.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mIntent = new Intent();
				mIntent.setClass(ErrorCorrectionActivity.this,
						selectCategoryActivity.class);
				Log.e("ID", String.valueOf(category.indexOfChild(v)));
				startActivityForResult(mIntent, categoryList.size());
			}
		});
		TextView categorytitle = (TextView) view
				.findViewById(R.id.changecategory);

		TextView categoryitem = (TextView) view
				.findViewById(R.id.categoryNames);
		categorytitle.setText("");
		categoryitem.setText("新增分类");
		ImageView imgview = (ImageView) view.findViewById(R.id.arBTN);
		imgview.setBackgroundResource(R.drawable.add);

		imgview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mIntent = new Intent();
				Log.e("ID", String.valueOf(category.indexOfChild(v)));
				mIntent.setClass(ErrorCorrectionActivity.this,
						selectCategoryActivity.class);
				startActivityForResult(mIntent, categoryList.size());
			}
		});
	}

	/**
	 * 将用户填写的纠错信息逐项写入使用数据表
	 * 
	 * @param shopid
	 *            商户ID，拼接在各事件标签之后（如 RE_CAT_ + shopid）
	 */
	public void user_report(final int shopid) {
		// Each Db_yp argument is the tail of an INSERT values list: the quoted event id, the
		// quoted data and a closing parenthesis; the insert thread adds everything before them.
		String shop_name = shopname.getText().toString(); // 商户
		String subbranch = branch.getText().toString();// 分店
		String otherInfo = otherComments.getText().toString();// 其他信息
		String sqladd = "";
		// 修改商户名称
		if (shop_name.length() > 0 & subbranch.length() > 0) {
			sqladd = "'RE_SNM_" + shopid + "','" + escapeSql(shop_name) + "("
					+ escapeSql(subbranch) + ")'";

		}else if(shop_name.length() > 0){
			sqladd = "'RE_SNM_" + shopid + "','" + escapeSql(shop_name)  + "'";
		}
		Log.e("user_report>>>>>>>>>>>>>>>>>>>>>>>>>", sqladd);
		// The closing parenthesis is added here, while the later events build it into their own
		// strings.
		Db_yp(sqladd + ")");
		Log.e("user_info<<<<<<<<<<<<<<<<<<<<<<<<<<<", sqladd);
		// 修改分类标签
		String categoryEvent = "RE_CAT_" + shopid;
		String categoryData = "";
		// Ids are comma-joined, so [4, 9, 12] gives "4,9,12". An empty list gives '', and the
		// category event is written even then.
		for (int i = 0; i < categoryList.size(); i++) {
			if (i + 1 < categoryList.size()) {
				categoryData += categoryList.get(i) + ",";
			} else {
				categoryData += categoryList.get(i);
			}
		}
		String sqlad = "'" + categoryEvent + "'," + "'" + categoryData + "')";
		Db_yp(sqlad);
		Log.e("CateogryID", categoryEvent);
		// 修改电话

		String telnumEvent = "RE_TEL" + shopid;
		String telnumData = "";
		String teldesc = "";
		// Each number is written as id,[number],[desc]; with every entry ending in ';'. For
		// example, (3,"123") then (7,"456","office") gives "3,[123],[];7,[456],[office];".
		for (int i = 0; i < numberList.size(); i++) {
			Log.e("numbList长度", String.valueOf(numberList.size()));
			// Entries that still carry the default label are written with an empty description.
			if (!numberList.get(i).telDesc.equals("电话号码")) {
				teldesc = numberList.get(i).telDesc;
			} else {
				teldesc = "";
			}
			telnumData += numberList.get(i).telNumberID + ",[" + numberList.get(i).telNumber + "],"
					+ "[" + teldesc + "];";
		}
		Log.e("电话号码", telnumEvent);
		// The whole serialized string is escaped once, so quotes inside numbers or descriptions
		// are doubled.
		String sqladd2 = "'" + telnumEvent + "'," + "'" + escapeSql(telnumData) + "')";

		Db_yp(sqladd2);
		String shopaddEvent = "RE_ADR_" + shopid;
		// The address and the comment events are written only when their text is non-empty.
		if(detialaddress.getText().toString().length() > 0){
		String sqladd3 = "'"+shopaddEvent+"',"+"'"+escapeSql(detialaddress.getText().toString())+"')";
		Db_yp(sqladd3);
		}
		//纠错信息收集
		String userInfoEvent = "RE_CMT_" + shopid;
		if(otherInfo.length() > 0){
		String sqladd4 = "'" + userInfoEvent + "'," + "'" + escapeSql(otherInfo) + "')";
		Db_yp(sqladd4);
		}
		// Each earlier insert runs on its own thread with no wait, so nothing but this delay
		// places the end marker after them.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// EventID is RE_TAG_END and Data the shop id, like the other inserts.
				String endTagEvent = "RE_TAG_END";
				// Uses the final shopid parameter captured by the task.
				String sqladd2 = "'" + endTagEvent + "','" + shopid + "')";
				Db_yp(sqladd2);

			}
		};
		/*
		 * 延迟0.5秒写入结束标记
		 */

		Timer timer = new Timer();
		timer.schedule(task, 500);
		Toast.makeText(this, "您的更改已经提交，多谢支持号码通", Toast.LENGTH_SHORT).show();

	}

	/*
	 * 转义单引号，使用户输入可安全拼入SQL字符串
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil inside a quoted SQL literal.
		return value.replace("'", "''");
	}

	/*
	 * 判断是否有电话号码为空
	 */
	public boolean checkingUserInput() {
		// Returns false at the first entry with an empty number; an empty list gives true.
		for (int i = 0; i < numberList.size(); i++) {
			if (numberList.get(i).telNumber.equals("")) {
				return false;

			}
		}
		return true;

	}

	@Override
	public void onClick(View v) {
		Log.e("BTN", "Submit");
		switch (v.getId()) {
		case R.id.addcompany:
			// Only the shop name is required before submitting; user_report runs and the activity
			// finishes without waiting for the insert threads.
			if (shopname.getText().length() > 0) {

				user_report(shopid);

				finish();
			} else {
				Toast.makeText(this, "请填写商户/公司名称", Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		case R.id.deleteShop:
			// Confirming writes RE_CLS_<shopID> with the data CLOSED; cancelling writes nothing.
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您确定该商户/公司已经关闭了吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String sqladd = "'RE_CLS_"
											+ pc.shopID + "','CLOSED')";
									Db_yp(sqladd);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			break;

		default:
			break;
		}
	}

	public static void Db_yp(String sqladd) {
		// Each call starts a new thread and returns at once, so inserts from separate calls have
		// no fixed order.
		InsertUseageDataToDBThread insertIntoDatabase = new InsertUseageDataToDBThread(
				sqladd);
		insertIntoDatabase.start();

	}

	/**
	 * Performs one insert per thread: it opens the database at PublicContactActivity.DB_INFO, runs
	 * the statement and closes the database in finally. An exception from execSQL is caught and
	 * dropped.
	 */
	public static class InsertUseageDataToDBThread extends Thread {
		private String sqladd;

		public InsertUseageDataToDBThread(String sqladd) {
			this.sqladd = sqladd;
		}

		@Override
		public void run() {

			String use_dbpath = PublicContactActivity.DB_INFO;
			// DATETIME is evaluated by SQLite when the statement runs, so the timestamp records
			// when the thread executed, not when Db_yp was called.
			String sql = "Insert into UsageData (DateTime,EventID,Data) values(DATETIME('now','localtime'),";
			sql += sqladd;

			SQLiteDatabase yp_user = SQLiteDatabase.openDatabase(use_dbpath,
					null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			Log.e("SQL", sql);

			try {
				yp_user.execSQL(sql);

			} catch (Exception e) {

			} finally {
				yp_user.close();
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts: with no changes it finishes; otherwise it asks whether
		// to discard the edits.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (!changed) {
				finish();
			} else {
				AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
						ErrorCorrectionActivity.this);
				alertbBuilder
						.setTitle("提示")
						.setMessage("放弃修改吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).create();
				alertbBuilder.show();
			}

		}

		// Every back event is consumed, including repeats, so default back handling never runs;
		// other keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
