package com.zallenor.asuswebstorage.offlineaction;

import java.util.List;

/**
 * One batch of offline items for OfflineDownloadTask to fetch.
 */
public class OfflineOnceDownloadTask {
	private List<OfflineItem> dwList;

	public OfflineOnceDownloadTask(List<OfflineItem> dwList) {
		this.dwList = dwList;
	}

	public List<OfflineItem> getDwList() {
		return dwList;
	}
}
