/*
 * JSON:API token record whose id is the user token; it can be built from that string directly or
 * rebuilt from a parcel holding only the id.
 */
package org.tallario.mobime.models.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Type;

@Type("token")
public class Token implements Parcelable {

    @Id
    private String id;

    public Token() {
    }

    // The id is the user token, which an operation sends as its token relationship.
    public Token(String id) {
        this.id = id;
    }

    protected Token(Parcel in) {
        // Reads the single string writeToParcel writes, so the token survives a trip through an
        // intent.
        id = in.readString();
    }

    public static final Creator<Token> CREATOR = new Creator<Token>() {
        @Override
        public Token createFromParcel(Parcel in) {
            return new Token(in);
        }

        @Override
        public Token[] newArray(int size) {
            return new Token[size];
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
