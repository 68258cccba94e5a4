package com.ralletec.in2win.enums;

/**
 * Models the different component types that can be validated.
 *
 */
public enum  ValidationType {
    Name,
    Dob,
    Email,
    Password,
    Mobile,
    Address,
    Code,
    Answer,
    Gender,
    Postcode
}
