/*
 * Lists the reply's historyfile elements as HistoryFileInfo records.
 */
package net.obmevia.aws.api.entity;

import java.util.List;

public class GetFileHistoryResponse extends ApiResponse {

	public List<HistoryFileInfo> getFileHistoryList() {
		return list("historyfile");
	}
}
