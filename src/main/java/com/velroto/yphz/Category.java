/*
 * Plain record of a directory category with its parent, order and record count.
 */
package com.velroto.yphz;

public class Category {
	public int categoryID;
	public String categoryName;
	public int indexL1;
	public int numOfRecords;
	public int orderID;
	public int parentID;
}
