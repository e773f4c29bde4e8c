/*
 * Callback that receives either a typed error category or a success payload of any type.
 */
package com.utilities.listener;

public interface HandlerResponseData {

	public enum TypeError {
		NO_INTERNET, NO_RESPONSE_WEB_SERVICE, NO_DATA, NO_RESPONSE_DATABASE, NO_DATA_SAVED, USER_WRONG, USER_FACEBOOK_WRONG, USER_EXIST, DATA_NOT_UPDATED, NO_BREEDS_UPDATED, EMAIL_WRONG
	}

	public void onErrorResponse(TypeError typeError);

	public void onSuccessResponse(Object object);

}
