// Stand-in for the EaseMob chat SDK's error codes (the SDK is not served).
package com.easemob;

public class EMError {

    /** The same account signed in on another device. */
    public static final int CONNECTION_CONFLICT = 1;
}
