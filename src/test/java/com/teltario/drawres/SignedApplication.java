package com.teltario.drawres;

import android.app.Application;
import android.content.pm.Signature;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side: Robolectric installs the app unsigned, where Android installs it signed. This
 * gives the app's own package the signature an installed app has, so that the app's signature
 * check of its own package passes as it does on a device; and it puts the media store of a
 * device with legacy external storage in place.
 */
public class SignedApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Set in the application's onCreate, which runs before any activity starts.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        // Registered under MediaStore.AUTHORITY, it answers every resolver call to that authority
        // instead of Robolectric's media store.
        Robolectric.buildContentProvider(LegacyMediaProvider.class).create(MediaStore.AUTHORITY);
    }
}
