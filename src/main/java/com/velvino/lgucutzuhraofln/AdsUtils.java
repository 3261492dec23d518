/*
 * Declares an empty final class with no fields or methods.
 */
package com.velvino.lgucutzuhraofln;

public final class AdsUtils {
}
