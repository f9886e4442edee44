// Stand-in for Google sign-in options: records what the app asks for; the stand-in sign-in
// always gives an e-mail and a server auth code.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * In this stub DEFAULT_SIGN_IN carries no scopes, no e-mail request and no server client ID,
     * unlike Play services, whose default asks for the user's ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<Scope>(), false, null);

    private final List<Scope> scopes;
    private final boolean email;
    private final String serverClientId;

    GoogleSignInOptions(List<Scope> scopes, boolean email, String serverClientId) {
        this.scopes = scopes;
        this.email = email;
        this.serverClientId = serverClientId;
    }

    @Override
    public String toString() {
        return "GoogleSignInOptions{scopes=" + scopes + ", email=" + email + ", serverClientId=" + serverClientId + "}";
    }

    public static class Builder {
        private final List<Scope> scopes;
        private boolean email;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<>(options.scopes);
            email = options.email;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(new ArrayList<>(scopes), email, serverClientId);
        }
    }
}
