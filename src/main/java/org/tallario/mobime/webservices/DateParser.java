/*
 * Parses timestamp strings by trying a fixed list of date-time patterns in order and keeping the
 * first that succeeds, both as a static helper and as a Jackson deserializer for Date fields. A
 * value matching no pattern yields null instead of an exception.
 */
package org.tallario.mobime.webservices;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateParser {

    private static final String TAG = DateParser.class.getSimpleName();

    public static Date parseDate(String dateString) {
        List<SimpleDateFormat> formats = new ArrayList<>();
        formats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
        formats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SZZZZZ"));
        formats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        // The zone-less pattern must stay last: SimpleDateFormat.parse(String) accepts trailing
        // text, so it would also match strings carrying an offset, drop that offset and read the
        // time in the device's default zone.
        formats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));
        Date d = null;
        for (SimpleDateFormat sdf : formats) {
            try {
                d = new Date(sdf.parse(dateString).getTime());
                break;
            } catch (ParseException e) {
                // try the next format
            }
        }
        return d;
    }

    public static class Deserializer extends JsonDeserializer<Date> {

        private static final String[] DATE_FORMATS = new String[]{
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",
                "yyyy-MM-dd'T'HH:mm:ss.SZZZZZ",
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                "yyyy-MM-dd'T'HH:mm:ss"
        };

        @Override
        public Date deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
            for (String format : DATE_FORMATS) {
                try {
                    // A new formatter per attempt means no SimpleDateFormat instance is shared
                    // between calls; each failure is logged at debug level before the next pattern
                    // is tried.
                    return new SimpleDateFormat(format).parse(jsonParser.getText());
                } catch (ParseException e) {
                    Log.d(TAG, e.getMessage());
                }
            }
            return null;
        }
    }
}
