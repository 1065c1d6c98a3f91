/*
 * Plain stand-in for Google Play Games' Player (com.google.android.gms:play-services-games),
 * which is not part of this project. The local stand-in player has a name and no picture.
 */
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    private final String name;

    Player(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }

    public Uri getHiResImageUri() {
        return null;
    }
}
