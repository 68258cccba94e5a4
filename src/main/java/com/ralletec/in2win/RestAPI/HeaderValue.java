package com.ralletec.in2win.RestAPI;

/**
 * A class used to hold the names, values and behaviours of HTTP header tags
 */
public class HeaderValue {

    /**
     * Decides per request whether the header is sent, based on whether the payload string is
     * empty. IGNORE is never sent.
     */
    public enum HeaderValueBehavior{
        ALL_REQUESTS, ONLY_WITH_PARAMETERS, ONLY_WITHOUT_PARAMETERS, IGNORE
    }

    public String name;
    public String value;
    public HeaderValueBehavior behavior;

    /**
     * The constructor used for HeaderValue
     * @param name - the name of the HTTP header tag
     * @param defaultValue - the default value of the HTTP header tag
     * @param behavior - the behavior of the HTTP header tag
     *                 This can be changed globally or per request.
     *                 The header can be sent with all requests, only
     *                 when parameters are present, only when none
     *                 are present, or be ignored
     */
    public HeaderValue(String name, String defaultValue, HeaderValueBehavior behavior){
        this.name = name;
        this.value = defaultValue;
        this.behavior = behavior;
    }

    /**
     * Changes only this object. Requests hold their own copies, made when they are constructed.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public void setBehavior(HeaderValueBehavior behavior) {
        this.behavior = behavior;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public HeaderValueBehavior getBehavior() {
        return behavior;
    }
}
