/*
 * Holds one shop listing with its location, tags and phone numbers, and splits the shop name at
 * its first "(" into a base name and a branch name.
 */
package com.velroto.beans;

import java.util.ArrayList;

public class PublicContact {
	public int shopID;
	public int ranking;
	public String shopName;
	public float longitude;
	public float latitude;
	public int cityID;
	public ArrayList<Integer> shopTags;
	public ArrayList<TelNumber> telNumbers;

	/**
	 * Example: for "Shop(East)", this returns "Shop" and branchName returns "East". A name that
	 * starts with "(" is returned whole, and branchName then gives "".
	 */
	public String shopNameWOBR() {
		if (shopName == null)
			return "";
		int i = shopName.indexOf("(");
		return i > 0 ? shopName.substring(0, i) : shopName;
	}

	public String branchName() {
		if (shopName == null)
			return "";
		int i = shopName.indexOf("(");
		if (i <= 0)
			return "";
		int j = shopName.indexOf(")");
		if (j <= i)
			return "";
		return shopName.substring(i + 1, j);
	}
}
