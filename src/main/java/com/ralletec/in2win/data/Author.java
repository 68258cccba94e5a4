package com.ralletec.in2win.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The promotion's author record. Only its timestamps are used, to build image cache-busters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Author implements Serializable {
    @JsonProperty("createdTime")
    String createdTime;
    @JsonProperty("updatedTime")
    String updatedTime;

    /**
     * Null when the JSON omits it.
     */
    public String getCreatedTime() {
        return createdTime;
    }

    /**
     * Null when the JSON omits it.
     */
    public String getUpdatedTime() {
        return updatedTime;
    }
}
