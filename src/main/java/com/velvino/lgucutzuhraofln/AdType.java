/*
 * Defines integer constants for ad kinds; NONE is zero.
 */
package com.velvino.lgucutzuhraofln;

public final class AdType {

    public static final int NONE = 0;

    private AdType() {
    }
}
