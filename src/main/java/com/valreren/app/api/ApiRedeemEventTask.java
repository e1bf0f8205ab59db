/*
 * Reuses the event-info lookup of ApiEventInfoTask against the redeem-code URL, with the code as
 * the identifier; only the action id reported to the listener differs.
 */
package com.valreren.app.api;

import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;

/**
 * Looks up the event a redeem (preview) code opens. The event comes back in an EventInfoEvent.
 */
public class ApiRedeemEventTask extends ApiEventInfoTask {

	public ApiRedeemEventTask(ApiTaskListener listener, String identifier) {
		super(listener, ApiConst.URL_EVENT_REDEEM_CODE, identifier);
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_EVENT_REDEEM_CODE;
	}

}
