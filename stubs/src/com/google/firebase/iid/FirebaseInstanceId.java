// Stand-in for Firebase Instance ID's FirebaseInstanceId: the served library needs a FirebaseApp set
// up with the maker's project keys and gets its token from Firebase's servers, neither of which can be
// had here. No token is ever issued, so getToken answers null, as before a first registration.
package com.google.firebase.iid;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return null;
    }
}
