/*
 * Lazily holds one instance, created when the nested holder class loads.
 */
package com.velvino.lgucutzuhraofln;

public final class AdsSingleton {

    private AdsSingleton() {
    }

    static final class InstanceHolder {
        public static final AdsSingleton INSTANCE = new AdsSingleton();
    }
}
