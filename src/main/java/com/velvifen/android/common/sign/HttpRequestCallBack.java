package com.velvifen.android.common.sign;

import com.lidroid.xutils.exception.HttpException;

/**
 * The answer of a request made through HttpUtil, on the main thread.
 */
public interface HttpRequestCallBack {

	void onSuccess(String responseDataJson);

	void onFailure(HttpException error, String msg);
}
