/*
 * Lifecycle and show-or-hide contract for a full-screen ad object.
 */
package com.engine;

public interface  FullAdObj {
    public void OnStart();
    public void OnStop();
    public void OnDestroy();
    public boolean IsShow();
    public void Show(boolean bshow);
    public void LoadAd();
}
