/*
 * Callback a caller implements to react to a left or right button click.
 */
package com.solretec.luckdraw.utils;

public interface OnCallBackListener {
    /**
     * 点击左边按钮
     */
    public void clickLeftButton();

    /**
     * 点击右边按钮
     */
    public void clickRightButton();
}
