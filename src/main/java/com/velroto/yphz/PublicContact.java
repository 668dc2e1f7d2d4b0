/*
 * Data holder for a shop. shopNameWOBR and branchName split a name such as "Store(East)" into
 * "Store" and "East".
 */
package com.velroto.yphz;

import java.util.ArrayList;

/*
 * PublicContact {
 * shopID
 * shopName
 * cityID
 * telNumbers [ [xxx,fixedline] [yyy,mobile] ]
 * latitude
 * longitude
 * address
 * shopTags
 * ranking
 * }
 */

public class PublicContact {
	public int shopID;
	public String shopName;
	public int cityID;
	public ArrayList<TelNumber> telNumbers;
	public float latitude, longitude;
	public String address;
	public ArrayList<Integer> shopTags;
	public int ranking;

	public String shopNameWOBR(){
		String nbr;
		if(shopName==null) nbr= "";
		else{
			// sIndex > 0 keeps a name that starts with "(" whole.
			int sIndex = shopName.indexOf("(");
			if (sIndex > 0)
				nbr= shopName.substring(0, sIndex);
			else nbr= shopName;

		}
		return nbr;
	};

	public String branchName(){
		String nbr;
		// shopName must be non-null here. A name with "(" but no later ")", such as "A(B", yields
		// "".
		int sIndex = shopName.indexOf("(");
		if (sIndex > 0){
			int eIndex = shopName.indexOf(")");
			if(eIndex > sIndex)  nbr =shopName.substring(sIndex+1, eIndex);
			else nbr= "";
		}
		else nbr ="";
		return nbr;
	};


}
