package com.garleno.sdk.nativeads;

import java.util.HashMap;
import java.util.Map;

/**
 * AdRequest class (to be build by AdRequest.Builder()
 * This class is used to pass Ad targeting information (gender/ creativeType,....)
 */
public class AdRequest {

    /**
     * Only these two values exist; a gender that was never set stays null.
     */
    public enum Gender {
        Male, Female
    }

    /**
     * Boxed so that null means the age was never set; setAge takes an int, so a set age cannot be
     * cleared back to null.
     */
    private Integer age;
    private NativeTypes.CreativeType creativeType;
    private Gender gender;
    private Map<String, String> customParams = new HashMap<>();

    private AdRequest(){
    }

    public Integer getAge() {
        return age;
    }

    public NativeTypes.CreativeType getCreativeType(){
        return this.creativeType;
    }

    /**
     * Returns this map itself, so changes made through it alter this request.
     */
    public Map<String, String> getCustomParams() {
        return customParams;
    }

    public Gender getGender() {
        return gender;
    }

    /**
     * Builder for the AdRequest class
     */
    public static class Builder {

        private AdRequest adRequestToBuild = new AdRequest();

        /**
         *
         * @param key custom Param ID
         * @param value custom Param Value
         * @return Builder for adRequest class
         */
        public Builder addCustomParam(String key, String value){
            // A repeated key replaces the value stored for it earlier.
            adRequestToBuild.customParams.put(key, value);
            return this;
        }

        /**
         *
         * @return AdRequest Object
         */
        public AdRequest build(){
            // Hands over the current instance and starts a fresh one, so later setter calls never
            // change a request already built.
            AdRequest adRequestToReturn = adRequestToBuild;
            adRequestToBuild = new AdRequest();
            return adRequestToReturn;
        }

        /**
         *
         * @param age
         * @return Builder for adRequest class
         */
        public Builder setAge(int age){
            adRequestToBuild.age = age;
            return this;
        }

        public Builder setCreativeType(NativeTypes.CreativeType creativeType){
            adRequestToBuild.creativeType = creativeType;
            return this;
        }

        /**
         *
         * @param gender Male or Female
         * @return Builder for adRequest class
         */
        public Builder setGender(Gender gender){
            adRequestToBuild.gender = gender;
            return this;
        }
    }
}
