/*
 * Adapter for the shop list. Rows are recycled through a view holder stored as the row's tag. Each
 * row shows the shop name without its branch, the branch name, and a category icon from
 * PublicContactActivity.getCategoryIconResID. It also shows an approximate distance from the
 * activity's current position, and a phone label and number from
 * PublicContactActivity.load_shopTEl.
 */
package com.velroto.commend;

import android.content.Context;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velroto.yphz.PublicContact;
import com.velroto.yphz.PublicContactActivity;
import com.velroto.yphz.R;
import com.velroto.yphz.TelNumber;

import java.util.ArrayList;

public class PublicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<PublicContact> publicContactList;
	/**
	 * Incremented on every getView call.
	 */
	private int count = 0;

	public PublicAdapter(Context context,
			ArrayList<PublicContact> publicContactList) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.publicContactList = publicContactList;
	}

	@Override
	public int getCount() {
		return publicContactList.size();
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
		
		count ++;
		Holder myHolder;
		// A holder is built only for newly inflated rows. A recycled row reuses its holder, so
		// every view below must be set for each position or it would show the previous shop's
		// data.
		if (convertView == null) {
			myHolder = new Holder();
			convertView = inflater.inflate(R.layout.publiccontact_item, null);

			myHolder.shopName = (TextView)  convertView.findViewById(R.id.shopNameWOBR);
			myHolder.shopTel = (TextView) convertView.findViewById(R.id.detailIcons);
			myHolder.shopBranch = (TextView) convertView.findViewById(R.id.branchName);
			myHolder.shopDistance = (TextView) convertView.findViewById(R.id.distanceIndicator);
			myHolder.shopIcon = (ImageView) convertView.findViewById(R.id.shopIcon);
			convertView.setTag(myHolder);
		} else {
			myHolder = (Holder) convertView.getTag();
		}

		final PublicContact pc = publicContactList.get(position);
		int shopIconID= PublicContactActivity.getCategoryIconResID(
				publicContactList.get(position).shopID, publicContactList.get(position).shopTags);
		myHolder.shopName.setText(pc.shopNameWOBR());
		// A ranking below 100000 gives a blue name and anything else gives black. Both branches
		// set the colour so that a recycled row cannot keep the previous colour.
		if (pc.ranking < 100000)
			myHolder.shopName.setTextColor(context.getResources().getColor(
					R.color.blue));
		else
			myHolder.shopName.setTextColor(context.getResources().getColor(
					R.color.black));
		myHolder.shopBranch.setText(pc.branchName());
		myHolder.shopIcon.setBackgroundResource(shopIconID);

		// Coordinates of exactly 0,0, either for the current position or for the shop, are treated
		// as unknown and leave the distance blank.
		if (((PublicContactActivity.currentLat == 0.0) && (PublicContactActivity.currentLng == 0.0))
				|| ((publicContactList.get(position).longitude == 0.0f) && (publicContactList.get(position).latitude == 0.0f))) {
			myHolder.shopDistance.setText("");
		} else {
			// Flat-earth approximation, 111 km per degree
			double d  = Math.sqrt(
					(PublicContactActivity.currentLat - publicContactList.get(position).latitude)
							* (PublicContactActivity.currentLat - publicContactList.get(position).latitude) * 111 * 111
							+ Math.pow((PublicContactActivity.currentLng - publicContactList
									.get(position).longitude)
									* 111
									* FloatMath
											.cos((float) Math.toRadians(publicContactList.get(position).latitude)), 2));
			// d is in kilometres. The latitude difference is scaled by 111 and the longitude
			// difference by 111 × cos(shop latitude). Example: a shop 0.01° north at the same
			// longitude gives d = 1.11, shown as "1.1km".
			myHolder.shopDistance.setText(String.format("%.1f", d) + "km");

		}
		/**
		 * 加载电话号码文本及类别
		 */
		// The phone number is loaded again on every row draw.
		TelNumber tn = PublicContactActivity.load_shopTEl(pc.shopID);
		// The label falls back to 电话： when telDesc is null or empty. tn must not be null, and a
		// null telNumber would be shown as the text "null".
		String desc; 
		if (tn.telDesc!=null && !tn.telDesc.equals("")) {
			desc = tn.telDesc;
		} else {
			desc = "电话：";
		}
		myHolder.shopTel.setText(desc+" "+tn.telNumber);
		
		return convertView;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	public class Holder {
		ImageView shopIcon;
		TextView shopName;
		TextView shopTel;
		TextView shopBranch;
		TextView shopDistance;
	}

}
