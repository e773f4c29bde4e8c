/*
 * Stand-in for Google Play services' Api: names a service added to a GoogleApiClient, O being the
 * type of its options.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
