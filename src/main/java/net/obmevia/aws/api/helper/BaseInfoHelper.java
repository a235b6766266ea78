package net.obmevia.aws.api.helper;

import net.obmevia.aws.api.entity.ApiResponse;

/**
 * For calls whose callers read the reply status themselves (e.g. 245 on a share): the reply is
 * returned whatever its status; only transport and parse errors raise.
 */
public abstract class BaseInfoHelper extends BaseHelper {

	@Override
	protected ApiResponse checkStatus(ApiResponse response) {
		return response;
	}
}
