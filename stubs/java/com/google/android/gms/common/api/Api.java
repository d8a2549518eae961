// Stand-in for Play services' Api: names an API a client adds.
package com.google.android.gms.common.api;

public final class Api {
}
