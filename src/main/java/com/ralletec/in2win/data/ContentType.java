package com.ralletec.in2win.data;

/**
 * How a survey or extra row is answered: typed text, a choice from a list, or an on/off checkbox.
 * JSON values must match the constant names exactly.
 */
public enum ContentType {
    TEXT,
    LIST,
    SELECT
}
