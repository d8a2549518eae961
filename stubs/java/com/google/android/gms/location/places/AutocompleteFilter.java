// Stand-in for Play services' AutocompleteFilter; the stand-in filters nothing.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
