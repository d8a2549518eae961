/*
 * JSON:API notification record that carries only its id, made Parcelable so it can be passed
 * between components as a single string.
 */
package org.tallario.mobime.models.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Type;

@Type("notification")
public class Notification implements Parcelable {

    @Id
    private String id;

    public Notification() {
    }

    protected Notification(Parcel in) {
        id = in.readString();
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id is written, so a Notification rebuilt from a parcel holds nothing else.
        dest.writeString(id);
    }
}
