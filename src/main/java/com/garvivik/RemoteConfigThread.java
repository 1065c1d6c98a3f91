/*
 * Runs one background pass that fetches the remote ad config, compares its entries with the
 * locally cached ones, downloads ad resources and posts at most one notification per package.
 * launch starts a pass under a shared lock only when AdSettings.mode is nonzero and no pass is
 * running. run checks the timing against AdSettings.interval and AdSettings.lastTime, calls
 * syncConfig, then uses a Timer to call launch again later. The static context, URLs, instance and
 * timer are shared by every pass, and each pass is a new object with empty config maps.
 */
package com.garvivik;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class RemoteConfigThread extends Thread {

    /**
     * Set by the constructor and used later by the timer task and by the notification code.
     */
    static Context context;
    public static String configUrl;
    public static String configBackupUrl;
    public static String phpUrl;
    /**
     * Non-null while a pass is running. run clears it so that the next launch can start a new
     * thread.
     */
    static RemoteConfigThread instance = null;
    /**
     * Non-null while a later launch is scheduled, so that at most one is pending.
     */
    static Timer timer = null;

    /**
     * One cached config file. The primary, backup and php downloads all write to it, and the last
     * one to succeed is what stays on disk.
     */
    private String localCfgPath = "";
    /**
     * Remote entries whose version equals the local saved one. Their existing ad.zip is reused.
     */
    private HashMap<String, AdConfig> upToDateConfigs = new HashMap<String, AdConfig>();
    /**
     * Remote entries that are new or whose version changed. Their ad.zip is downloaded again.
     */
    private HashMap<String, AdConfig> changedConfigs = new HashMap<String, AdConfig>();

    private RemoteConfigThread(Context context) {
        RemoteConfigThread.context = context;
    }

    public static void launch(Context context) {
        // A string literal is interned, so every caller synchronizes on the same object.
        synchronized ("SYNCLOCK") {
            AdUtils.init(context);
            AdSettings.load(context);
            if (AdSettings.mode != 0 && instance == null) {
                try {
                    instance = new RemoteConfigThread(context);
                    instance.start();
                } catch (Exception e) {
                    // If the thread cannot start, instance is cleared so that a later launch can
                    // retry.
                    instance = null;
                }
            }
        }
    }

    private void scheduleNext() {
        if (timer == null) {
            timer = new Timer();
            long delay = AdSettings.interval;
            // Any delay under two minutes, including zero or a negative value, becomes four hours.
            // For example, an interval of 60000 ms becomes 14400000 ms.
            if (delay < 2 * 60 * 1000) delay = 4 * 60 * 60 * 1000;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer is cleared before launch so that the pass it starts can schedule
                    // the next one.
                    timer = null;
                    launch(context);
                }
            }, delay);
        }
    }

    @Override
    public void run() {
        this.localCfgPath = AdUtils.getRootPath() + "remote";
        String name = context.getApplicationInfo().packageName;
        Locale curLocal = Locale.getDefault();
        String country = curLocal.getCountry();
        // A country code containing "CN" selects the zh config path; every other country uses en.
        if (country.indexOf("CN") >= 0) {
            configUrl = "https://cfg.adhost.example/android/ads/cfg/zh/" + name + ".dat";
            configBackupUrl = "https://cfgbk.adhost.example/android/ads/cfg/zh/" + name + ".dat";
        }
        else {
            configUrl = "https://cfg.adhost.example/android/ads/cfg/en/" + name + ".dat";
            configBackupUrl = "https://cfgbk.adhost.example/android/ads/cfg/en/" + name + ".dat";
        }
        phpUrl = AdUtils.getPhpUrl(context);

        try {
            int nRemote = ResUtils.getLayoutId(context, "icz_notification");
            // Without the notification layout, the pass ends without scheduling. instance also
            // stays set, so later launch calls do nothing.
            if (nRemote == 0)
                return;
            long now = System.currentTimeMillis();
            // A zero lastTime means nothing has been recorded yet. save(context, true) runs first,
            // the same call that follows a successful sync.
            if (AdSettings.lastTime == 0) {
                AdSettings.save(context, true);
            }
            long next = AdSettings.interval + AdSettings.lastTime;
            // Too early: the pass saves with false, schedules the next launch and ends without
            // syncing.
            if (now < next) {
                instance = null;
                AdSettings.save(context, false);
                scheduleNext();
                return;
            }
            // Only a true result from syncConfig leads to the save with true. Exceptions from it,
            // such as a missing "[interval]" value, are printed here, and the pass still
            // reschedules.
            if (syncConfig()) {
                AdSettings.save(context, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = null;
        scheduleNext();
    }

    /**
     * Returns true when the ads were processed or the interval asked for nothing to be done.
     * Returns false on a read error after a download, when forcead is off in mode 2, or when the
     * ad loop throws.
     */
    private boolean syncConfig() {
        String content = null;
        FileInputStream fis = null;
        byte[] buf = null;
        try {
            File fd = new File(localCfgPath);
            // Reads the config cached by the previous pass. If the read fails, the file is deleted
            // so that it is not used again.
            if (fd.exists()) {
                fis = new FileInputStream(fd);
                buf = new byte[fis.available()];
                fis.read(buf);
                fis.close();
                content = new String(buf);
            }
        } catch (IOException e) {
            File fd = new File(localCfgPath);
            if (fd.exists()) fd.delete();
            e.printStackTrace();
        }

        HashMap<String, AdConfig> mapLocals = new HashMap<String, AdConfig>();
        if (content != null) {
            // Only ids 1 and 2 are read. The loop stops at the first missing appurl entry, so
            // entry 2 is ignored when entry 1 is absent.
            for (int id = 1; id <= 2; id++) {
                if (!AdConfig.hasEntry(content, id)) break;
                AdConfig config = new AdConfig(content, id);
                if (!isInsideRoot(config.packageName)) continue;
                // A local entry is kept only when its version file could be read.
                if (config.loadVersion()) {
                    mapLocals.put(config.packageName, config);
                }
            }
        }

        content = null;
        // The backup URL is tried only when the primary download fails. Either one overwrites the
        // cached file read above.
        if (AdUtils.download(configUrl, localCfgPath)
                || AdUtils.download(configBackupUrl, localCfgPath)) {
            try {
                File fd = new File(localCfgPath);
                if (fd.exists()) {
                    fis = new FileInputStream(fd);
                    buf = new byte[fis.available()];
                    fis.read(buf);
                    fis.close();
                    content = new String(buf);
                }
                if (content != null) {
                    String phpFlag = AdConfig.extractValue(content, "[php]");
                    // A nonzero "[php]" value triggers a third download from phpUrl. If that
                    // download fails, the content of the config already read is kept.
                    if (phpFlag != null && phpFlag.length() > 0 && Integer.parseInt(phpFlag) != 0) {
                        if (AdUtils.download(phpUrl, localCfgPath)) {
                            fd = new File(localCfgPath);
                            if (fd.exists()) {
                                fis = new FileInputStream(fd);
                                buf = new byte[fis.available()];
                                fis.read(buf);
                                fis.close();
                                content = new String(buf);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        // Without a downloaded config the sync goes on with the local configs.
        if (content != null) {
            long old = AdSettings.interval;
            // parseLong throws when the "[interval]" key is missing, and the exception propagates
            // to run.
            AdSettings.interval = Long.parseLong(AdConfig.extractValue(content, "[interval]"));
            // An interval of zero ends the sync as a success without touching any ad.
            if (AdSettings.interval == 0) {
                return true;
            }
            // When the previous interval was not positive, the new one is checked against
            // lastTime, and the sync stops early if that time has not yet passed.
            if (old <= 0) {
                long next = AdSettings.interval + AdSettings.lastTime;
                long now = System.currentTimeMillis();
                if (now < next) {
                    return true;
                }
            }

            if (AdSettings.mode == 2) {
                // In mode 2 with forcead 0, lastTime moves forward by two intervals. With an
                // interval of 3600000 ms, that adds 7200000 ms before the save and the false
                // result.
                if (Integer.parseInt(AdConfig.extractValue(content, "[forcead]")) == 0) {
                    AdSettings.lastTime += 2 * AdSettings.interval;
                    AdSettings.save(context, false);
                    return false;
                }
            }
        }

        HashMap<String, AdConfig> mapRemotes = new HashMap<String, AdConfig>();
        if (content != null) {
            for (int id = 1; id <= 2; id++) {
                if (!AdConfig.hasEntry(content, id)) break;
                AdConfig remoteConfig = new AdConfig(content, id);
                if (!isInsideRoot(remoteConfig.packageName)) continue;
                // Remote entries are keyed by package name, so a second entry with the same
                // package replaces the first.
                mapRemotes.put(remoteConfig.packageName, remoteConfig);
            }
        }
        // Each remote entry goes to the up-to-date map when its version matches the local one, and
        // otherwise to the changed map. Matched locals are removed, so the ones left in mapLocals
        // are those the remote config no longer lists.
        if (mapRemotes.size() > 0) {
            Iterator<String> it = mapRemotes.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                AdConfig remoteConfig = mapRemotes.get(key);
                AdConfig localConfig = mapLocals.get(key);
                if (localConfig != null) {
                    if (localConfig.version.equals(remoteConfig.version)) {
                        upToDateConfigs.put(key, remoteConfig);
                    } else {
                        changedConfigs.put(key, remoteConfig);
                    }
                    mapLocals.remove(key);
                } else {
                    changedConfigs.put(key, remoteConfig);
                }
            }
        } else {
            Iterator<String> it = mapLocals.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                AdConfig localConfig = mapLocals.get(key);
                if (localConfig != null) {
                    upToDateConfigs.put(key, localConfig);
                }
            }
            mapLocals.clear();
        }

        // Remove the files of local configs that are no longer served.
        Iterator<String> it = mapLocals.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            AdConfig config = mapLocals.get(key);
            if (config != null) {
                AdUtils.deletePath(AdUtils.getRootPath() + config.packageName + "/");
            }
        }

        // Skip apps that are already installed.
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for (int n = 0; n < packs.size(); n++) {
            PackageInfo p = packs.get(n);
            // Each package name sits in at most one of the two maps, so the else-if removes it
            // from wherever it is.
            if (upToDateConfigs.containsKey(p.packageName)) {
                upToDateConfigs.remove(p.packageName);
            } else if (changedConfigs.containsKey(p.packageName)) {
                changedConfigs.remove(p.packageName);
            }
        }

        try {
            it = upToDateConfigs.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                AdConfig config = upToDateConfigs.get(key);
                // For up-to-date entries, ad.zip is downloaded only if it is missing; for changed
                // entries the download is forced.
                boolean done = downloadAd(config, false);
                if (done) {
                    // The version is saved only after a successful download. An entry whose
                    // download failed has no version file on the next pass, so it is treated as
                    // changed again.
                    config.saveVersion();
                    showNotification(config);
                }
            }
            it = changedConfigs.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                AdConfig config = changedConfigs.get(key);
                boolean done = downloadAd(config, true);
                if (done) {
                    config.saveVersion();
                    showNotification(config);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares canonical paths so that names such as "../x" cannot point outside the root. The
     * separator added to the root rejects a sibling such as "rootX". An empty name or "." resolves
     * to the root itself, which does not end with the separator, so it is rejected.
     */
    private static boolean isInsideRoot(String packageName) {
        try {
            String root = new File(AdUtils.getRootPath()).getCanonicalPath() + File.separator;
            String target = new File(AdUtils.getRootPath() + packageName).getCanonicalPath();
            return target.startsWith(root);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the package folder first. An entry without resUrl counts as done without any
     * download. Otherwise ad.zip is fetched when it is missing or a fresh download is forced, and
     * the result is that download's success.
     */
    private static boolean downloadAd(AdConfig config, boolean bRedowdload) {
        boolean bSuccess = false;
        if (config != null) {
            bSuccess = true;
            String strPath = AdUtils.getRootPath() + config.packageName + "/";
            AdUtils.makeDir(strPath);
            if (config.resUrl != null && config.resUrl.length() != 0) {
                File fd = new File(strPath + "ad.zip");
                if (!fd.exists() || bRedowdload) {
                    bSuccess &= AdUtils.download(config.resUrl, fd.getPath());
                }
            }
        }
        return bSuccess;
    }

    private void showNotification(AdConfig config) {
        // Entries with no notification, and packages already marked as notified, get nothing, so
        // each package is shown at most once.
        if (config == null || config.notification == AdConfig.NotificationType.notification_no) {
            return;
        }
        boolean notified = AdUtils.isNotified(config.packageName);
        if (notified) {
            return;
        }
        String strPath = AdUtils.getRootPath() + config.packageName + "/";
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title is looked up by the device language, then "en", then falls back to an empty
        // string.
        String strTitle = config.notifyTexts.get(Locale.getDefault().getLanguage());
        if (strTitle == null) {
            strTitle = config.notifyTexts.get("en");
            if (strTitle == null) {
                strTitle = "";
            }
        }
        Intent intent = null;
        if (config.notification == AdConfig.NotificationType.notification_banner) {
            Uri uri = Uri.parse(config.appUrl);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Store links open in the com.android.vending package only when that package is
            // installed. Otherwise any viewer may handle the link.
            if (config.appUrl.startsWith("market://")
                    || config.appUrl.startsWith("https://play.google.com")) {
                List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
                for (int n = 0; n < packs.size(); n++) {
                    if (packs.get(n).packageName.equals("com.android.vending")) {
                        intent.setPackage("com.android.vending");
                        break;
                    }
                }
            }
        }
        else if (config.notification == AdConfig.NotificationType.notification_fullad) {
            // A full ad opens EngineAd with the zip path, the entry number and the cached config
            // path. Without a resUrl there is no intent, and nothing is posted.
            if (config.resUrl != null && config.resUrl.length() != 0) {
                intent = new Intent();
                intent.putExtra("adPath", strPath + "ad.zip");
                intent.putExtra("adID", config.configId);
                intent.putExtra("remoteCfg", localCfgPath);
                intent.setClass(context, EngineAd.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        if (intent == null) {
            return;
        }
        // The entry number is used both as the request code and as the notification id, so entries
        // 1 and 2 keep separate pending intents and separate notifications.
        PendingIntent pIntent = PendingIntent.getActivity(context, config.configId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int icon = android.R.drawable.ic_dialog_info;
        CharSequence curText = strTitle;
        long when = System.currentTimeMillis();
        Notification note = new Notification(icon, curText, when);
        note.contentView = new RemoteViews(context.getPackageName(), ResUtils.getLayoutId(context, "icz_notification"));
        note.contentView.setTextViewText(ResUtils.getViewId(context, "text"), strTitle);
        if (config.resUrl != null && config.resUrl.length() != 0) {
            String zipPath = strPath + "ad.zip";
            BitmapDrawable bd = null;
            // A banner tries banner.png first and falls back to icon.png. A full ad always uses
            // icon.png. If the drawable cannot be loaded, the image view is left unchanged.
            if (config.notification == AdConfig.NotificationType.notification_banner) {
                bd = AdUtils.loadDrawable(zipPath, "banner.png");
            }
            if (bd == null || config.notification == AdConfig.NotificationType.notification_fullad) {
                bd = AdUtils.loadDrawable(zipPath, "icon.png");
            }
            if (bd != null) {
                note.contentView.setImageViewBitmap(ResUtils.getViewId(context, "image"), bd.getBitmap());
            }
        }
        note.contentIntent = pIntent;
        mNotificationManager.notify(config.configId, note);
        // The package is marked only after notify, so an exception before this point leaves it
        // eligible for the next pass.
        AdUtils.setNotified(config.packageName);
    }

}
