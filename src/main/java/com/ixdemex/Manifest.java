/*
 * Holds a permission name as a string constant in a nested permission class.
 */
package com.ixdemex;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService = "getui.permission.GetuiService";
    }
}
