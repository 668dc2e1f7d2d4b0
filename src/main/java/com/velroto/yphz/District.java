/*
 * Holds one district's ID and name along with its city's ID.
 */
package com.velroto.yphz;

public class District {//区域的class，如某区，某区域
    public int CityID;
    public int Districtid;
    public String Districtname;
}
