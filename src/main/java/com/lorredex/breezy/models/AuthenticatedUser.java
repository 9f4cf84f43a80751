/*
 * Pairs an access token with its User and a string-keyed map of FullCompany objects, exposed
 * through getters only.
 */
package com.lorredex.breezy.models;

import java.util.Map;

public class AuthenticatedUser {
    private String access_token;
    private User user;
    private Map<String, FullCompany> companies;

    public String getAccess_token() {
        return access_token;
    }

    public User getUser() {
        return user;
    }

    public Map<String, FullCompany> getCompanies() {
        return companies;
    }
}
