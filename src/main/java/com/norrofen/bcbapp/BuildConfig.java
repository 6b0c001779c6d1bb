package com.norrofen.bcbapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
