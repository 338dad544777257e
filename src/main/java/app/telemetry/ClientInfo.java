/*
 * Pairs a client type with a set of client details and compares both null-safely. The constructor
 * always sets the type to ANDROID_FIREBASE, so instances built here differ only in their details.
 */
package app.telemetry;

public final class ClientInfo extends ClientInfoBase {
    public final ClientDetails androidClientInfo;
    public final ClientType clientType;

    public ClientInfo(AndroidClientInfo androidClientInfo) {
        this.clientType = ClientType.ANDROID_FIREBASE;
        this.androidClientInfo = androidClientInfo;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ClientInfoBase)) {
            return false;
        }
        ClientInfo clientInfo = (ClientInfo) ((ClientInfoBase) obj);
        ClientType clientType = this.clientType;
        if (clientType == null ? clientInfo.clientType != null : !clientType.equals(clientInfo.clientType)) {
            return false;
        }
        ClientDetails clientDetails = this.androidClientInfo;
        ClientDetails clientDetails2 = clientInfo.androidClientInfo;
        // Details are compared through their own equals, which for AndroidClientInfo checks all
        // twelve fields.
        return clientDetails == null ? clientDetails2 == null : clientDetails.equals(clientDetails2);
    }

    public final int hashCode() {
        ClientType clientType = this.clientType;
        int i = 0;
        // Same scheme as AndroidClientInfo: (type hash ^ 1000003) * 1000003, then XOR with the
        // details' hash, or 0 when the details are null.
        int hashCode = ((clientType == null ? 0 : clientType.hashCode()) ^ 1000003) * 1000003;
        ClientDetails clientDetails = this.androidClientInfo;
        if (clientDetails != null) {
            i = clientDetails.hashCode();
        }
        return hashCode ^ i;
    }

    public final String toString() {
        return "ClientInfo{clientType=" + this.clientType + ", androidClientInfo=" + this.androidClientInfo + "}";
    }
}
