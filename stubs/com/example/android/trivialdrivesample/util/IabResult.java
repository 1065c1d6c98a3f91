// Plain stand-in for the Play billing sample helper (com.example.android.trivialdrivesample.util.IabResult).
package com.example.android.trivialdrivesample.util;

public class IabResult {
	boolean success;
	String message;

	/**
	 * Takes a success flag; the sample takes an int response code.
	 */
	public IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() { return success; }
	public boolean isFailure() { return !success; }
	public String getMessage() { return message; }
	public String toString() { return "IabResult: " + message; }
}
