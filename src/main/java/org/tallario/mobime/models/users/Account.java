/*
 * Holds the signed-in account as one static instance. The account carries the user, the
 * authorization and a selected-service string, and it is a Parcelable so it can be passed between
 * Android components. Sign-in goes through authenticate, which keeps an existing instance's user
 * and selected service and replaces only the authorization. isAuthenticated just tests whether an
 * instance is set. ResetPassword is a service request event whose body is built for one of two
 * reset flows; its call sends the activation key apart from the serialized body.
 */
package org.tallario.mobime.models.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.github.jasminb.jsonapi.annotations.Id;
import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.tallario.mobime.events.ServiceRequestEvent;
import org.tallario.mobime.webservices.SmartServices;

import retrofit2.Call;

public class Account implements Parcelable {
    public static final String       BUNDLE  = "BUNDLE_ACCOUNT";
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel parcel) {
            return new Account(parcel);
        }

        @Override
        public Account[] newArray(int i) {
            return new Account[i];
        }
    };

    /**
     * Process-wide state read by every static helper below; null means nobody is signed in.
     */
    private static Account instance = null;

    private User user;
    private Authorization authorization;
    private String selectedService;

    private Account() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them (user, authorization,
     * selectedService); changing one side without the other shifts every later field.
     */
    private Account(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
        authorization = in.readParcelable(Authorization.class.getClassLoader());
        selectedService = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeParcelable(authorization, flags);
        dest.writeString(selectedService);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Passing null signs the account out, since isAuthenticated then returns false.
     */
    public static void setInstance(Account instance) {
        Account.instance = instance;
    }

    public static Account getInstance() {
        return Account.instance;
    }

    public static boolean isAuthenticated() {
        return Account.instance != null;
    }

    public User getUser() {
        return this.user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Authorization getAuthorization() {
        return this.authorization;
    }

    public void setAuthorization(Authorization auth) {
        this.authorization = auth;
    }

    public String getSelectedService() {
        return this.selectedService;
    }

    public void setSelectedService(String selectedService) {
        this.selectedService = selectedService;
    }

    /**
     * Stores the authorization in the current account, creating the account if none exists.
     * @param auth
     */
    public static void authenticate(Authorization auth) {
        // Reusing the existing account keeps its user and selected service, so a repeated login
        // only replaces the authorization; the first call creates an account whose user is still
        // null.
        Account currentAccount = getInstance();
        if(currentAccount == null) {
            currentAccount = new Account();
        }
        currentAccount.setAuthorization(auth);
        setInstance(currentAccount);
    }


    /**
     * Utility Events
     */
    @Type("resetPassword")
    public static class ResetPassword extends ServiceRequestEvent {
        public static final String EVENT_NAME = "EVENT_RECOVERY_PASSWORD_REQUEST";

        @Id
        private String            id;
        /**
         * JsonIgnore keeps the key out of the request body; getRequestCall passes it to
         * resetPassword as a separate argument instead.
         */
        @JsonIgnore
        protected String          activationKey;
        @JsonProperty("newPassword")
        protected String          newPassword;
        @JsonProperty("resetKey")
        protected String          resetKey;
        @JsonProperty("resetValue")
        protected String          resetValue;
        @JsonProperty("channel")
        protected String          channel;


        /**
         * With a non-null key the event carries the new password and the key. With a null key the
         * first argument is read as an e-mail address: channel and resetKey become EMAIL and
         * resetValue holds that address.
         */
        public  ResetPassword(String newPassword, String activationKey) {
            super(EVENT_NAME, true);
            // Without an activation key the value is treated as the e-mail to send the reset to
            if(activationKey != null) {
                this.newPassword = newPassword;
                this.activationKey = activationKey;
            } else {
                this.channel = "EMAIL";
                this.resetKey = "EMAIL";
                this.resetValue = newPassword;
                this.activationKey = null;
            }
        }

        @Override
        public Call getRequestCall() {
            // In the e-mail flow activationKey is null, so resetPassword receives null as its
            // first argument.
            return SmartServices.getService().resetPassword(activationKey, this);
        }
    }
}
