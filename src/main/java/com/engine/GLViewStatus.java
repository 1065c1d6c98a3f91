package com.engine;

/**
 * Filled by nativeGetStatus; no Java code reads it.
 */
public class GLViewStatus {
}
