/*
 * JSON:API authentication record that carries only its id, together with the logout intent action
 * constant. Its parcel holds just the id string.
 */
package org.tallario.mobime.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Type;

@Type("authentication")
public class Authentication implements Parcelable {

    // Intent action that tells the login screens the user has just logged out.
    public static final String ACTION_LOGOUT = "org.tallario.mobime.ACTION_LOGOUT";

    @Id
    private String id;

    public Authentication() {
    }

    protected Authentication(Parcel in) {
        // Mirror of writeToParcel: one string, the id; adding a field means changing both in the
        // same order.
        id = in.readString();
    }

    public static final Creator<Authentication> CREATOR = new Creator<Authentication>() {
        @Override
        public Authentication createFromParcel(Parcel in) {
            return new Authentication(in);
        }

        @Override
        public Authentication[] newArray(int size) {
            return new Authentication[size];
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
