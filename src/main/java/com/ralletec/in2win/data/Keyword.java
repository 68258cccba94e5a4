package com.ralletec.in2win.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A promotion keyword. The app never reads its fields, so every JSON property is ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Keyword implements Serializable {
}
