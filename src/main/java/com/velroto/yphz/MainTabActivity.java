/*
 * Hosts four tabs, each running its own activity from an Intent, and switches between them through
 * a RadioGroup instead of the TabHost indicators. The checkedId field remembers the radio shown,
 * so a repeated selection is ignored. Each creation also registers this activity in the
 * VelrotoEngine singleton and passes a fixed record tail to ErrorCorrectionActivity.Db_yp.
 */
package com.velroto.yphz;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.velroto.commend.VelrotoEngine;

/**
 * 主界面选项卡
 */
public class MainTabActivity extends TabActivity {

	public TabHost tabHost;

	public RadioGroup group;

	public static RadioButton setting;

	public static RadioButton dialhisotory;

	public static RadioButton fav;

	public static RadioButton publiccontact;

	public Button disable_button;

	public RelativeLayout tab_layout;

	/**
	 * Id of the radio whose tab is showing; it starts at 0, so the first check always switches.
	 */
	private int checkedId;

	public HorizontalScrollView horizontal;

	public FrameLayout tabContent;

	public static Animation moveTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maintabs);

		tab_layout = (RelativeLayout) findViewById(R.id.tab_layout);

		horizontal = (HorizontalScrollView) findViewById(R.id.tab_horizon);

		disable_button = (Button) findViewById(R.id.disable_button);


		// TabActivity requires the layout to contain a TabHost with the id android:id/tabhost.
		tabHost = getTabHost(); // The activity TabHost

		tabContent = tabHost.getTabContentView();

		//创建一个选项卡
		TabHost.TabSpec ts = tabHost.newTabSpec("PC_ACT")
									.setIndicator("PC_ACT");
		// The radio listener switches tabs by these tags, so renaming a tag means changing the
		// matching case too.
		ts.setContent(new Intent(this,PublicContactActivity.class));
		tabHost.addTab(ts);

		//创建一个选项卡
		ts = tabHost.newTabSpec("Favorite_ACT")
									.setIndicator("Favorite_ACT");
		ts.setContent(new Intent(this,FavoriteActivity.class));
		tabHost.addTab(ts);

		//创建一个选项卡
		ts = tabHost.newTabSpec("DialHistory_ACT")
									.setIndicator("DialHistory_ACT");
		ts.setContent(new Intent(this,DialHistoryActivity.class));
		tabHost.addTab(ts);

		//创建一个选项卡
		ts = tabHost.newTabSpec("Setting")
									.setIndicator("Setting");
		ts.setContent(new Intent(this,SettingActivity.class));
		tabHost.addTab(ts);

		group = (RadioGroup) findViewById(R.id.main_radio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reselecting the current radio does nothing; ids outside the switch leave
				// checkedId unchanged.
				if(checkedId != MainTabActivity.this.checkedId){
					switch(checkedId)
					{
					case R.id.radioPublicContact:
						MainTabActivity.this.checkedId = checkedId;
						MainTabActivity.this.tabHost.setCurrentTabByTag("PC_ACT");
						break;
					case R.id.radioFavorite:
						MainTabActivity.this.checkedId = checkedId;
						MainTabActivity.this.tabHost.setCurrentTabByTag("Favorite_ACT");
						break;

					case R.id.radioRecent:
						MainTabActivity.this.checkedId = checkedId;
						MainTabActivity.this.tabHost.setCurrentTabByTag("DialHistory_ACT");
						break;

					case R.id.radioSetting:
						MainTabActivity.this.checkedId = checkedId;
						MainTabActivity.this.tabHost.setCurrentTabByTag("Setting");
						break;

					default:
						break;
					}
				}
			}
		});
		// Done after the listener is attached, so the listener runs, shows PC_ACT and records its
		// id.
		group.check(R.id.radioPublicContact);
		VelrotoEngine.getInstance().maintabActivity = this;
		// Uses the same tail form as NeedtelActivity's records, two values and a closing
		// parenthesis: here "'AP'" and 0.
		ErrorCorrectionActivity.Db_yp("'AP',0)");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
