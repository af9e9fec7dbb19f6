/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain local replacement
 * with only the members this project calls.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;

/** One page of places found by a search. */
public class MKPoiResult {

	private final ArrayList<MKPoiInfo> pois;
	private final int numPois;
	private final int numPages;

	MKPoiResult(ArrayList<MKPoiInfo> pois, int numPois, int numPages) {
		this.pois = pois;
		this.numPois = numPois;
		this.numPages = numPages;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	public int getCurrentNumPois() {
		return pois.size();
	}

	public int getNumPois() {
		return numPois;
	}

	public int getNumPages() {
		return numPages;
	}
}
