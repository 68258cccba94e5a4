package com.ralletec.in2win.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One choice of a LIST extra. Its value is both shown and sent back as the answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtraOption implements Serializable {
    @JsonProperty("value")
    String value;

    public String getValue() {
        return value;
    }
}
