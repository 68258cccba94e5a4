package com.ralletec.in2win.data;

import android.view.View;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * An extra field the promotion asks for on the entry form. Unknown JSON fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Extra implements Serializable {
    /**
     * Used as the answer's key in the "extras" object sent with an entry.
     */
    @JsonProperty("id")
    String id;
    @JsonProperty("name")
    String name;
    @JsonProperty("type")
    ContentType type;
    /**
     * Primitive, so an absent flag reads as false.
     */
    @JsonProperty("required")
    boolean required;
    /**
     * The choices of a LIST extra.
     */
    @JsonProperty("extraOptions")
    List<ExtraOption> extraOptions;

    /**
     * The form row built for this extra. Not part of the JSON, and not serialized, so it is null
     * again after the promotion is passed through an Intent.
     */
    @JsonIgnore
    transient View formRow;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ContentType getType() {
        return type;
    }

    public boolean getRequired() {
        return required;
    }

    public List<ExtraOption> getExtraOptions() {
        return extraOptions;
    }

    @JsonIgnore
    public View getFormRow() {
        return formRow;
    }

    @JsonIgnore
    public void setFormRow(View formRow) {
        this.formRow = formRow;
    }
}
