/*
 * Holds two permission name strings as constants in a nested permission class, each joined from
 * two literals.
 */
package com.brinorel.market;

public final class Manifest {
    public static final class permission {
        public static final String MMOAUTH_CALLBACK = "com.tencent.mm.oauth"
                + ".permission.MMOAUTH_CALLBACK";
        public static final String MM_MESSAGE = "com.tencent.mm"
                + ".oauth.permission.MM_MESSAGE";
    }
}
