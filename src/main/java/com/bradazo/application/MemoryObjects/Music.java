/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.bradazo.application.MemoryObjects;

public class Music {
}
