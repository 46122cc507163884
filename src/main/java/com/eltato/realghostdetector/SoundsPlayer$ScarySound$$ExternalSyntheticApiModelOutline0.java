package com.eltato.realghostdetector;

/**
 * Empty final class with no members.
 */
public final class SoundsPlayer$ScarySound$$ExternalSyntheticApiModelOutline0 {
}
