package com.seltaren.ijinglelibrary.GCM;

/**
 * Constants used for GCM registration and messages.
 */
public class CommonUtilities {

	// server registration url
    public static final String SERVER_URL = "http://gcm.example/register.php"; 

    // Google project id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "AndroidHive GCM";

    /**
     * Intent action and extra key for message broadcasts. Sender and receiver must use the same
     * strings.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.seltaren.ijinglepro.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

}
