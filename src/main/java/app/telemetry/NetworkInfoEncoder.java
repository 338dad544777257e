/*
 * Passes a NetworkConnectionInfo's network type and mobile subtype to the context's d method, each
 * under its own key. It uses one stateless shared instance.
 */
package app.telemetry;

import java.io.IOException;

public final class NetworkInfoEncoder implements P1.d_2 {
    public static final NetworkInfoEncoder INSTANCE = new NetworkInfoEncoder();
    public static final P1.c_2 NETWORK_TYPE_KEY = P1.c_2.a("networkType");
    public static final P1.c_2 MOBILE_SUBTYPE_KEY = P1.c_2.a("mobileSubtype");

    @Override
    public final void a(Object obj, Object obj2) throws IOException {
        // obj must be a NetworkConnectionInfo, otherwise the cast throws ClassCastException.
        NetworkConnectionInfo networkConnectionInfo = (NetworkConnectionInfo) ((NetworkInfoBase) obj);
        P1.e_2 objectEncoderContext = (P1.e_2) obj2;
        NetworkType networkType = networkConnectionInfo.networkType;
        objectEncoderContext.d(NETWORK_TYPE_KEY, networkType);
        objectEncoderContext.d(MOBILE_SUBTYPE_KEY, networkConnectionInfo.mobileSubtype);
    }
}
