package com.velroto.yphz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picker for a category: the chosen child's categoryID is returned to the caller in the
 * "categoryID" extra.
 */
public class selectCategoryActivity extends Activity{
	private ExpandableListView expanlist;//可展开的listView
	private int resultCode=0;
	private ArrayList<Category> categoryListL1 = null;
	private ArrayList<ArrayList<Category>> categoryListL2 = null;
	
	ArrayList<HashMap<String,String>> listitem =new ArrayList<HashMap<String,String>>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_list);
        // Both lists are fresh copies of the PublicContactActivity lists, so the removals and
        // added entries below never touch the shared lists.
        categoryListL1 = new ArrayList<Category>();
        categoryListL2 = new ArrayList<ArrayList<Category>>();
         for(int i=0;i<PublicContactActivity.categoryListL1.size();i++)
         {
        	 Category cg = new Category();
        	 cg.categoryID = PublicContactActivity.categoryListL1.get(i).categoryID;
        	 cg.categoryName = PublicContactActivity.categoryListL1.get(i).categoryName;
        	 // The group with categoryID 1 is left out of the groups shown here.
        	 if(cg.categoryID != 1){
        		 categoryListL1.add(cg);
        	 }
         }
         for(int i=0;i<PublicContactActivity.categoryListL2.size();i++)
         {
        	 ArrayList<Category> arrCate = new ArrayList<Category>();
        	 for(int j=0;j<PublicContactActivity.categoryListL2.get(i).size();j++){
        		 Category list2 = new Category();
        		 list2.categoryID = PublicContactActivity.categoryListL2.get(i).get(j).categoryID;
        		 list2.categoryName = PublicContactActivity.categoryListL2.get(i).get(j).categoryName;
        		 list2.parentID = PublicContactActivity.categoryListL2.get(i).get(j).parentID;
        		 if(list2.parentID != 1){
        			 arrCate.add(list2);
        		 }
        	 } 
        	 // One child list is added per group shown, even when it ends up empty, so child lists
        	 // match the groups by position.
        	 if(PublicContactActivity.categoryListL1.get(i).categoryID != 1){
        		 categoryListL2.add(arrCate);
        	 }
         }
         // With more than ten groups, the first remaining group and its child list are dropped.
         // After that, child list i is shown under group i purely by position.
         if(categoryListL1.size()>10)
         {
        	 categoryListL1.remove(0);
             categoryListL2.remove(0);
         	 // append a "more" entry to each group's children
         	 for (int i = 0; i < categoryListL1.size(); i++){
       		    String cateName = categoryListL1.get(i).categoryName;
   		          int cateID = categoryListL1.get(i).categoryID;
		          Category  cg = new Category();
	        	  cg.categoryName="更多"+cateName;
	        	  cg.categoryID=cateID;
	        	  // This assumes there are at least as many child lists as groups after the
	        	  // removals above.
	        	  categoryListL2.get(i).add(cg);
        	    }
         }
         Log.e("长度",""+categoryListL1.size()+"Cate2"+categoryListL2.size());
         Log.e("变化后的长度",""+categoryListL1.size()+"Cate2"+categoryListL2.size());
         expanlist=(ExpandableListView) findViewById(R.id.expendlist);
         Log.e("状态","ONCreate+++++++++++++++++++++++");
		 ExpandableListAdapter CLExpandableListAdapter = new MyExpandableListAdapter();
		 expanlist.setAdapter(CLExpandableListAdapter);
		 expanlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition,long id) {
        		// The index comes from the adapter's own lists, so it matches the row that was
        		// tapped.
        		int categoryID = categoryListL2.get(groupPosition).get(childPosition).categoryID;
        		Intent  mIntent = new Intent();
        		mIntent.putExtra("categoryID", categoryID);
				// resultCode is always 0 here, so callers tell a pick from a back press only by
				// whether the extra is present.
				setResult(resultCode, mIntent);
				selectCategoryActivity.this.finish();
				return false;
			}
        });
    }
	
	@Override
	protected void onStop() {
		
       super.onStop();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Only the first back event finishes the activity, with an empty result Intent. Back is
		// always consumed; other keys get their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			Intent  mIntent = new Intent();
		    setResult(resultCode, mIntent);
			this.finish();
	} 

	    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event); 
	} 

	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		/** Gets the data associated with the given child within the given group. */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			
			return categoryListL2.get(groupPosition).get(childPosition);
		}

		/** Gets the ID for the given child within the given group. */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// IDs are category IDs, which hasStableIds relies on. The appended "more" child reuses
			// its group's ID, so child IDs are unique only within their own group.
			return categoryListL2.get(groupPosition).get(childPosition).categoryID;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			// Return a child view.  
			 TextView textView = getGenericView(); 
			 Category category = (Category)this.getChild(groupPosition, childPosition );
			 textView.setText(category.categoryName );  
			 textView.setTextColor(getResources().getColor(R.color.blue));
			 textView.setTextSize(18);
			 textView.setBackgroundResource(R.drawable.list_action);
			   return textView;  
		}
		
		
		public TextView getGenericView(){  
			// Layout parameters for the ExpandableListView 
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(  
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
			// A new view is built on every call and convertView is never reused.
			TextView textView = new TextView(selectCategoryActivity.this); 
			textView.setLayoutParams(lp);
			// Center the text vertically  
			textView.setGravity(Gravity.CENTER_VERTICAL);  
			// Set the text starting position
			textView.setPadding(80, 0, 0, 0);
			return textView; 
		   } 
		/** Gets the number of children in a specified group. */
		@Override
		public int getChildrenCount(int groupPosition) {
		return categoryListL2.get(groupPosition).size();   
			
		}

		/** Gets the data associated with the given group. */
		@Override
		public Object getGroup(int groupPosition) {   
				return categoryListL1.get(groupPosition);   

		}

		/** Gets the number of groups. */
		@Override
		public int getGroupCount() {
			return categoryListL1.size();
		}
		
		/** Gets the ID for the group at the given position. */  
		@Override    
		public long getGroupId(int groupPosition) {   
			return categoryListL1.get(groupPosition).categoryID;
			
		} 

		@Override    
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {   
			// Return a group view.   
			TextView textView = getGenericView();   
		    Category category = (Category)this.getGroup(groupPosition);
			textView.setText(category.categoryName );  
			// 设置一级列表的TextExt背景图
			textView.setBackgroundResource(R.drawable.list_action);
			textView.setTextColor(getResources().getColor(R.color.blue));
			textView.setTextSize(20);
			return textView; 
			
		}   @Override     public boolean   hasStableIds()   {    
			    return true;   
		}   
		 
		// 二级列表可否可被选择，当然是确定了   
		@Override   
		public boolean isChildSelectable(int groupPosition, int childPosition) {                         
			return true;   
		}
	
	}

}
