/*
 * Builds a search spelling for each city on a background thread and writes it into the given City
 * objects, so a list shared with the caller gains cityNamePinyin in place.
 */
package com.velroto.thread;

import com.velroto.commend.ConverPinYin;
import com.velroto.yphz.City;

import java.util.List;

public class CityPinYinThread extends Thread {
	private String strPinyin = "";
	private String strPinyinShort = "";
	private List<City> allCity;

	public CityPinYinThread(List<City> allCity) {
		this.allCity = allCity;
	}

	public void run() {
		for (int i = 0; i < allCity.size(); i++) {
			if(allCity.get(i).cityName!=null){
				strPinyin="";
				strPinyinShort="";
				for (int j = 0; j < allCity.get(i).cityName.length(); j++) {
					String spell = ConverPinYin.getFullSpell(allCity.get(i).cityName.charAt(j) + "");
					String initial = spell.charAt(0) + "";
					strPinyin += spell;
					strPinyinShort += initial;
				}
				// The full spelling comes first, then the initials: spellings "bei" and "jing"
				// give "beijingbj". getFullSpell must return at least one character per character,
				// since charAt(0) is taken.
				allCity.get(i).cityNamePinyin = strPinyin + strPinyinShort;
			}
		}
	}
}
