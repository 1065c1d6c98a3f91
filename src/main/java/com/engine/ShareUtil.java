/*
 * Builds ACTION_SEND intents that share text and an optional local image, either through any app
 * that accepts them or aimed at one package. It also checks whether a matching image-sharing
 * package is installed. The message comes from a caller's format string filled with the app label,
 * a store or caller-given URL, and the text.
 */
package com.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class ShareUtil {
	public static void share(Activity activity, String strFormat, String text, String imagePath) {
		shareInternal(activity, strFormat, text, imagePath);
	}

	public static void shareInternal(Activity activity, String strFormat, String text, String imagePath) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);

			String content = format(activity, strFormat, text);

			if (imagePath != null) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
				intent.putExtra("sms_body", content);
			} else {
				intent.setType("text/plain");
			}

			intent.putExtra(Intent.EXTRA_TEXT, content);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean  hasShareTool(Activity activity,String appname){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		final List<ResolveInfo> mApps = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (int i = 0; i < mApps.size(); i++) {
			if (mApps.get(i).activityInfo.packageName.contains(appname)) {
				return true;
			}
		}
		return false;
	}

	public static void fixtoolshareurl(String appname,String url,Activity activity, String strFormat, String text, String imagePath){
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			// setPackage limits delivery to that one app, so startActivity throws, and the
			// exception is caught, when that app isn't installed.
			intent.setPackage(appname);
			String content = formaturl(activity, url,strFormat, text);

			if (imagePath != null) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
				intent.putExtra("sms_body", content);
			} else {
				intent.setType("text/plain");
			}

			intent.putExtra(Intent.EXTRA_TEXT, content);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void fixtoolshare(String appname, Activity activity, String strFormat, String text, String imagePath){
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(appname);
			String content = format(activity, strFormat, text);

			if (imagePath != null) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imagePath));
				intent.putExtra("sms_body", content);
			} else {
				intent.setType("text/plain");
			}

			intent.putExtra(Intent.EXTRA_TEXT, content);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same as format, but the URL argument comes from the caller.
	 */
	public static String formaturl(Context context, String apkurl,  String strFormat, String text) {
		String appName;
		String appUrl;
		PackageManager packageManager = context.getPackageManager();
		try {
			appUrl = apkurl;
			appName = "#" + packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)) + "#";
			return String.format(strFormat, appName, appUrl, text, null);
		} catch (PackageManager.NameNotFoundException e) {
			while (true) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills strFormat with four arguments in order: the app label wrapped in '#', this package's
	 * store page URL, text, and null. For example, "%3$s %1$s" with text "Hi" and label "Game"
	 * gives "Hi #Game#", because String.format ignores unused arguments.
	 */
	public static String format(Context context, String strFormat, String text) {
		String appName;
		String appUrl;
		PackageManager packageManager = context.getPackageManager();

		try {
			appUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
			appName = "#" + packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)) + "#";
			return String.format(strFormat, appName, appUrl, text, null);
		} catch (PackageManager.NameNotFoundException e) {
			while (true) {
				e.printStackTrace();
			}
		}
	}
}
