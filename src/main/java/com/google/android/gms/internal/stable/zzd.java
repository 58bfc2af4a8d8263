package com.google.android.gms.internal.stable;

/**
 * Type of zzb's static field; nothing calls through it.
 */
public interface zzd {
}
