/*
 * Holds one phone number and its parts and formats it by filling a template taken from saved
 * preferences. dialNumber and smsNumber use the user's U_ settings and leave out the extension,
 * while dispNumber uses the C_ settings and appends it. Each picks the local template when the
 * country and area match the saved ones, the domestic template for another area and the
 * international template for another country, then passes it to replaceNumber.
 */
package com.velroto.yphz;

import android.content.SharedPreferences;
import android.util.Log;

public class TelNumber 
{
    public int telNumberID;
    public String telDesc;
    public String telNumber;
    public String countryCode, areaCode;
    public String extNumber;
    public String numberType;
    public int verified, highlighted;
    
    /**
     * dp is a template in which X, Y and Z are replaced by the country code, the area code and the
     * number. Example: "+XYZ" with 86, 10 and 1234 gives "+86101234". Empty parts can leave "--",
     * which is collapsed to a single "-". With useIp, a saved IP prefix U_IP goes before the
     * number.
     */
    protected String replaceNumber(String dp,
            String cc, String ac, String nm, String ex, boolean useIp)
    {
        // The replacements run in the order X, Y, Z, so an X or Y that appears inside a value
        // already put in would be replaced by a later step.
        String resultStr = dp
            .replace("X", cc)
            .replace("Y", ac)
            .replace("Z", nm);
        
        if (ex.length() > 0)
        {
            resultStr += " 转 " + ex;
        }
        // Example: the template "X-Y-Z" with an empty area code gives "86--1234", which becomes
        // "86-1234".
        resultStr = resultStr.replaceAll("--", "-");
        String ip = PublicContactActivity.sharedPreferences().getString("U_IP", "");
        Log.e("IP", ip);
        
        // If only "+" is left, every part was empty, so an empty string is returned instead.
        if(resultStr.equals("+")){
        	resultStr="";
        }
        // The IP prefix is added only to a result that is not empty, so an all-empty number stays
        // empty.
        if (useIp && ip.length() > 0 && resultStr.length() > 0) {
            resultStr = ip + resultStr;
        }

        return resultStr;
    }
    
    protected String dialNumber(boolean allowIP)
    {
        SharedPreferences sp = PublicContactActivity.sharedPreferences();

        // If nothing is saved, the country code defaults to 86 and each template to "+XYZ".
        String cc = sp.getString("U_CountryCode", "86");
        String ac = sp.getString("U_AreaCode", "");
        String cac = sp.getString("C_AreaCode", ""); // current area code
        String ddd = sp.getString("U_DDD", "+XYZ");
        String idd = sp.getString("U_IDD", "+XYZ");
        String local = sp.getString("U_Local", "+XYZ");
        String s;
        // An empty country code counts as the user's own country.
        if (countryCode.equals(cc) || countryCode.length() == 0)
        {
            // Example: with saved area 10, a number in area 21 takes the domestic template and may
            // get the IP prefix; area 10, an empty area or "0" takes the local template, which
            // never gets it.
            if (areaCode.equals(ac) || areaCode.length() == 0||areaCode.equals("0")){
                s = replaceNumber(local, countryCode, areaCode, telNumber, "", false);
            }
            else{
                s = replaceNumber(ddd, countryCode, areaCode, telNumber, "", allowIP);
            }
        }
        else
        {
        	// Abroad, an area code of "0" is replaced by the current area code C_AreaCode.
        	if(areaCode.equals("0")){
        		s = replaceNumber(idd, countryCode, cac, telNumber, "", allowIP);
        	}
        	else s = replaceNumber(idd, countryCode, areaCode, telNumber, "", allowIP);
        }

        return s;
    }
    
    public String dialNumber()
    {
        return dialNumber(true);
    }
    
    public String smsNumber()
    { 
        return  dialNumber(false);
    }
 
    public String dispNumber()
    {
        SharedPreferences sp = PublicContactActivity.sharedPreferences();

        String cc = sp.getString("C_CountryCode", "86");
        String ac = sp.getString("C_AreaCode", "");
        String ddd = sp.getString("C_DDD", "+XYZ");
        String idd = sp.getString("C_IDD", "+XYZ");
        String local = sp.getString("C_Local", "+XYZ");
        
        String s;
        if (countryCode.equals(cc) || countryCode.length() == 0)
        {
            if (areaCode.equals(ac) || areaCode.length() == 0||areaCode.equals("0"))
                s = replaceNumber(local, countryCode, areaCode, telNumber, extNumber, false);
            else
                s = replaceNumber(ddd, countryCode, areaCode, telNumber, extNumber, false);
        }
        else
        {
        	if(areaCode.equals("0")){
				// Here an area code of "0" abroad is replaced by the saved C_AreaCode read above,
				// as dialNumber does.
				s = replaceNumber(idd, countryCode, ac, telNumber, extNumber, false);
			}
			else s = replaceNumber(idd, countryCode, areaCode, telNumber, extNumber, false);
        }
        
        return s;
    }
}
