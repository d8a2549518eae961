/*
 * Parcelable holder for a user's registration details: e-mail, an e-mail validity value, type and
 * status, all kept as strings. User carries one as a nested Parcelable. There are no setters, so
 * fields change only through the parcel constructor or field-level mapping.
 */
package org.tallario.mobime.models.users;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Registration Object
 */
public class Registration implements Parcelable {

   //region Static Creator for Parcelable Interface Implementation
   public static final Creator<Registration> CREATOR = new Creator<Registration>() {
      @Override
      public Registration createFromParcel(Parcel parcel) {
         return new Registration(parcel);
      }

      @Override
      public Registration[] newArray(int i) {
         return new Registration[i];
      }
   };
   //endregion

   //region Variables
   private String emailValid;
   private String type;
   private String email;
   private String status;
   //endregion

   //region Constructors
   public Registration() {
   }

   /**
    * Reads the four strings in the order writeToParcel writes them; reordering either side swaps
    * values between fields.
    */
   protected Registration(Parcel parcel) {
      emailValid = parcel.readString();
      type = parcel.readString();
      email = parcel.readString();
      status = parcel.readString();
   }
   //endregion

   //region Implementation Methods
   @Override
   public void writeToParcel(Parcel parcel, int i) {
      parcel.writeString(emailValid);
      parcel.writeString(type);
      parcel.writeString(email);
      parcel.writeString(status);
   }

   @Override
   public int describeContents() {
      return 0;
   }
   //endregion

   //region Getters
   public String getEmailValid() {
      // Returns the raw string; unlike Role.isPrimary, no conversion to boolean is made.
      return emailValid;
   }

   public String getType() {
      return type;
   }

   public String getEmail() {
      return email;
   }

   public String getStatus() {
      return status;
   }
   //endregion
}
