/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.valtarel.paid;

public class IsochroneSegmentsOverlay {
}
