// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth):
// the options the app asks for (e-mail and extra scopes). The stand-in grants all of them.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    public final boolean email;
    public final List<Scope> scopes;

    GoogleSignInOptions(boolean email, List<Scope> scopes) {
        this.email = email;
        this.scopes = scopes;
    }

    public static final class Builder {
        private boolean email;
        private final List<Scope> scopes = new ArrayList<>();

        public Builder() {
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

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, new ArrayList<>(scopes));
        }
    }
}
