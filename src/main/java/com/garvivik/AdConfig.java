/*
 * Parses one numbered ad entry out of a plain-text config, where each value follows a bracketed
 * key such as "[appurl1]" and runs to the end of its line. The constructor fills every field from
 * keys that carry the entry number. loadVersion and saveVersion keep the entry's version in a
 * "version" file inside the package's folder under AdFileUtils.getBaseDir(), in the same
 * "[version]value" line format.
 */
package com.garvivik;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public final class AdConfig {
    /**
     * The constructor maps the numbers 0, 1 and 2 on the notification line to these three values,
     * in this order.
     */
    public enum NotificationType {
        notification_no,
        notification_banner,
        notification_fullad,
    }

    /**
     * The number appended to every key this entry reads, such as 2 in "[packet2]".
     */
    public int configId = 0;
    public String version;
    public String packageName;
    public String appUrl;
    public String resUrl;
    public NotificationType notification;
    public boolean fullAd;
    /**
     * Maps a language code, the part between braces in the notifytext line, to the text that
     * follows it.
     */
    public HashMap<String, String> notifyTexts = new HashMap<String, String>();

    /**
     * An entry counts as present when its appurl key occurs anywhere in the data; for id 2 the
     * search is for "[appurl2]".
     */
    public static boolean hasEntry(String strData, int id) {
        return extractValue(strData, String.format("[appurl%d]", id)) != null;
    }

    // Returns the text after the key up to the end of its line, or null if the key is absent.
    public static String extractValue(String strData, String key) {
        String strValue = null;
        if (strData != null && strData.length() != 0) {
            int pos = 0, posEnd1 = 0, posEnd2 = 0, posEnd = 0;
            pos = strData.indexOf(key);
            if (pos != -1) {
                // 13 and 10 are the carriage-return and line-feed codes, and the value ends at
                // whichever comes first. For "[version1]3\r\n" the key starts at 0, CR is at 11
                // and LF at 12, so the value is substring(10, 11), which is "3".
                posEnd1 = strData.indexOf(13, pos);
                posEnd2 = strData.indexOf(10, pos);
                posEnd = -1;
                if (posEnd1 == -1) posEnd = posEnd2;
                else if (posEnd2 == -1) posEnd = posEnd1;
                else if (posEnd1 > posEnd2) posEnd = posEnd2;
                else if (posEnd1 < posEnd2) posEnd = posEnd1;
                // Neither line break follows the key, so the value runs to the end of the data.
                if (posEnd == -1) posEnd = strData.length();
                // Spaces are kept as they are, and only the first occurrence of the key is used.
                strValue = strData.substring(pos + key.length(), posEnd);
            }
        }
        return strValue;
    }

    /**
     * Package-private: the entry is built from the whole config text and its number.
     */
    AdConfig(String strData, int id) {
        configId = id;
        String key = String.format("[version%d]", configId);
        version = extractValue(strData, key);

        key = String.format("[packet%d]", configId);
        packageName = extractValue(strData, key);

        key = String.format("[appurl%d]", configId);
        appUrl = extractValue(strData, key);

        key = String.format("[resurl%d]", configId);
        resUrl = extractValue(strData, key);

        // A missing notification, fullad or notifytext line counts as 0, 0 and no text.
        key = String.format("[notification%d]", configId);
        String value = extractValue(strData, key);
        // parseInt throws NumberFormatException on any non-numeric text, including a trailing
        // space. A number other than 0, 1 or 2 matches no case and leaves notification null.
        switch (value == null ? 0 : Integer.parseInt(value)) {
        case 0:
            notification = NotificationType.notification_no;
            break;
        case 1:
            notification = NotificationType.notification_banner;
            break;
        case 2:
            notification = NotificationType.notification_fullad;
            break;
        }

        key = String.format("[fullad%d]", configId);
        value = extractValue(strData, key);
        // Any nonzero number turns the full ad on.
        fullAd = (value != null && Integer.parseInt(value) != 0);

        // Entries are separated by '|' and look like "{language}text".
        key = String.format("[notifytext%d]", configId);
        value = extractValue(strData, key);
        String[] strValues = value == null ? new String[0] : value.split("\\|");
        int posKey1, posKey2;
        // For "{en}Hi|{fr}Salut" this stores en -> "Hi" and fr -> "Salut". A piece that lacks
        // either brace is skipped.
        for (int n = 0; n < strValues.length; n++) {
            posKey1 = strValues[n].indexOf('}');
            posKey2 = strValues[n].indexOf('{');
            if (posKey1 != -1 && posKey2 != -1) {
                key = strValues[n].substring(posKey2 + 1, posKey1);
                notifyTexts.put(key,
                        strValues[n].substring(posKey1 + 1, strValues[n].length()));
            }
        }
    }

    /**
     * Returns true and replaces version with the "[version]" value stored on disk. A missing
     * version file, or a read error, deletes the whole package folder and returns false. When the
     * key is absent from the file, version becomes null and the method still returns true.
     */
    public final boolean loadVersion() {
        FileInputStream fis = null;
        byte[] buf = null;
        try {
            String strVersionFilePath = AdFileUtils.getBaseDir() + this.packageName + "/version";
            File fd = new File(strVersionFilePath);
            if (!fd.exists()) {
                AdFileUtils.deleteDir(AdFileUtils.getBaseDir() + this.packageName);
                return false;
            }
            fis = new FileInputStream(fd);
            // available() is used as the size of the local file, which is then read in a single
            // call.
            buf = new byte[fis.available()];
            fis.read(buf);
            fis.close();
        } catch (IOException e) {
            // A failed read also deletes the version file itself before the folder is cleared.
            String strVersionFilePath = AdFileUtils.getBaseDir() + this.packageName + "/version";
            File fd = new File(strVersionFilePath);
            if (fd.exists()) fd.delete();
            e.printStackTrace();
            AdFileUtils.deleteDir(AdFileUtils.getBaseDir() + this.packageName);
            return false;
        }
        String str = new String(buf);
        this.version = extractValue(str, "[version]");
        return true;
    }

    /**
     * Replaces any old version file with one "[version]" line. Errors are printed and swallowed,
     * so a failed save leaves no version file behind.
     */
    public final void saveVersion() {
        try {
            String strVersionFilePath = AdFileUtils.getBaseDir() + this.packageName + "/version";
            File fd = new File(strVersionFilePath);
            if (fd.exists()) {
                fd.delete();
            }
            OutputStream os = new FileOutputStream(fd);
            String strVersion = "[version]" + this.version;
            os.write(strVersion.getBytes(), 0, strVersion.length());
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
