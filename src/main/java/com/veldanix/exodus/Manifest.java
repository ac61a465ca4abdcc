/*
 * Exposes one permission name as a compile-time string constant for reference in code.
 */
package com.veldanix.exodus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.veldanix.exodus.permission.C2D_MESSAGE";
    }
}
