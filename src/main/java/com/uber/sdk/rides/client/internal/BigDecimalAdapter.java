package com.uber.sdk.rides.client.internal;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.math.BigDecimal;

/**
 * Adapter for adapting BigDecimal to float and back for json data using Moshi.
 */
public class BigDecimalAdapter {
    @ToJson
    public float toJson(BigDecimal input) {
        return input.floatValue();
    }
    @FromJson
    public BigDecimal bigDecimalFromString(Float input) {
        // Going through toString keeps the float's short decimal form, so 1.1f becomes 1.1 rather
        // than its full binary expansion.
        return input != null ? new BigDecimal(input.toString()) : null;
    }
}
