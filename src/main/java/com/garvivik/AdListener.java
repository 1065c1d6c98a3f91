package com.garvivik;

/**
 * Callbacks through which Ad reports its full-screen ad: loaded (or not), shown, dismissed.
 */
public interface AdListener {

    /**
     * err is for reporting why loading failed, when sucess is false.
     */
    public void OnAdLoaded(boolean sucess, String err);

    public void OnAdShowed();

    public void OnAdDismissed();
}
