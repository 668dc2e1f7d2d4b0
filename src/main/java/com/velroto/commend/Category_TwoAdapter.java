/*
 * Adapter for the second-level categories under a chosen parent. Callers must set titleCatory
 * before calling notifyDataSetChanged. That call rebuilds the displayed list as titleCatory
 * followed by categoryList2. Before the first such call, the displayed list is categoryList2
 * itself, with no title row. getView styles a row as the title when its categoryID equals its
 * parentID, as selected when its position equals PublicContactActivity.click2This, and as a plain
 * row otherwise.
 */
package com.velroto.commend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroto.yphz.Category;
import com.velroto.yphz.PublicContactActivity;
import com.velroto.yphz.R;

import java.util.ArrayList;

public class Category_TwoAdapter extends BaseAdapter {

	public ArrayList<Category> categoryList2;
	public Category titleCatory;
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Category> temp_categoryL2;

	public Category_TwoAdapter(Context context,
			ArrayList<Category> categoryList2) {
		inflater = LayoutInflater.from(context);

		this.context = context;
		this.categoryList2 = categoryList2;
		// The displayed list starts as the same object as categoryList2. After
		// notifyDataSetChanged it is a new list, so later edits to categoryList2 appear only after
		// the next notifyDataSetChanged.
		temp_categoryL2 = categoryList2;
	}

	public void notifyDataSetChanged() {

		temp_categoryL2 = new ArrayList<Category>();
		// Requires titleCatory to be non-null and categoryList2 to have at least one element. The
		// title row is detected in getView by categoryID == parentID, so it is styled as the title
		// only if titleCatory.categoryID equals the children's parentID.
		titleCatory.parentID = categoryList2.get(0).parentID;
		temp_categoryL2.add(0, titleCatory);
		temp_categoryL2.addAll(categoryList2);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return temp_categoryL2.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the title row's margins, text size and height
		// never carry over to other positions.
		View view = inflater.inflate(R.layout.category_list2_item, null);
		Holder myHolder = new Holder();

		myHolder.cateogry2Icon = (ImageView) view
				.findViewById(R.id.category2_img);
		myHolder.category2Name = (TextView) view
				.findViewById(R.id.category2_name);
		myHolder.category2Id = (TextView) view.findViewById(R.id.category2_id);
		// title row: the parent category itself
		if (temp_categoryL2.get(position).categoryID == temp_categoryL2.get(position).parentID) {
			// The title icon name is list_cicon_<id>_2_2x, for example list_cicon_7_2_2x for ID 7.
			// If that drawable is missing, getIdentifier returns 0 and list_cicon_10_1_2x is used.
			int categoryImg2ID = view
					.getResources()
					.getIdentifier(
							"list_cicon_"
									+ temp_categoryL2.get(position).categoryID
									+ "_2_2x",
							"drawable",
							view.getContext().getPackageName());
			if (categoryImg2ID == 0) {
				categoryImg2ID = R.drawable.list_cicon_10_1_2x;
			}
			myHolder.cateogry2Icon.setBackgroundResource(categoryImg2ID);
			myHolder.cateogry2Icon.setVisibility(View.VISIBLE);
			myHolder.category2Name.setText(temp_categoryL2.get(position).categoryName);
			myHolder.category2Name.setTextSize(16f);
			myHolder.category2Name.setTextColor(context.getResources().getColor(R.color.orange));
			myHolder.category2Id.setText(String.valueOf(temp_categoryL2
					.get(position).categoryID));
			RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 60 on the left and 20 on the top.
			lps.setMargins(60, 20, 0, 0);
			myHolder.category2Name.setLayoutParams(lps);

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, 72);
			view.setLayoutParams(lp);
			view.setBackgroundResource(R.drawable.category2_title);
		} 
		// clicked row
		else if(position == PublicContactActivity.click2This){
				myHolder.category2Name.setText(temp_categoryL2.get(position).categoryName);
				myHolder.category2Name.setTextColor(context.getResources().getColor(R.color.orange));
				myHolder.category2Id.setText(String.valueOf(temp_categoryL2
						.get(position).categoryID));
				myHolder.cateogry2Icon.setVisibility(View.GONE);
				view.setBackgroundResource(R.drawable.category2_clicked_bg);
				// click2This is reset to 0 after the selected row is drawn once, so a later redraw
				// of that row gets the plain style. While a title row sits at position 0, the
				// title branch is checked first, so 0 selects no child row.
				PublicContactActivity.click2This = 0;
		}
		
		// ordinary row
		else {
			myHolder.category2Name.setText(temp_categoryL2.get(position).categoryName);
			myHolder.category2Id.setText(String.valueOf(temp_categoryL2
					.get(position).categoryID));
			myHolder.cateogry2Icon.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.category2_item_bg);
		}
		return view;
	}

	class Holder {
		private ImageView cateogry2Icon;
		private TextView category2Name;
		private TextView category2Id;
	}
}
