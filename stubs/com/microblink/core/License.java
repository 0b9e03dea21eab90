/* Stand-in for the vendor's core SDK: the licence request that describes this app and device. */
package com.microblink.core;

public final class License {
    public String token;
    public String name;
    public String type;
    public String idfv;
    public String location;
    public String os;
    public String sdkVersion;
    public String deviceModel;
    public String deviceName;
    public String manufacturer;
    public String androidRelease;
    public int apiLevel;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final License license = new License();

        public Builder token(String value) { license.token = value; return this; }
        public Builder name(String value) { license.name = value; return this; }
        public Builder type(String value) { license.type = value; return this; }
        public Builder idfv(String value) { license.idfv = value; return this; }
        public Builder location(String value) { license.location = value; return this; }
        public Builder os(String value) { license.os = value; return this; }
        public Builder sdkVersion(String value) { license.sdkVersion = value; return this; }
        public Builder deviceModel(String value) { license.deviceModel = value; return this; }
        public Builder deviceName(String value) { license.deviceName = value; return this; }
        public Builder manufacturer(String value) { license.manufacturer = value; return this; }
        public Builder androidRelease(String value) { license.androidRelease = value; return this; }
        public Builder apiLevel(int value) { license.apiLevel = value; return this; }

        public License build() {
            return license;
        }
    }
}
