package com.ralletec.in2win.RestAPI;

/**
 * Exception thrown if the RestAPI has not been
 * initialised prior to use.
 */
public class RestAPINotInitialisedException extends RuntimeException{}
