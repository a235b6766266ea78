/*
 * Receives ApiCall outcomes on the UI thread, along with the key the caller supplied.
 */
package com.brireria.webstorage.util;

import net.obmevia.aws.api.entity.ApiResponse;

public interface ApiListener {
	
	void onSuccess(String key,ApiResponse response);

	void onFail(String key,ApiResponse response);

}
