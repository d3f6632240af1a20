package cn.meltazo.e5_gprs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
