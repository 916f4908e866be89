/**
 * Stands in for the class the Android Gradle build generates for a release build.
 */
package com.solleto.novel;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.solleto.novel";
}
