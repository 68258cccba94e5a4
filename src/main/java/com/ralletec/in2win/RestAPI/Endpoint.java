package com.ralletec.in2win.RestAPI;

/**
 *This class is used to hold the Endpoint references and paths
 */
public class Endpoint {
    public String ref;
    public String path;

    /**
     * ref is the key getEndpoint looks up; path is appended to the base URL.
     */
    public Endpoint(String ref, String path){
        this.ref = ref;
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }
}
