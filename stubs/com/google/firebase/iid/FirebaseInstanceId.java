/*
 * Stands in for com.google.firebase.iid.FirebaseInstanceId (Firebase Cloud Messaging's instance
 * id), which no package registry reached here serves. Only the members the app calls are here:
 * one push token for this install, made once per process and then kept, since getInstance() has
 * no Context to store it with.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId()
    {
    }

    public static synchronized FirebaseInstanceId getInstance()
    {
        if (instance == null)
        {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken()
    {
        return token;
    }
}
