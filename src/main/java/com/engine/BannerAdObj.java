/*
 * Contract AdMgr uses for banner ads: loading into a layout, showing or hiding, top or bottom
 * placement, and a selection weight.
 */
package com.engine;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

public interface BannerAdObj {

	// 显示与隐藏
	void Show(boolean show);
	// 加载广告
	void LoadAd(Activity context, RelativeLayout layout, View glView);
	// 显示在顶部还是底部
	void TopAd(boolean bTop);
	// 广告的随机值
	int GetRandSeed();
	
	// core reset事件
	void OnStart();
	void OnStop();
	void OnDestroy();
}
