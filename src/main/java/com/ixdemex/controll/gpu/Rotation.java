/*
 * Four orientations, each a quarter turn from the previous one.
 */
package com.ixdemex.controll.gpu;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;
}
