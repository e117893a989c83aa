/*
 * Holds a pair of values in public, mutable fields; either one may be null.
 */
package com.evdarix.lib.mlkc.api;

/**
 * The credentials sent with every backend request: the business (the API key) and its basic
 * auth secret.
 */
public class ApiCredentials {
    public String basicAuth;
    public String business;

    public ApiCredentials(String basicAuth, String business) {
        this.basicAuth = basicAuth;
        this.business = business;
    }
}
