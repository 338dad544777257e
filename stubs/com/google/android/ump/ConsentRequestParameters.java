// Stand-in for the UMP SDK's com.google.android.ump.ConsentRequestParameters (not served by the
// registry): an empty parameter set built with its Builder.
package com.google.android.ump;

public class ConsentRequestParameters {

    ConsentRequestParameters() {}

    /**
     * Unlike the SDK's Builder, this one has no setters, only build().
     */
    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
