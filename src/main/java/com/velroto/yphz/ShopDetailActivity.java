/*
 * Shows one shop's details: its name, categories, phone numbers, address, a map link, an optional
 * web page, and lists of branch and nearby shops. onCreate takes the shop ID from the launching
 * intent, loads the shop into pc and builds the phone rows. loadShopDetailInfo then starts
 * loadBranchShops, and its onPostExecute may start loadNearShops, so the two queries run one after
 * the other, each filling a list field that only its onPostExecute reads. onClick handles
 * favourites, SMS sharing, error reports, the map and the collapsible web view, and several
 * actions log an event code through ErrorCorrectionActivity.Db_yp.
 */
package com.velroto.yphz;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends Activity implements OnClickListener{
	
	private TextView shopaddress,details,collect;
	private ImageView mapstatus;
	private RelativeLayout maps;
	private PublicContact pc;
	private WebView webview;
	private boolean htmldown = false;
	private boolean isWebviewShown = false;
	/**
	 * Dialog items for one phone number: index 0 dials, 1 opens an SMS, and 2 matches no case in
	 * the listener, so it only dismisses.
	 */
	private String[] selectedOptions = new String[]{"拨打电话", "发送短信","取消"}; 
    /**
     * Kept so onDestroy can cancel the nearby-shop query if it is still running; it is null until
     * the branch query finishes.
     */
    private loadNearShops LoadNearShop = null;
	/**
	 * Telephone ID from the "Hlt_TelID" extra, or -1 when the extra is absent; the matching row in
	 * loadTelnum is drawn in blue.
	 */
	private int highlightTelID = -1;
	/**
	 * Error-report choices; the positions 0 to 4 are the which values handled in the error
	 * dialog's switch.
	 */
	private String[] selecterror = new String[]{"号码错误","店名错误","地址/位置错误","添加/更正号码","更正资料"};
	/**
	 * Both lists are assigned in doInBackground and read in onPostExecute; AsyncTask makes the
	 * background write visible on the UI thread.
	 */
	private ArrayList<PublicContact> nearShopList;
	private ArrayList<PublicContact> branchList;
	
	/**
	 * Stops a pending nearby-shop query so its onPostExecute does not try to fill views of a
	 * destroyed activity.
	 */
	public void onDestroy(){
		super.onDestroy();
		if (LoadNearShop != null && (!LoadNearShop.isCancelled()) )
			LoadNearShop.cancel(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	this.setContentView(R.layout.shopdetail);

        Bundle bundle = this.getIntent().getExtras();
		// Read before loadTelnum runs, because the row colours depend on it.
		highlightTelID = bundle.getInt( "Hlt_TelID", -1 );
		
        int sId = bundle.getInt( "shopId");

		// Phone numbers are loaded before the shop is fetched and before loadTelnum walks
		// pc.telNumbers.
		PublicContactActivity.loadTelNumbers(sId);
		pc =PublicContactActivity.getPublicContact(sId);
		Log.e("Detail",pc.address+"   ");
		loadTelnum(pc.shopID);
		// Each opening of a shop, including one reached from the branch or nearby lists, is added
		// to browse history.
		FavoriteActivity.addToBrowseHistory(pc.shopID);
		
        this.findViewById(R.id.collect).setOnClickListener(this);
        details = (TextView)this.findViewById(R.id.details);
        details.setOnClickListener(this);
        this.findViewById(R.id.error).setOnClickListener(this);
        collect = (TextView)this.findViewById(R.id.collect);
        collect.setOnClickListener(this);
        this.findViewById(R.id.smsshare).setOnClickListener(this);
        this.findViewById(R.id.shopimg).setOnClickListener(this);
        shopaddress = (TextView)this.findViewById(R.id.shopaddress);
        mapstatus= (ImageView)this.findViewById(R.id.mapstatus);
        maps = (RelativeLayout)this.findViewById(R.id.maps);
        maps.setOnClickListener(this);
        
        loadShopDetailInfo();
        // The favourites button starts in the state matching the stored favourites, and the
        // collect case toggles it from there.
        if(FavoriteActivity.isInFavorites(pc.shopID)){
        	collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favourites_action));
        }else{
        	collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favourites));
        }
        Log.e("lat lng坐标", pc.latitude+"  "+pc.longitude);
        // A zero latitude or longitude marks a shop without a position, so the map row is disabled
        // and its indicator hidden; loadBranchShops uses the same test to skip distance sorting
        // and the nearby list.
        if(pc.latitude == 0f  || pc.longitude == 0f){
        	maps.setEnabled(false);
        	mapstatus.setVisibility(View.GONE);
        }
        else{
            maps.setEnabled(true);
        	mapstatus.setVisibility(View.VISIBLE);
        }
        // Logs an opening event: a quoted code, the shop ID and a closing parenthesis, in the same
        // form as the other Db_yp calls.
        ErrorCorrectionActivity.Db_yp("'OP',"+pc.shopID+")");
        Log.e("Oncreate", "ONcreate");
	}
	/**
	 * Writes a summary of up to 40 running tasks to the log: running and total activity counts and
	 * the base activity class of each.
	 */
	public void getRunningApp_Task(){
		String info = "";
		int maxNum = 40; 
		ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// 获得当前运行的task
		List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(maxNum);
		for (ActivityManager.RunningTaskInfo rti : taskList) {
	        info += "一个任务信息开始：\n";

        	info += "当前任务中正处于运行状态的activity数目:"+rti.numRunning;
        	info += "当前任务中的activity数目: "+rti.numActivities;
        	info += "启动当前任务的activity名称:"+rti.baseActivity.getClassName();
		}
		Log.e("当前运行任务列表",info);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.shopimg:
		    // The first tap on the shop image installs a new listener that replaces this activity
		    // as the handler and runs it at once, so every tap shows the dialog with the full name.
		    RelativeLayout tves =(RelativeLayout) this.findViewById(R.id.shopimg);
	        tves.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(ShopDetailActivity.this)
					.setTitle("商户名称") 
					.setMessage(pc.shopNameWOBR()+" "+pc.branchName()) 
					.setNeutralButton("好",   
							new DialogInterface.OnClickListener() {   
								public void onClick(DialogInterface dialog, int which) {  
									dialog.cancel();   
								}   
							}) 
							.show(); 
				}
			});
	        tves.performClick();
			break;
		case R.id.smsshare:
			// The share text is the shop name, then one line per number with its description and
			// display form, then a fixed promotion line; "smsto:" with no number lets the user
			// pick the recipient.
			String shop_tel = "";
            for( int i = 0; i < pc.telNumbers.size(); i++ ){
            	shop_tel += pc.telNumbers.get(i).telDesc + " " +pc.telNumbers.get(i).dispNumber() + "\n";
            }
            String shop_info = pc.shopName + " 电话\n" +
                               shop_tel +
                               "\n马上下载《号码通》,全国号码随身带！";
        	Uri smsToUri = Uri.parse("smsto:");
        	Intent msgintent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        	msgintent.putExtra("sms_body", shop_info);
        	startActivity(msgintent);
			break;
		case R.id.error:
            new AlertDialog.Builder(this)
		    .setTitle("纠错选项")
		    .setItems(selecterror, new DialogInterface.OnClickListener()
		    {
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
				   // Choices 0 to 2 only record an event code with the shop ID and thank the user;
				   // choices 3 and 4 open ErrorCorrectionActivity with the shop ID.
				   switch(which){
				   case 0:
					   	final String telnumEvent = "'RE_ERR_TEL2','"+pc.shopID+"')";
					   	ErrorCorrectionActivity.Db_yp(telnumEvent);
						new AlertDialog.Builder(ShopDetailActivity.this)
						.setTitle("报告成功") 
						.setMessage("你还可以选择“更正资料”以提供更完善的资料，感谢支持《号码通》系列产品！") 
						.setPositiveButton("好",   
								new DialogInterface.OnClickListener() {   
							        public void onClick(DialogInterface dialog, int which) {   
					                   dialog.dismiss();  
							        }   
								}) 
								.show();
						getRunningApp_Task();
				   	   break;
				   case 1:
					   final String nameError = "'RE_ERR_NAME','"+pc.shopID+"')";
					   ErrorCorrectionActivity.Db_yp(nameError);
	    			   new AlertDialog.Builder(ShopDetailActivity.this)
	    				.setTitle("报告成功") 
	    				.setMessage("你还可以选择“更正资料”以提供更完善的资料，感谢支持《号码通》系列产品！") 
	    				.setPositiveButton("好",   
	    						 new DialogInterface.OnClickListener() {   
	    	    				   public void onClick(DialogInterface dialog, int which) {  
	    	    					dialog.dismiss();
	    						}   
	    					}) 
	    					.show();
	    			   break;
				   case 2:
	    			   final String addrError = "'RE_ERR_ADDR','"+pc.shopID+"')";
	    			   ErrorCorrectionActivity.Db_yp(addrError);
    				   new AlertDialog.Builder(ShopDetailActivity.this)
	    				.setTitle("报告成功") 
	    				.setMessage("你还可以选择“更正资料”以提供更完善的资料，感谢支持《号码通》系列产品！") 
	    				.setPositiveButton("好",   
	    						new DialogInterface.OnClickListener() {   
			    				   public void onClick(DialogInterface dialog, int which) {   
			    					   dialog.dismiss();
	    					}   
		    				}) 
		    				.show();
    				   break;
				   case 3:
					   Intent background = new Intent(ShopDetailActivity.this,ErrorCorrectionActivity.class);
	    				Bundle errorBundle = new Bundle();
	    				// This path and choice 4 differ only in the errorTel extra: "errorTel"
	    				// here and an empty string there.
	    				errorBundle.putString("errorTel", "errorTel");
	    				errorBundle.putInt("shopId",pc.shopID);
	    				background.putExtras(errorBundle);
	    				startActivity(background);
					   break;
				   case 4 :
            			int shopCategoryName = 0;
           				 for( int i = 0; i < pc.shopTags.size(); i++ ){
           				   Category c = PublicContactActivity.categoryIndex
           					.get(pc.shopTags.get(i));
           				   if(!(c == null)){
           					   shopCategoryName = c.parentID;
           				   }
           				  }
       					Intent correctionIntent = new Intent(ShopDetailActivity.this,ErrorCorrectionActivity.class);
       	        		Bundle correctionBundle = new Bundle();
       	        		correctionBundle.putInt("shopId",pc.shopID);
       	        		correctionBundle.putString("errorTel","");
       	        		correctionIntent.putExtras(correctionBundle);
       	        		startActivity(correctionIntent);
            			   break;
			    }
				// Every choice ends by dismissing the list dialog, including after starting
				// another activity.
				dialog.dismiss();
			}
		    })
		    .setPositiveButton("取消",
			    new DialogInterface.OnClickListener()
			    {
				  @Override
				   public void onClick(DialogInterface dialog, int which) {
				  }
			    })
			    .show();
			break;
		case R.id.collect:
			// Toggles favourite state; only adding logs an 'FA' event, and the button background
			// is swapped to match the new state.
			if(FavoriteActivity.isInFavorites(pc.shopID)){
				Toast.makeText(this, "此店铺已从收藏中删除", Toast.LENGTH_SHORT).show();
				FavoriteActivity.deleteFromFavorites(pc.shopID);
				collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favourites));
			}
			else{
				FavoriteActivity.addToFavorite(pc.shopID);
				Toast.makeText(this, "已添加到收藏中", Toast.LENGTH_SHORT).show();
				ErrorCorrectionActivity.Db_yp("'FA',"+pc.shopID+")");
				collect.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_favourites_action));
			}
			break;
		case R.id.maps:
			Intent i =new Intent(Intent.ACTION_VIEW);
			//geo:latitude,longitude  就是从这修改成GoogleMaps的参数格式

			
		  SQLiteDatabase city_db = SQLiteDatabase.openDatabase(PublicContactActivity.DB_PATH+PublicContactActivity.currentCityID+".db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		  // Looks up correction offsets for this exact latitude and longitude in the current
		  // city's database and adds every matching row to the shop's coordinates. Because pc
		  // itself is changed, a later tap looks up the already shifted coordinates.
		  Cursor cursor = city_db.rawQuery("select offsetlat,offsetlng from Offset where latitude=? and longitude=?",
			         new String[]{pc.latitude+"",pc.longitude+""});
		  while(cursor != null && cursor.moveToNext()){
			  float offsetlat = cursor.getFloat(0);
			  float offsetlng = cursor.getFloat(1);
			  pc.latitude += offsetlat;
			  pc.longitude += offsetlng;
		  }
		  cursor.close();
		  city_db.close();
			// Builds a geo URI that centres at zoom 17 and labels the point with the shop name;
			// runs of "(" become a space and ")" are removed, since the label sits inside
			// parentheses, so "Cafe(East)" becomes "Cafe East".
			i.setData(Uri.parse("geo:"+pc.latitude+","+pc.longitude+"?z=17&q="+pc.latitude+","+pc.longitude+"("+pc.shopName.replaceAll("[(]+", " ").replaceAll("[)]+", "")+")"));
			Log.i("myTag-----",i.getData().toString());
			try
			{
				startActivity(i);
			}
			catch(Exception e) 
			{
                // With no app to handle the geo intent, startActivity throws, and the user is told
                // to install a map app instead.
                AlertDialog  alertDialog =new  AlertDialog.Builder(ShopDetailActivity.this).create();
                alertDialog.setMessage("无法显示，请确认您的设备中已经安装Google地图"); 
                alertDialog.setButton("好",   
                         new  DialogInterface.OnClickListener()   
                         {   
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}   
                         }); 
                // The alert is shown only while the activity is not finishing, since a dialog
                // needs a live window.
                if ( !ShopDetailActivity.this.isFinishing() ){
                    alertDialog.show();
                }
			}
			break;
		case R.id.details:			
			// The container is made visible first and hidden again below when it was already
			// shown, so each tap toggles it; the details label text is cleared on every tap.
			LinearLayout webLinear = (LinearLayout) findViewById(R.id.weblinear);
			webLinear.setVisibility(View.VISIBLE);
			details.setText("");
			if(isWebviewShown){
				webLinear.setVisibility(View.GONE);
				this.isWebviewShown = false;
			}
			else{
				webLinear.setVisibility(View.VISIBLE);
				// The page is loaded only once (htmldown). This client replaces the one set in
				// webView(), so it sets htmldown itself.
				if(!htmldown){
					webView();
					webview.setWebViewClient(new WebViewClient(){
						@Override
						public void onPageFinished(WebView view, String url) {
						htmldown = true;
						ShopDetailActivity.this.findViewById(R.id.progressBar).setVisibility(View.GONE);
						webLinear.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_options_down9patch));
					        super.onPageFinished(view, url);
					     }
					});
				}
				this.isWebviewShown = true;
		    }
		}
	}
	
	/**
	 * Adds one row per number to the telnumber container. Tapping a row opens the dialer directly,
	 * while the arrow icon opens a dialog to dial or send an SMS. Both record dial history with
	 * type 0 for a call and 1 for an SMS.
	 */
	protected void loadTelnum(int shopid){
		if(pc.telNumbers != null){
			LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			LinearLayout telnumbers = (LinearLayout) this.findViewById(R.id.telnumber);
			for(int i=0; i<pc.telNumbers.size(); i++){
				final TelNumber tn = pc.telNumbers.get(i);
				View view = layoutInflater.inflate(R.layout.telnumber_item, null);
				view.setBackgroundResource(R.drawable.list_action_white);
				ImageView img_v = (ImageView) view.findViewById(R.id.imv_v);
				TextView telNum = (TextView) view.findViewById(R.id.number);
				TextView telDesc = (TextView) view.findViewById(R.id.telDesc);
				ImageView img = (ImageView) view.findViewById(R.id.callBT);
				telNum.setText(tn.dispNumber());
				if( highlightTelID == tn.telNumberID ){
					telNum.setTextColor(Color.rgb(37, 107, 158));						
				}else{
					telNum.setTextColor(getResources().getColor(R.color.black));
				}
				img.setBackgroundResource(R.drawable.ioc_jt2);				
				img_v.setBackgroundResource(R.drawable.verified_2x);
				// A zero verified flag hides the badge with INVISIBLE rather than GONE, so the row
				// layout stays aligned with rows that show it.
				if (tn.verified == 0){
					img_v.setVisibility(View.INVISIBLE);
				}else{
					img_v.setVisibility(View.VISIBLE);
				}
				telDesc.setText(tn.telDesc);
				Log.e("电话号码描述", tn.telDesc);
				telnumbers.addView(view);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(ShopDetailActivity.this) 
						.setIcon(0)
						.setTitle(tn.telDesc+" "+tn.dispNumber()) 
					    .setItems(selectedOptions, new DialogInterface.OnClickListener() {  
					        @Override  
					        public void onClick(DialogInterface dialog, int which) {  
	   		        		   switch(which){
	   		        		   //拨打电话开始
	   		        		   case 0:
	   		        			  DialHistoryActivity.addToDialHistory(
	   		        					  pc.shopID, tn.telNumberID,
	   		        					  0
	   		        				 );
						      	  // 拨打电话
	   		        			Intent CallTel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tn.dialNumber()));
	   	        				startActivity(CallTel);
	   	        				ErrorCorrectionActivity.Db_yp("'DS',"+tn.telNumberID+")");
	   		        			  break;
		        		   //拨打电话结束
		        		   //发送短信开始
	   		        		   case 1:
		   		        		   DialHistoryActivity.addToDialHistory(
		          					  pc.shopID, tn.telNumberID,
		          					  1
		          				);
			        		   	// 发短信
			    	        	Uri smsToUri = Uri.parse("smsto://" + tn.smsNumber());
			    	        	Intent msgintent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			    	        	msgintent.putExtra("sms_body", "\n");
			    	        	startActivity(msgintent);
			    	        	ErrorCorrectionActivity.Db_yp("'DC',"+tn.telNumberID+")");
	   		        		   break;
	   		        	   }
  								dialog.dismiss();
					        }  
					   })
					   .show();
					}
				});
				view.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						 DialHistoryActivity.addToDialHistory(
	  		        					  pc.shopID, tn.telNumberID,
	  		        					  0
	  		        				 );
			      	  // 拨打电话
	  		        			Intent CallTel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tn.dialNumber()));
	  	        				startActivity(CallTel);
	  	        				ErrorCorrectionActivity.Db_yp("'DC',"+tn.telNumberID+")");
	  	        				getRunningApp_Task();
					}
					
				});
			}
		}
	}
	/**
	 * Loads the shop's detail page into the web view with JavaScript on. The URL is the server
	 * name from resources, the shop ID, and the WelcomeActivity.uniteAccess query string joined
	 * with '&'.
	 */
	public void webView(){
			webview = (WebView) findViewById(R.id.webView);
			String url = "http://"+ this.getString(R.string.server_api)+"/getdetailinfo.php?shop="+pc.shopID+"&"+WelcomeActivity.uniteAccess;
			Log.e("webUrl",url);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setWebChromeClient(new WebChromeClient() {
				   public void onProgressChanged(WebView view, int newProgress) {
					   super.onProgressChanged(view, newProgress);
					   //进度
					   ShopDetailActivity.this.setProgress(newProgress * 100);
				   }
			     });
			webview.loadUrl(url);
			webview.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					htmldown = true;
					findViewById(R.id.progressBar).setVisibility(View.GONE);
			    }
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					ShopDetailActivity.this.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
						try{	
							view.loadUrl(url); 
						}
						catch(Exception e){
							Message msg = handler.obtainMessage();
					        msg.what = 1;
					        Log.e("异常", "网络连接异常");
		 		    		handler.sendMessage(msg);
						}
					return true;
				}
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// The spinner is hidden on a load error as well as on page finish, so it never
					// stays visible after a failure.
					super.onReceivedError(view, errorCode, description, failingUrl);
					findViewById(R.id.progressBar).setVisibility(View.GONE);
			    }
			});
		 }
	 
	
	 /**
	  * Created with the activity on the UI thread, so handleMessage can touch views; what 1 means
	  * a network failure, shown as a toast with the spinner hidden.
	  */
	 Handler handler = new Handler(){

		 public void handleMessage(Message msg) {
		      super.handleMessage(msg);
		      switch (msg.what) {
		       case 1: { 
		            Toast.makeText(ShopDetailActivity.this, 
		             "网络连接异常", Toast.LENGTH_SHORT
		              ).show();	   
		            findViewById(R.id.progressBar).setVisibility(View.GONE);
		            break; 
		       }
		      }
		 }
	 };

	 /**
	  * Fills the name labels and the category line, then starts the branch query, which later
	  * fills the address and may start the nearby query.
	  */
	 protected void loadShopDetailInfo(){
	        TextView tvs = (TextView)this.findViewById(R.id.shopname);
	        tvs.setText(pc.shopNameWOBR());
	        TextView tves =(TextView) this.findViewById(R.id.tv_shopName);
	        tves.setText(pc.shopNameWOBR()+" "+pc.branchName());
	        TextView tv =(TextView) this.findViewById(R.id.categories);
	        String categoryNames = "";
	        int count= 0;
	        for( int i = 0; i < pc.shopTags.size(); i++ ){
	        	Category c = PublicContactActivity.categoryIndex.get(pc.shopTags.get(i));
	        	if(categoryNames.indexOf(c.categoryName) < 0 ){
	        		if(++count < 5){
	        		categoryNames += c.categoryName+"　";
	        		}
	        		else if(count == 5){
	        			categoryNames += c.categoryName.substring(0,1)+"...";
	        		}
	        		if(count == 2){
	        			categoryNames +="\n";
	        		}
	        	}
	           	}
	       // The result is appended to the label's existing text, which keeps any prefix set in
	       // the layout.
	       tv.setText(tv.getText().toString()+categoryNames);
	       new loadBranchShops().execute("4");
	 }
	 
	 /**
	  * Branch list mode: 0 means more than five branches exist and only four are shown with a
	  * "show all" row, 1 means every branch fits, and 99999 means the full list was requested;
	  * values of 2 or more stop the nearby query from starting again.
	  */
	 private int showAllBranch = 0;
	 public class loadBranchShops extends AsyncTask<String, String, String> {
			@Override
			protected String doInBackground(String... params) {
				String orderBy ="";
				// With a known position, branches are sorted by the sum of absolute latitude and
				// longitude differences, so (30.1, 119.9) is 0.2 from (30.0, 120.0).
				if(!(pc.latitude == 0 || pc.longitude == 0)){
					orderBy = " ORDER BY abs(latitude-" + pc.latitude + ")+abs(longitude-" + pc.longitude+")";
				}
				// Branches are other shops whose name starts with this shop's name without the
				// branch part; quotes are doubled for the SQL literal. The limit is the parameter
				// followed by the digit 2, so "4" gives LIMIT 42 and "99999" gives LIMIT 999992.
				String sql = "SELECT * FROM PublicContact WHERE Name LIKE '"+pc.shopNameWOBR().replaceAll("'", "''")+"%' AND ShopID<>"+pc.shopID + orderBy+" LIMIT "+Integer.valueOf(params[0])+"2"; 
				branchList = PublicContactActivity.getPublicContactsFromDB(sql);
							return "";
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);					
				if(branchList.size() == 0){
					findViewById(R.id.other_shop).setVisibility(View.GONE);
					findViewById(R.id.noOtherShops).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.other_shop).setVisibility(View.VISIBLE);
					findViewById(R.id.noOtherShops).setVisibility(View.GONE);
					LayoutInflater layoutInflater = (LayoutInflater) ShopDetailActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
					LinearLayout branchShops = (LinearLayout)findViewById(R.id.othershop);
					// Old rows are removed first because the "show all" tap runs this task again
					// into the same container.
					branchShops.removeAllViews();
					// On the first run, exactly five results or fewer than five switch to mode 1,
					// and the loop then shows up to five. Six or more keep mode 0, so four rows
					// are shown and a "show all" row is added.
					if((showAllBranch == 0 && branchList.size() == 5)||branchList.size()<5){
						   showAllBranch = 1;
					}
					for(int i=0; i<Math.min(branchList.size(),showAllBranch+4); i++){
						final View view = layoutInflater.inflate(R.layout.item, null);
						view.setBackgroundResource(R.drawable.list_action_white);
						//设置店铺种类图标
				        int shopIconID = PublicContactActivity.getCategoryIconResID(branchList.get(i).shopID, branchList.get(i).shopTags);
				        final ImageView imv = (ImageView) view.findViewById(R.id.shopIcon);
						imv.setImageResource(shopIconID);
						((ImageView) view.findViewById(R.id.detailIcon)).setImageResource(R.drawable.icon_detail_indicator);
						
						final TextView name1 = (TextView) view.findViewById(R.id.shopNameWOBR);
						name1.setText(branchList.get(i).shopNameWOBR());
						final TextView name2 = (TextView) view.findViewById(R.id.branchName);
						name2.setText(branchList.get(i).branchName());
						final int shopid = branchList.get(i).shopID;
						view.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0) {
								Bundle mBundle = new Bundle();
								// Opening a branch starts a new instance of this activity with no
								// highlight extra, so no number is highlighted there.
								Intent intent = new Intent(ShopDetailActivity.this,ShopDetailActivity.class);
								Log.e("ShowDetail", shopid+"");
								mBundle.putInt("shopId", shopid);
								intent.putExtras(mBundle);
								startActivity(intent);
							}							
						});						
						branchShops.addView(view);
					}
					if (showAllBranch == 0){
						final TextView tv = new TextView(ShopDetailActivity.this);
						tv.setText("显示所有分店");
						tv.setGravity(Gravity.CENTER);
						tv.setTextColor(Color.BLACK);
						tv.setTextSize(16f);
						tv.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0) {
								// The mode is set before the re-run, so the second onPostExecute
								// shows every result and adds no "show all" row.
								showAllBranch = 99999;
								new loadBranchShops().execute("99999");
							}
							
						});
						tv.setBackgroundResource(R.drawable.list_action_white);
						int convertDP = 48;
						final float scale = getResources().getDisplayMetrics().density;
						// A 48 dp row height is converted to pixels with the screen density, for
						// example 96 px at density 2.0.
						int height = (int) (convertDP * scale);
						tv.setHeight(height); 
						branchShops.addView(tv);					
					}
				}
				// Nearby shops are loaded only for a shop with a position and only after the first
				// branch load; a "show all" re-run leaves the nearby list already shown in place.
				if(!(pc.latitude == 0 || pc.longitude == 0) 
						&& (showAllBranch < 2)){
					LoadNearShop = new loadNearShops();
					LoadNearShop.execute();
				}
				// An empty address shows the no-address text instead of a blank line.
				if( pc.address.equals("") ){
					shopaddress.setText("暂无地址信息");
				}else{
					shopaddress.setText(pc.address);
				}				
			}		
	 }
	 
	 
	 public class loadNearShops extends AsyncTask<String, String, String>{
			protected String doInBackground(String... params){
				// Takes the five shops nearest by the same latitude plus longitude distance,
				// skipping this shop and any shop with latitude 0.
				String sql = "SELECT ShopID,Name,Ranking,Tag,latitude,longitude ,address FROM PublicContact WHERE latitude <> 0 AND ShopID <>"+pc.shopID+  
			                 " ORDER BY abs(latitude-" + pc.latitude + ")+abs(longitude-" + pc.longitude+")"+" LIMIT 5"; 
				nearShopList = PublicContactActivity.getPublicContactsFromDB(sql);
				return "";
			}
	   	    protected void onPostExecute(String result){
	   	    	super.onPostExecute(result);
				LayoutInflater layoutInflater = (LayoutInflater) ShopDetailActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);

				LinearLayout nearshops = (LinearLayout) ShopDetailActivity.this.findViewById(R.id.nearshop);
				// The section is made visible before rows are added and stays visible even when
				// the query finds nothing.
				findViewById(R.id.near_shop).setVisibility(View.VISIBLE);
				for(int i = 0; i < nearShopList.size(); i++){

					final View view = layoutInflater.inflate(R.layout.item, null);
					view.setBackgroundResource(R.drawable.list_action_white);
					//设置店铺种类图标
			        int shopIconID = PublicContactActivity.getCategoryIconResID(nearShopList.get(i).shopID, nearShopList.get(i).shopTags);
			        final ImageView imv = (ImageView) view.findViewById(R.id.shopIcon);
					imv.setImageResource(shopIconID);
					((ImageView) view.findViewById(R.id.detailIcon)).setImageResource(R.drawable.icon_detail_indicator);
					
					final TextView name1 = (TextView) view.findViewById(R.id.shopNameWOBR);
					name1.setText(nearShopList.get(i).shopNameWOBR());
					final TextView name2 = (TextView) view.findViewById(R.id.branchName);
					name2.setText(nearShopList.get(i).branchName());
					final int shopid = nearShopList.get(i).shopID;
					// Each row captures its own shop ID in a final local, so a tap opens the shop
					// for that row.
					view.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							Bundle mBundle = new Bundle();
							Intent intent = new Intent(ShopDetailActivity.this,ShopDetailActivity.class);
							mBundle.putInt("shopId", shopid);
							intent.putExtras(mBundle);
							startActivity(intent);
						}							
					});
					
					nearshops.addView(view);
				}
			}

	   	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	   	        if ((keyCode == KeyEvent.KEYCODE_BACK)  
	   	                && event.getRepeatCount() == 0) 
	   	        	ShopDetailActivity.this.finish();
	   	        return true;  
	   	    }  
	 }
 }
