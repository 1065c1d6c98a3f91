/*
 * Callback contract that passes one integer result to implementers through onGiftResult.
 */
package com.garvivik;

public interface ICZGiftListener {

	public void onGiftResult(int result);
}
