/*
 * Callbacks for network results; every method is a no-op, so subclasses override only what they
 * need.
 */
package com.solretec.luckdraw.network;

/**
 * POST请求回调
 *
 */
public abstract class OnPostListener {

    public void onSuccess(String result, int requestTpye) {
    }

    public void onFailure(String result, int requestTpye) {
    }

    public void onExceptionState(int state, String message, int requestTpye) {
    }
}
