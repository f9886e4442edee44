// Stand-in for the Facebook SDK's CallbackManager: hands a login result, arriving as an activity
// result, to the callback that the login button registered.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Used by LoginButton.registerCallback. */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** Returns false for results that are not a Facebook login's or when no callback is registered. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) return false;
        String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_TOKEN);
        String error = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ERROR);
        if (resultCode == Activity.RESULT_OK && token != null) {
            loginCallback.onSuccess(new LoginResult(new AccessToken(token)));
        } else if (error != null) {
            loginCallback.onError(new FacebookException(error));
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}
