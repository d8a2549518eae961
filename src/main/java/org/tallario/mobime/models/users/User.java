/*
 * JSON:API resource of type "user" holding profile strings, a nested Registration and relationship
 * lists of notifications, addresses, roles and tokens. It is passed between components as a
 * Parcelable and held by Account. The parcel constructor reads every field back in the order
 * writeToParcel writes it. Helper getters shape values for display: getFullName joins whichever
 * name parts exist, getEmail turns null into an empty string, and getUserVisibility looks up the
 * configured application among the roles. Request is the service event that loads one user by id
 * through SmartServices, with query options from its base class's getQuery.
 */
package org.tallario.mobime.models.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Relationship;
import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.tallario.mobime.config.AppConfiguration;
import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.models.common.Address;
import org.tallario.mobime.webservices.SmartServices;

import retrofit2.Call;

/**
 * User model with its notifications, addresses, roles and tokens.
 */
@Type("user")
public class User implements Parcelable {

   //region Persistency
   @JsonIgnore
   public static final String SHARED_PREFERENCE_USER_TOKEN      = "USER_TOKEN";
   //endregion

   //region Static Creator for Parcelable Interface Implementation
   public static final Creator<User> CREATOR = new Creator<User>() {
      @Override
      public User createFromParcel(Parcel parcel) {
         return new User(parcel);
      }

      @Override
      public User[] newArray(int i) {
         return new User[i];
      }
   };
   //endregion

   //region Variables
   @Id
   private String id;
   @JsonProperty("lastName")
   private String lastName;
   @JsonProperty("firstName")
   private String firstName;
   private String gender;
   private String phone;
   private String language;
   private String subType;
   private Registration registration;
   private String type;
   private String birthDate;
   @JsonProperty("email")
   private String email;
   /**
    * These four lists come from JSON:API relationships named notification, address, role and token
    * rather than from resource attributes.
    */
   @Relationship("notification")
   private List<Notification> notifications;
   @Relationship("address")
   private List<Address> addresses;
   @Relationship("role")
   private List<Role> roles;
   @Relationship("token")
   private List<Token> tokens;
   //endregion

   //region Constructors
   public User() {
   }

   /**
    * Each list is rebuilt with its element type's CREATOR; a list written as null comes back null,
    * and an empty list comes back as an empty ArrayList.
    */
   protected User(Parcel parcel) {
      id = parcel.readString();
      lastName = parcel.readString();
      firstName = parcel.readString();
      gender = parcel.readString();
      phone = parcel.readString();
      language = parcel.readString();
      subType = parcel.readString();
      registration = parcel.readParcelable(Registration.class.getClassLoader());
      type = parcel.readString();
      birthDate = parcel.readString();
      email = parcel.readString();
      notifications = parcel.createTypedArrayList(Notification.CREATOR);
      addresses = parcel.createTypedArrayList(Address.CREATOR);
      roles = parcel.createTypedArrayList(Role.CREATOR);
      tokens = parcel.createTypedArrayList(Token.CREATOR);
   }
   //endregion

   //region Implementation Methods
   @Override
   public void writeToParcel(Parcel parcel, int i) {
      parcel.writeString(id);
      parcel.writeString(lastName);
      parcel.writeString(firstName);
      parcel.writeString(gender);
      parcel.writeString(phone);
      parcel.writeString(language);
      parcel.writeString(subType);
      // writeParcelable also records the class name, which readParcelable resolves with the
      // Registration class loader on the way back.
      parcel.writeParcelable(registration, i);
      parcel.writeString(type);
      parcel.writeString(birthDate);
      parcel.writeString(email);
      // writeTypedList records a null list distinctly from an empty one, which
      // createTypedArrayList relies on to restore null.
      parcel.writeTypedList(notifications);
      parcel.writeTypedList(addresses);
      parcel.writeTypedList(roles);
      parcel.writeTypedList(tokens);
   }

   @Override
   public int describeContents() {
      return 0;
   }
   //endregion

   //region Getters
   public String getLastName() {
      return lastName;
   }

   public String getFirstName() {
      return firstName;
   }

   @JsonIgnore
   public String getFullName() {
      String fullName;
      // First name "A" with last name "B" gives "A B"; only one of them set gives just that part;
      // neither set returns an empty string, never null.
      if (firstName != null) {
         if (lastName != null) fullName = firstName + " " + lastName;
         else fullName = firstName;
      } else if (lastName != null) {
         fullName = lastName;
      } else return "";

      return fullName;
   }

   public String getGender() {
      return gender;
   }

   public String getPhone() {
      return phone;
   }

   public String getLanguage() {
      return language;
   }

   public String getSubType() {
      return subType;
   }

   public Registration getRegistration() {
      return registration;
   }

   public String getType() {
      return type;
   }

   public String getBirthDate() {
      return birthDate;
   }

   public String getEmail() {
      // Null becomes "" so callers need no null check; the first- and last-name getters make no
      // such substitution.
      return email == null ? "" : email;
   }

   public List<Notification> getNotifications() {
      return notifications;
   }

   public List<Address> getAddresses() {
      return addresses;
   }

   public List<Role> getRoles() {
      return roles;
   }

   public List<Token> getTokens() {
      return tokens;
   }
   //endregion

   //region Helpers
   @JsonIgnore
   public String getUserVisibility() {
      // Expects each role to have a non-null application. No roles, or an empty list, fall through
      // to "-".
      if (roles != null) for (Role role : roles) {
         // Visibility of the first role belonging to the configured application
         if (role.getApplication().equals(AppConfiguration.getInstance().getApplication()))
            return role.getNetworkVisibility();
      }
      // The dash is returned only when no role matches; a matching role with a null visibility
      // returns null, not the dash.
      return "-";
   }
   //endregion

   //region Service Events
   public static class Request extends ServiceRequestEvent {
      /**
       * Keeps only the user id, which becomes the path argument of getUser while getQuery from the
       * base event supplies the query options.
       */
      public static final String EVENT_NAME   = "EVENT_USER_REQUEST";

      public static final String FILTER_TOKEN_TYPE      = "tokenType";
      public static final String FILTER_TOKEN_SUBTYPE   = "tokenSubType";

      //region Related Keywords
      public static final String RELATED_ADDRESS = "address";
      public static final String RELATED_TOKEN = "token";
      //endregion

      private String id;

      /**
      * Requests the user with the given id
      */
      public Request(String userId) {
         super(EVENT_NAME, true);
         this.id = userId;
      }

      @Override
      public Call<User> getRequestCall() {
         // Returns a typed Call<User>, unlike the raw Call returned by the authorization events.
         return SmartServices.getService().getUser(this.id, getQuery());
      }
   }
   //endregion
}
