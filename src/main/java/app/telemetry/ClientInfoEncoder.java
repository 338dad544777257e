/*
 * Passes a ClientInfo's type and details, each paired with its own key, to the context object's d
 * method. The encoder keeps no per-call state, so one shared instance serves every call.
 */
package app.telemetry;

import java.io.IOException;

public final class ClientInfoEncoder implements P1.d_2 {
    public static final ClientInfoEncoder INSTANCE = new ClientInfoEncoder();
    public static final P1.c_2 CLIENT_TYPE_KEY = P1.c_2.a("clientType");
    public static final P1.c_2 ANDROID_CLIENT_INFO_KEY = P1.c_2.a("androidClientInfo");

    @Override
    public final void a(Object obj, Object obj2) throws IOException {
        // obj must be a ClientInfo and obj2 a P1.e_2, otherwise the casts throw
        // ClassCastException.
        ClientInfo clientInfo = (ClientInfo) ((ClientInfoBase) obj);
        P1.e_2 objectEncoderContext = (P1.e_2) obj2;
        ClientType clientType = clientInfo.clientType;
        objectEncoderContext.d(CLIENT_TYPE_KEY, clientType);
        objectEncoderContext.d(ANDROID_CLIENT_INFO_KEY, clientInfo.androidClientInfo);
    }
}
