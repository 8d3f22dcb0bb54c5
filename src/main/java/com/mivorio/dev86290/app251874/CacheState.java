/*
 * Cache lifecycle values: loading, expanding and saving, each with finished, cancelled and error
 * forms, plus UNKNOWN.
 */
package com.mivorio.dev86290.app251874;

public enum CacheState {
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING,
    CANCELLED_SAVING,
    ERROR_LOADING,
    ERROR_EXPANDING,
    ERROR_SAVING,
    UNKNOWN
}
