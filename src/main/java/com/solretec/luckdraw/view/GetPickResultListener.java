/*
 * Callbacks through which a picker popup reports its result and closing.
 */
package com.solretec.luckdraw.view;

public interface GetPickResultListener {
	void onGetResult(Object[] result, int layoutId);
	void showJianTou();
}
