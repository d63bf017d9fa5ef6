// Stand-in for the Facebook SDK's GraphResponse (the Graph API is a sign-in service not rebuilt
// here): handed, with the object, to the callback of a stand-in GraphRequest.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
