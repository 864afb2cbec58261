/*
 * A peer's name and e-mail, filled by Jackson from the keys name and email.
 */
package com.sdk.datamodel.networkObjects.followeeManagment.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Peer {
    @JsonProperty("name")
    private String mName;

    @JsonProperty("email")
    private String mEmail;
}
