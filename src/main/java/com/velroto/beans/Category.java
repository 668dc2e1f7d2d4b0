/*
 * Plain data record for one category, with public fields that callers set directly.
 */
package com.velroto.beans;

public class Category {
	public int categoryID;
	public String categoryName;
	public int indexL1;
	public int parentID;
	public int orderID;
	public int numOfRecords;
}
