/*
 * Park asset mapped from JSON:API records of type park with no fields of its own, so parceling
 * goes entirely through Asset.
 */
package org.tallario.mobime.models.assets;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Type;

@Type("park")
public class Park extends Asset implements Parcelable {

    public Park() {
    }

    public Park(Parcel in) {
        super(in);
    }

    /**
     * Lets Android rebuild a Park rather than a plain Asset from a parcel.
     */
    public static final Creator<Park> CREATOR = new Creator<Park>() {
        @Override
        public Park createFromParcel(Parcel in) {
            return new Park(in);
        }

        @Override
        public Park[] newArray(int size) {
            return new Park[size];
        }
    };
}
