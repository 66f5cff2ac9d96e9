// Plain stand-in for Google's GCM client (play-services-gcm), which cannot be reached here.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
