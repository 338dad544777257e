/*
 * Immutable value holding an Android client's SDK level, device and build strings, locale,
 * country, network code and application build. Any field may be null. equals and hashCode both go
 * through the twelve fields in the same order, so equal objects always hash alike. toString lists
 * every field by name and prints nulls as "null".
 */
package app.telemetry;

import TextJoiner.AppUtils;

public final class AndroidClientInfo extends ClientDetails {
    public final String applicationBuild;
    public final String country;
    public final String device;
    public final String fingerprint;
    public final String hardware;
    public final String locale;
    public final String manufacturer;
    public final String mccMnc;
    public final String model;
    public final String osBuild;
    public final String product;
    public final Integer sdkVersion;

    /**
     * Parameters come in a different order from the field declarations: num is sdkVersion, then
     * str to str11 are model, hardware, device, product, osBuild, manufacturer, fingerprint,
     * locale, country, mccMnc and applicationBuild. Callers must follow this order, because
     * swapping two strings compiles without error.
     */
    public AndroidClientInfo(Integer num, String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11) {
        this.sdkVersion = num;
        this.model = str;
        this.hardware = str2;
        this.device = str3;
        this.product = str4;
        this.osBuild = str5;
        this.manufacturer = str6;
        this.fingerprint = str7;
        this.locale = str8;
        this.country = str9;
        this.mccMnc = str10;
        this.applicationBuild = str11;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Null and any object that is not a ClientDetails return false here.
        if (!(obj instanceof ClientDetails)) {
            return false;
        }
        AndroidClientInfo androidClientInfo = (AndroidClientInfo) ((ClientDetails) obj);
        Integer num = this.sdkVersion;
        // Each field is compared null-safely: two nulls match, while null against a value does
        // not, and the first mismatch returns false without checking the rest.
        if (num == null ? androidClientInfo.sdkVersion != null : !num.equals(androidClientInfo.sdkVersion)) {
            return false;
        }
        String str = this.model;
        if (str == null ? androidClientInfo.model != null : !str.equals(androidClientInfo.model)) {
            return false;
        }
        String str2 = this.hardware;
        if (str2 == null ? androidClientInfo.hardware != null : !str2.equals(androidClientInfo.hardware)) {
            return false;
        }
        String str3 = this.device;
        if (str3 == null ? androidClientInfo.device != null : !str3.equals(androidClientInfo.device)) {
            return false;
        }
        String str4 = this.product;
        if (str4 == null ? androidClientInfo.product != null : !str4.equals(androidClientInfo.product)) {
            return false;
        }
        String str5 = this.osBuild;
        if (str5 == null ? androidClientInfo.osBuild != null : !str5.equals(androidClientInfo.osBuild)) {
            return false;
        }
        String str6 = this.manufacturer;
        if (str6 == null ? androidClientInfo.manufacturer != null : !str6.equals(androidClientInfo.manufacturer)) {
            return false;
        }
        String str7 = this.fingerprint;
        if (str7 == null ? androidClientInfo.fingerprint != null : !str7.equals(androidClientInfo.fingerprint)) {
            return false;
        }
        String str8 = this.locale;
        if (str8 == null ? androidClientInfo.locale != null : !str8.equals(androidClientInfo.locale)) {
            return false;
        }
        String str9 = this.country;
        if (str9 == null ? androidClientInfo.country != null : !str9.equals(androidClientInfo.country)) {
            return false;
        }
        String str10 = this.mccMnc;
        if (str10 == null ? androidClientInfo.mccMnc != null : !str10.equals(androidClientInfo.mccMnc)) {
            return false;
        }
        String str11 = this.applicationBuild;
        String str12 = androidClientInfo.applicationBuild;
        // The last field's comparison is the result, so reaching it means all eleven earlier
        // fields matched.
        return str11 == null ? str12 == null : str11.equals(str12);
    }

    /**
     * Starts from sdkVersion's hash, or 0 when it is null. At each step it XORs in the running
     * hash with 1000003 first, then multiplies by 1000003 and XORs in the next field's hash. The
     * last field, applicationBuild, is XORed in without a final multiply. Field order matters, so
     * swapping two equal-looking strings between fields changes the hash.
     */
    public final int hashCode() {
        int i;
        Integer num = this.sdkVersion;
        int i2 = 0;
        if (num == null) {
            i = 0;
        } else {
            i = num.hashCode();
        }
        // Int multiplication wraps on overflow, which keeps the result deterministic without any
        // range check.
        int i3 = (i ^ 1000003) * 1000003;
        String str = this.model;
        int hashCode = (i3 ^ (str == null ? 0 : str.hashCode())) * 1000003;
        String str2 = this.hardware;
        int hashCode2 = (hashCode ^ (str2 == null ? 0 : str2.hashCode())) * 1000003;
        String str3 = this.device;
        int hashCode3 = (hashCode2 ^ (str3 == null ? 0 : str3.hashCode())) * 1000003;
        String str4 = this.product;
        int hashCode4 = (hashCode3 ^ (str4 == null ? 0 : str4.hashCode())) * 1000003;
        String str5 = this.osBuild;
        int hashCode5 = (hashCode4 ^ (str5 == null ? 0 : str5.hashCode())) * 1000003;
        String str6 = this.manufacturer;
        int hashCode6 = (hashCode5 ^ (str6 == null ? 0 : str6.hashCode())) * 1000003;
        String str7 = this.fingerprint;
        int hashCode7 = (hashCode6 ^ (str7 == null ? 0 : str7.hashCode())) * 1000003;
        String str8 = this.locale;
        int hashCode8 = (hashCode7 ^ (str8 == null ? 0 : str8.hashCode())) * 1000003;
        String str9 = this.country;
        int hashCode9 = (hashCode8 ^ (str9 == null ? 0 : str9.hashCode())) * 1000003;
        String str10 = this.mccMnc;
        int hashCode10 = (hashCode9 ^ (str10 == null ? 0 : str10.hashCode())) * 1000003;
        String str11 = this.applicationBuild;
        if (str11 != null) {
            i2 = str11.hashCode();
        }
        return hashCode10 ^ i2;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("AndroidClientInfo{sdkVersion=");
        sb.append(this.sdkVersion);
        sb.append(", model=");
        sb.append(this.model);
        sb.append(", hardware=");
        sb.append(this.hardware);
        sb.append(", device=");
        sb.append(this.device);
        sb.append(", product=");
        sb.append(this.product);
        sb.append(", osBuild=");
        sb.append(this.osBuild);
        sb.append(", manufacturer=");
        sb.append(this.manufacturer);
        sb.append(", fingerprint=");
        sb.append(this.fingerprint);
        sb.append(", locale=");
        sb.append(this.locale);
        sb.append(", country=");
        sb.append(this.country);
        sb.append(", mccMnc=");
        sb.append(this.mccMnc);
        sb.append(", applicationBuild=");
        return AppUtils.appendAndBuild(sb, this.applicationBuild, "}");
    }
}
