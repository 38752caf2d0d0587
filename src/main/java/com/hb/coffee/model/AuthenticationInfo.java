/*
 * Carries four strings for an authentication request: base API, password, tenant and user name. It
 * has only setters, so this class lets the values be written but not read back.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class AuthenticationInfo implements Serializable {

    private String baseAPI;
    private String password;
    private String tenant;
    private String userName;

    public void setBaseAPI(String baseAPI) {
        this.baseAPI = baseAPI;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
