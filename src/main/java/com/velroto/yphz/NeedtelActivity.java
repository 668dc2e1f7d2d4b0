/*
 * Feedback form whose mode comes from the "titlename" extra. "反馈给我们" shows the "SearchKey" keyword
 * and sets pageStatus true; any other title shows the description layout. Submit, and the submit
 * choice in the cancel dialog, send non-empty text as a record to ErrorCorrectionActivity.Db_yp
 * and finish. Empty text only shows a toast. The record's event is "RE_KWD_NIL" or "RE_KWD_" plus
 * the keyword.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class NeedtelActivity extends Activity implements View.OnClickListener {
	private Button cancel, comit;
	private TextView title_tv;
	private LinearLayout desclayout, searchdesc;
	/**
	 * "titlename" must be present: a null title makes the equals check in onCreate throw.
	 */
	private String thisTitle, userSearch, userEdit;
	private EditText inputshopdesc;
	private TextView hint, showkeyword;
	/**
	 * True in keyword mode; commitUserreport uses it to pick the event name.
	 */
	private boolean pageStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.needtelactivity);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

		comit = (Button) findViewById(R.id.commit);
		comit.setOnClickListener(this);
		desclayout = (LinearLayout) findViewById(R.id.desclayout);
		searchdesc = (LinearLayout) findViewById(R.id.searchdesc);
		inputshopdesc = (EditText) findViewById(R.id.inputshopdesc);
		hint = (TextView) findViewById(R.id.hint);
		showkeyword = (TextView) findViewById(R.id.showkeyword);
		title_tv = (TextView) findViewById(R.id.title_tv);
		Intent intent = getIntent(); // 得到传送消息...
		thisTitle = intent.getStringExtra("titlename");
		userSearch = intent.getStringExtra("SearchKey");

		if (thisTitle.equals("反馈给我们")) {
			title_tv.setText(thisTitle);
			desclayout.setVisibility(View.GONE);
			searchdesc.setVisibility(View.VISIBLE);
			hint.setVisibility(View.VISIBLE);
			showkeyword.setText(userSearch);
			showkeyword.setTextColor(getResources().getColor(R.color.black));
			showkeyword.setTextSize(16f);
			pageStatus = true;// 反馈给我们搜索没结果
		} else {
			title_tv.setText(thisTitle);
			searchdesc.setVisibility(View.GONE);
			desclayout.setVisibility(View.VISIBLE);
			hint.setVisibility(View.GONE);
			pageStatus = false;// 反馈给我们点击来的
		}

	}

	@Override
	protected void onPause() {
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputshopdesc.getWindowToken(), 0);
		super.onPause();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// With unsent text, "放弃所有更改" finishes without saving, and "提交当前版本" submits as the
			// commit button does. An empty field finishes at once.
			if (inputshopdesc.getText().length() > 0) {
				new AlertDialog.Builder(NeedtelActivity.this)
						.setMessage("您的更改尚未提交")
						.setPositiveButton("放弃所有更改",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								})
						.setNegativeButton("提交当前版本",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										userEdit = inputshopdesc.getText()
												.toString();
										if (userEdit.length() > 0) {
											commitUserreport(pageStatus);
											finish();
										} else {
											Toast.makeText(
													NeedtelActivity.this,
													"请输入内容再上传",
													Toast.LENGTH_SHORT).show();
										}
									}
								}).show();
			} else {
				finish();
			}
			break;
		case R.id.commit:
			userEdit = inputshopdesc.getText().toString();
			if (userEdit.length() > 0) {
				commitUserreport(pageStatus);
				finish();
			} else {
				Toast.makeText(NeedtelActivity.this, "请输入内容再上传",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	// 转义单引号，避免拼接进SQL语句时出错
	private static String sqlQuote(String s) {
		// Null stays null. For example, "Joe's" becomes "Joe''s".
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * For example, keyword "pizza" and text "closed" produce "'RE_KWD_pizza','closed')". Db_yp
	 * receives only this value tail with its closing parenthesis.
	 */
	private void commitUserreport(boolean pageStatus) {

		String userInfoEvent;
		String sqladd2;
		if (!pageStatus) {
			userInfoEvent = "RE_KWD_NIL";
			sqladd2 = "'" + sqlQuote(userInfoEvent) + "'" + "," + "'" + sqlQuote(userEdit) + "'"
					+ ")";
			ErrorCorrectionActivity.Db_yp(sqladd2);
			Toast.makeText(NeedtelActivity.this, "您的更改已经提交，多谢支持号码通",
					Toast.LENGTH_SHORT).show();
		} else {
			userInfoEvent = "RE_KWD_" + userSearch;
			sqladd2 = "'" + sqlQuote(userInfoEvent) + "'" + "," + "'" + sqlQuote(userEdit) + "'"
					+ ")";
			ErrorCorrectionActivity.Db_yp(sqladd2);
			Toast.makeText(NeedtelActivity.this, "您的更改已经提交，多谢支持号码通",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; other keys, such as volume, go to the default handler. A repeated
		// Back press does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 先判断内容，若没有输入过内容，就直接返回
			if (inputshopdesc.getText().length() > 0) {
				// 找提示框 finish 掉 NeedtelActivity
				AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
						NeedtelActivity.this);
				alertbBuilder
						.setTitle("提示")
						.setMessage("放弃修改吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										Intent mIntent = new Intent();
										// Result code 9 is set only here; other exits finish with
										// the default result.
										NeedtelActivity.this.setResult(9,
												mIntent);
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
			} else {
				finish();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
