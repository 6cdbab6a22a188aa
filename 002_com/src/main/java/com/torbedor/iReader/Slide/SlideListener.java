/*
 * Callbacks from SlideManager for newly parsed menu groups and fetched rankings.
 */
package com.torbedor.iReader.Slide;

import java.util.ArrayList;

public interface SlideListener {
	
	public void onGroupsUpdated(ArrayList<SlideRowGroup> groups);

	public void onRankingUpdated(String report);

}
