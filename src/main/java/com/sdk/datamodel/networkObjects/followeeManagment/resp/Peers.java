/*
 * Jackson binding for a payload that holds a single list of Peer objects under the peers key.
 */
package com.sdk.datamodel.networkObjects.followeeManagment.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Peers {
    @JsonProperty(value = "peers")
    List<Peer> mPeers;

    public List<Peer> getPeers() {
        return mPeers;
    }
}
