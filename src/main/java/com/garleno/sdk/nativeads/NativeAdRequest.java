/*
 * Carries the data of one native ad request in four parts: user, publisher app, device and
 * location. It turns that data into JSON. Each field is tagged with JsonName, and the key it gives
 * is the name under which that field is sent. toJson hands the whole object to JsonSerializer.
 * Values are set only through the constructors, so each request is built in full before it is
 * serialized.
 */
package com.garleno.sdk.nativeads;

import java.util.Map;

import com.garleno.sdk.commons.json.JsonName;
import com.garleno.sdk.commons.json.JsonSerializer;

import org.json.JSONException;

public class NativeAdRequest
{
    @JsonName(name = "user")
    private User user;
    @JsonName(name = "publisherApp")
    private PublisherApp publisherApp;
    @JsonName(name = "device")
    private Device device;
    @JsonName(name = "geo")
    private Geo geo;

    public NativeAdRequest(User user, PublisherApp publisherApp, Device device, Geo geo)
    {
        this.user = user;
        this.publisherApp = publisherApp;
        this.device = device;
        this.geo = geo;
    }

    /**
     * Package-private; any failure inside the serializer reaches the caller as JSONException.
     */
    String toJson() throws JSONException
    {
        return JsonSerializer.toJson(this);
    }

    /**
     * The consent and age-restriction flags are primitives, so they always have a value.
     * customParams, age and gender are references and may be null.
     */
    public static class User
    {
        @JsonName(name = "userConsent")
        private boolean userConsent;

        @JsonName(name = "ageRestrictedUser")
        private boolean ageRestrictedUser;

        @JsonName(name = "customParams")
        private Map<String, String> customParams;

        /**
         * Boxed so that an unknown age can be passed as null instead of a made-up number.
         */
        @JsonName(name = "age")
        private Integer age;

        @JsonName(name = "gender")
        private AdRequest.Gender gender;

        public User(boolean userConsent, boolean ageRestrictedUser, Map<String, String> customParams, Integer age, AdRequest.Gender gender)
        {
            this.userConsent = userConsent;
            this.ageRestrictedUser = ageRestrictedUser;
            this.customParams = customParams;
            this.age = age;
            this.gender = gender;
        }
    }

    /**
     * adUnitType and creativeType are final. Only creativeType comes from the caller.
     */
    public static class PublisherApp
    {
        @JsonName(name = "adUnitType")
        private final String adUnitType;

        @JsonName(name = "accessToken")
        private String accessToken;

        @JsonName(name = "appId")
        private String appId;

        @JsonName(name = "adUnitId")
        private String adUnitId;

        @JsonName(name = "creativeType")
        private final String creativeType;

        @JsonName(name = "sdkVersion")
        private String sdkVersion;

        public PublisherApp(String accessToken, String appId, String adUnitId, String creativeType, String sdkVersion)
        {
            // Not a constructor parameter, so every request built through this class reports the
            // same unit type.
            this.adUnitType = "NativeAd";
            this.accessToken = accessToken;
            this.appId = appId;
            this.adUnitId = adUnitId;
            this.creativeType = creativeType;
            this.sdkVersion = sdkVersion;
        }
    }

    /**
     * Boxed Doubles, so a device with no known position can pass nulls for both coordinates.
     */
    public static class Geo
    {
        @JsonName(name = "latitude")
        private Double latitude;

        @JsonName(name = "longitude")
        private Double longitude;

        public Geo(Double latitude, Double longitude)
        {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static class Device
    {
        public enum Orientation
        {
            Landscape, Portrait;
        }

        public enum DeviceType
        {
            Smartphone, Tablet, Other
        }

        /**
         * Sent next to deviceId to label which kind of identifier it holds.
         */
        public enum DeviceIdType
        {
            GAID, Generated
        }

        /**
         * No constructor parameter sets it, so every Device instance carries this value.
         */
        @JsonName(name = "deviceOs")
        private String deviceOs = "Android";

        @JsonName(name = "deviceModel")
        private String deviceModel;

        @JsonName(name = "deviceOsVersion")
        private String deviceOsVersion;

        @JsonName(name = "deviceType")
        private DeviceType deviceType;

        @JsonName(name = "deviceIdType")
        private DeviceIdType deviceIdType;

        @JsonName(name = "deviceId")
        private String deviceId;

        @JsonName(name = "userAgent")
        private String userAgent;

        @JsonName(name = "deviceOrientation")
        private Orientation deviceOrientation;

        @JsonName(name = "deviceLanguage")
        private String deviceLanguage;

        /**
         * A nested DeviceStatus object, sent as a sub-object under this key.
         */
        @JsonName(name = "extInfo")
        private DeviceStatus extInfo;

        public Device(String deviceModel, String deviceOsVersion, DeviceType deviceType, DeviceIdType deviceIdType, String deviceId, String userAgent,
                Orientation deviceOrientation, String deviceLanguage, DeviceStatus extInfo)
        {
            this.deviceModel = deviceModel;
            this.deviceOsVersion = deviceOsVersion;
            this.deviceType = deviceType;
            this.deviceIdType = deviceIdType;
            this.deviceId = deviceId;
            this.userAgent = userAgent;
            this.deviceOrientation = deviceOrientation;
            this.deviceLanguage = deviceLanguage;
            this.extInfo = extInfo;
        }
    }

    /**
     * All three values are boxed and may be null. Nothing here checks their range.
     */
    public static class DeviceStatus
    {
        @JsonName(name = "batteryLevel")
        private Float batteryLevel;

        @JsonName(name = "internalMemoryLevel")
        private Float internalMemoryLevel;

        @JsonName(name = "externalMemoryLevel")
        private Float externalMemoryLevel;

        public DeviceStatus(Float batteryLevel, Float internalMemoryLevel, Float externalMemoryLevel)
        {
            this.batteryLevel = batteryLevel;
            this.internalMemoryLevel = internalMemoryLevel;
            this.externalMemoryLevel = externalMemoryLevel;
        }
    }
}
