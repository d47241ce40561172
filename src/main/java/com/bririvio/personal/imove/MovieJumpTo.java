/*
 * Declares an empty class with no fields or methods.
 */
package com.bririvio.personal.imove;

public class MovieJumpTo {
}
