/*
 * Status-code helpers shared by the remote services to decide success and to pick the message
 * reported on failure.
 */
package com.teldelor.exceed.data.remote;

public class Utils {
    public static String errorMessageForCode(int errorCode, String message) {
        switch (errorCode) {
            case 404:
                return "Unknown account. Please check the spelling and try again.";
        }
        return message;
    }
    
    public static boolean isSuccessfulResponse(int code) {
        // Any 2xx or 3xx code counts as success, so 200 and 302 pass while 404 or 500 fail.
        return code > 199 && code < 400;
    }
}
