/*
 * Declares an empty public class with no fields or methods.
 */
package com.valtarel.paid;

public class Pressure {

}
