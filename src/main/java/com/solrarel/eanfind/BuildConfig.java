package com.solrarel.eanfind;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
