package com.BelnoLin.FreeDream;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
