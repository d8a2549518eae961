/*
 * JSON:API contact record reduced to its id, parceled as that single string so it can travel in
 * intents or bundles.
 */
package org.tallario.mobime.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Type;

@Type("contact")
public class Contact implements Parcelable {

    @Id
    private String id;

    public Contact() {
    }

    /**
     * Reads the one string writeToParcel writes; the two must stay in step.
     */
    protected Contact(Parcel in) {
        id = in.readString();
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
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
