/*
 * Page-change callback; GuideActivity implements it for the guide pager.
 */
package com.velroto.yphz;

public interface OnViewChangeListener {
	
	public void OnViewChange(int view);

}
