package com.bririvio.imovie;

/**
 * 自动生成的类的应用程序和库包装.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
