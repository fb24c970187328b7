/*
 * Callback for HTTP results: one failure method, and onSuccesOperation overloads picked at compile
 * time by the parsed response type, each receiving the request string first.
 */
package com.elbera.communityclient.utils;

import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.WechatRepo;

public interface HttpOperation {
	void onFailureOperation(String requeString, String ss, int number);

	void onSuccesOperation(String requeString, ApiResponse s);
	void onSuccesOperation(String requeString, MapResponse s);
	void onSuccesOperation(String requeString, WechatRepo s);
	void onSuccesOperation(String requeString, PointResponse s);
}
