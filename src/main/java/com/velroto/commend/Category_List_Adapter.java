/*
 * Adapter for the first-level category list. The constructor edits the caller's list in place: it
 * removes the first entry named 全部 and the first named 热线电话, then inserts a synthetic 全部分类 entry
 * with ID 0 at index 0. getView inflates a fresh row for every call and styles it in one of three
 * ways. A row is styled as the header if its name is 全部分类, as selected if its position equals
 * PublicContactActivity.clickthis, and as a normal row otherwise.
 */
package com.velroto.commend;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.yphz.R;
import com.velroto.yphz.Category;
import com.velroto.yphz.PublicContactActivity;

import java.util.ArrayList;

public class Category_List_Adapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Category> category_list;
	private ArrayList<Category> tempcategory_One;
	
	public Category_List_Adapter(Context context,
			ArrayList<Category> category_list) {
		super();
		inflater = LayoutInflater.from(context);

		// No copy is made, so tempcategory_One, category_list and the caller's list are the same
		// object and the caller sees the removals and the inserted header.
		this.tempcategory_One = category_list;
		// The loop stops after the first match, so only one entry is removed. It also never steps
		// past the element that shifts into index i.
		for (int i = 0; i < tempcategory_One.size(); i++) {
			if (tempcategory_One.get(i).categoryName.equals("全部")) {
				tempcategory_One.remove(i);
				break;
			}
		}

		for (int i = 0; i < tempcategory_One.size(); i++) {
			if (tempcategory_One.get(i).categoryName.equals("热线电话")) {
				tempcategory_One.remove(i);
				break;
			}
		}

		// getView recognises the header by its name, not by ID 0, so any entry named 全部分类 gets
		// header styling.
		Category cg = new Category();
		cg.categoryName = "全部分类";
		cg.categoryID =0;
		tempcategory_One.add(0, cg);
		this.category_list = tempcategory_One;
	}

	@Override
	public int getCount() {
		System.out.println("getcount"+category_list.size());
		return category_list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Category object, so callers index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
System.out.println("getView/////////////////////////////");
		// convertView is ignored and a new row is inflated each time. Because of this, layout
		// params and backgrounds set for the header or selected row never carry over to another
		// position.
		View view = inflater.inflate(R.layout.category_list_item, null);
		Holder myHolder = new Holder();

		myHolder.categoryIcon = (ImageView) view.findViewById(com.velroto.yphz.R.id.category_img);
		myHolder.categoryName = (TextView) view.findViewById(com.velroto.yphz.R.id.category_name);
		// Both categoryID and categoryName refer to the category_name view. The name text written
		// later in each branch therefore replaces the ID text.
		myHolder.categoryID = (TextView) view.findViewById(com.velroto.yphz.R.id.category_name);
		if (category_list.get(position).categoryName
				.equals("全部分类")) {
			myHolder.categoryName.setText(category_list.get(position).categoryName);
			myHolder.categoryName.setTextSize(14f);

			// The header row spans the full width at a fixed height of 72 pixels.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, 72);
			view.setLayoutParams(lp);
			view.setBackgroundResource(com.velroto.yphz.R.drawable.category1_title);
		}
		else if(position == PublicContactActivity.clickthis){
			
			// The selected row's icon is looked up by name: for example, ID 5 gives
			// list_cicon_5_1_2x. getIdentifier returns 0 when no such drawable exists, which
			// triggers the fallback icon.
			int categoryImgID = view
					.getResources()
					.getIdentifier(
							"list_cicon_"
									+ category_list.get(position).categoryID
									+ "_1_2x",
							"drawable",
							view.getContext().getPackageName());
			if (categoryImgID == 0) {
				categoryImgID = com.velroto.yphz.R.drawable.list_cicon_10_1_2x;
			}
			String categoryName = category_list.get(position).categoryName;
			myHolder.categoryID.setText(String.valueOf(category_list
					.get(position).categoryID));

			myHolder.categoryIcon
					.setBackgroundResource(categoryImgID);
			myHolder.categoryName.setText(categoryName);
			view.setBackgroundResource(com.velroto.yphz.R.drawable.category1_clicked_bg);
		}else {
			// Unselected rows use the list_cicon_<id>_2x variant and have the same fallback as the
			// selected row.
			int categoryImgID = view
					.getResources()
					.getIdentifier(
							"list_cicon_"
									+ category_list.get(position).categoryID
									+ "_2x",
							"drawable",
							view.getContext().getPackageName());
			if (categoryImgID == 0) {
				categoryImgID = com.velroto.yphz.R.drawable.list_cicon_10_1_2x;
			}
			String categoryName = category_list.get(position).categoryName;
			myHolder.categoryID.setText(String.valueOf(category_list
					.get(position).categoryID));

			myHolder.categoryIcon
					.setBackgroundResource(categoryImgID);
			myHolder.categoryName.setText(categoryName);
		}
		return view;
	}

	public class Holder {
		ImageView categoryIcon;
		TextView categoryName;
		TextView categoryID;
	}

	/**
	 * Logs each call, then delegates unchanged to BaseAdapter.
	 */
	public void notifyDataSetChanged() {
		Log.e("notifyDataSetChanged", "notifyDataSetChanged");
		super.notifyDataSetChanged();
	}

}
