// Stand-in for the EaseMob chat SDK's com.easemob.exceptions.EaseMobException (the SDK is not served).
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
