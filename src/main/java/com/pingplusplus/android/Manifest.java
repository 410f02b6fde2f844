/*
 * Empty final class with no members.
 */
package com.pingplusplus.android;

public final class Manifest {
}
