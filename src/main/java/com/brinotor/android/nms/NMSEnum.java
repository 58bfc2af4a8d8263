/*
 * Empty final class, declaring no fields or methods.
 */
package com.brinotor.android.nms;

public final class NMSEnum {
}
