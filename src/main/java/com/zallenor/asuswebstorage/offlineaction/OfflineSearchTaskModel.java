/*
 * Carries the result of the starred-item search back to OfflineTask: one of four int states and
 * the list of entries found, which OfflineTask reads only after checking for STATE_SUCCESS.
 */
package com.zallenor.asuswebstorage.offlineaction;

import java.util.ArrayList;

import net.obmevia.aws.handler.entity.FsInfo;

/**
 * Outcome of the starred-item search (OfflineSearchTaskAction): a state and, on success, the
 * entries found.
 */
public class OfflineSearchTaskModel {
	public static final int STATE_SUCCESS = 0;
	public static final int STATE_FAIL = 1;
	public static final int STATE_EXCEPTION = 2;
	public static final int STATE_LOGOUT = 3;

	/**
	 * Starts as STATE_FAIL, so a model whose state is never set reads as a failure.
	 */
	private int state = STATE_FAIL;
	private ArrayList<FsInfo> searchResult;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public ArrayList<FsInfo> getSearchResult() {
		return searchResult;
	}

	public void setSearchResult(ArrayList<FsInfo> searchResult) {
		this.searchResult = searchResult;
	}
}
