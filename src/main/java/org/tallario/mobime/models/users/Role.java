/*
 * JSON:API resource of type "role" that links a user entity to an application, with a network
 * visibility and an integration id; it is passed between components as a Parcelable.
 * User.getUserVisibility picks the first role whose application matches the configured one. Every
 * field, the primary flag included, is kept as a string and converted only when read.
 */
package org.tallario.mobime.models.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Type;

/**
 * Role model
 */
@Type("role")
public class Role implements Parcelable {


   //region Static Creator for Parcelable Interface Implementation
   public static final Creator<Role> CREATOR = new Creator<Role>() {
      @Override
      public Role createFromParcel(Parcel parcel) {
         return new Role(parcel);
      }

      @Override
      public Role[] newArray(int i) {
         return new Role[i];
      }
   };
   //endregion

   //region Variables
   @Id
   private String id;
   private String user_entity_id;
   private String role;
   private String application;
   private String networkVisibility;
   private String integrationId;
   /**
    * Stored as text; isPrimary converts it to a boolean.
    */
   private String primary;
   //endregion

   //region Constructors
   public Role() {
   }

   /**
    * Seven strings read in the order writeToParcel writes them, starting with id.
    */
   protected Role(Parcel parcel) {
      id = parcel.readString();
      user_entity_id = parcel.readString();
      role = parcel.readString();
      application = parcel.readString();
      networkVisibility = parcel.readString();
      integrationId = parcel.readString();
      primary = parcel.readString();
   }
   //endregion

   //region Implementation Methods
   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int i) {
      parcel.writeString(id);
      parcel.writeString(user_entity_id);
      parcel.writeString(role);
      parcel.writeString(application);
      parcel.writeString(networkVisibility);
      parcel.writeString(integrationId);
      parcel.writeString(primary);
   }
   //endregion

   //region Getters
   public String getUserEntityId() {
      return user_entity_id;
   }

   public String getRole() {
      return role;
   }

   public String getApplication() {
      return application;
   }

   public String getNetworkVisibility() {
      return networkVisibility;
   }

   public String getIntegrationId() {
      return integrationId;
   }

   public String getId() {
      return id;
   }

   public boolean isPrimary() {
      // parseBoolean gives true only for "true" in any letter case; null, "1" or "yes" all give
      // false.
      return Boolean.parseBoolean(primary);
   }
   //endregion
}
