/*
 * These names must match HttpLoggingInterceptor.Level, because LoggingInterceptor looks them up by
 * name.
 */
package com.ihsanbal.logging;

/**
 * Stand-in for the LoggingInterceptor library's levels (not served here).
 */
public enum Level {
    NONE, BASIC, HEADERS, BODY
}
