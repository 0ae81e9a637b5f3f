// Stand-in for Firebase Cloud Messaging (a push service on Google's servers, not reachable here):
// the instance id. Without the server there is no token.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        // Always null; the library gives null only until a token is ready.
        return null;
    }
}
