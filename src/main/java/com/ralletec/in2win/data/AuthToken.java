package com.ralletec.in2win.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The login or registration reply {"token": {"id": ..., "value": ...}}. Unknown JSON fields are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthToken {

    /**
     * Binds the JSON object under "token". Stays null when the JSON has no such key.
     */
    @JsonProperty("token")
    TokenDetails tokenDetails;

    public TokenDetails getTokenDetails() {
        return tokenDetails;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TokenDetails {
        /**
         * The user's id. Primitive, so an absent id reads as 0.
         */
        @JsonProperty("id")
        long id;
        /**
         * Sent back as "Bearer " + value in the Authorization header.
         */
        @JsonProperty("value")
        String value;

        public long getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }
}
