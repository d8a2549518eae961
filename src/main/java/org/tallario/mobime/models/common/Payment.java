/*
 * JSON:API payment record holding only its id; the parcel is that one string, read back in the
 * order it is written.
 */
package org.tallario.mobime.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Type;

@Type("payment")
public class Payment implements Parcelable {

    /**
     * Filled by the JSON:API converter from the resource id rather than from an attribute.
     */
    @Id
    private String id;

    public Payment() {
    }

    protected Payment(Parcel in) {
        id = in.readString();
    }

    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }
}
