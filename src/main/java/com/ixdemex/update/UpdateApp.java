/*
 * Declares an empty class that has no members.
 */
package com.ixdemex.update;

public class UpdateApp {
}
