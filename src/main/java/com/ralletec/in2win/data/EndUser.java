package com.ralletec.in2win.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The signed-in user, parsed from {"endUser": {...}}. Unknown JSON fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EndUser implements Serializable {

    /**
     * Binds the JSON object under "endUser". Stays null when the JSON has no such key.
     */
    @JsonProperty("endUser")
    UserDetails userDetails;

    /**
     * Used by Jackson, and for a user whose details are not known yet.
     */
    public EndUser() {
    }

    /**
     * A user known only by the email typed at login.
     */
    public EndUser(String email) {
        userDetails = new UserDetails();
        userDetails.email = email;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    /**
     * The JSON names are the ones the app sends, e.g. "fullName" and "notificationsEnabled".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UserDetails implements Serializable {
        /**
         * Boxed, so an absent id stays null rather than 0.
         */
        @JsonProperty("id")
        Long id;
        @JsonProperty("fullName")
        String fullname;
        @JsonProperty("email")
        String email;
        @JsonProperty("mobile")
        String mobile;
        @JsonProperty("dob")
        String dob;
        @JsonProperty("address")
        String address;
        /**
         * The server's enum form ("MALE", "FEMALE" or "OTHER"); see GenderUtil.
         */
        @JsonProperty("gender")
        String gender;
        @JsonProperty("postcode")
        String postcode;
        /**
         * Primitive, so an absent flag reads as false.
         */
        @JsonProperty("notificationsEnabled")
        boolean notification;

        public Long getId() {
            return id;
        }

        @JsonProperty("fullName")
        public String getFullname() {
            return fullname;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }

        public String getDob() {
            return dob;
        }

        public String getAddress() {
            return address;
        }

        public String getGender() {
            return gender;
        }

        public String getPostcode() {
            return postcode;
        }

        @JsonProperty("notificationsEnabled")
        public boolean isNotification() {
            return notification;
        }
    }
}
