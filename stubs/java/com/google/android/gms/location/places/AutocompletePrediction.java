// Stand-in for Play services' AutocompletePrediction.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String mPlaceId;
    private final CharSequence mPrimaryText, mSecondaryText;

    AutocompletePrediction(String placeId, CharSequence primaryText, CharSequence secondaryText) {
        mPlaceId = placeId;
        mPrimaryText = primaryText;
        mSecondaryText = secondaryText;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    /**
     * The matchStyle is ignored, unlike Play services, which applies it to the text that matches
     * the query.
     */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return mPrimaryText;
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return mSecondaryText;
    }
}
