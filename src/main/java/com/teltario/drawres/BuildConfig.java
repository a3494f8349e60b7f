package com.teltario.drawres;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
