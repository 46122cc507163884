/*
 * Declares an empty public class with no fields or methods.
 */
package com.eltato.realghostdetector;

public class RememberingHandler {
}
