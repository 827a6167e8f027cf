package com.garvovan.creator.model;

import java.util.ArrayList;

/**
 * index.php answer: status "1" with the app settings in data, or another status with a message.
 */
public class RegistrationResponse {
    public String status;
    public String message;
    public ArrayList<Settings> data = new ArrayList<>();

    public static class Settings {
        public String enableAds;
        public String latestVersion;
        public String forceUpdate;
        public String privacy;
        public String email;
    }
}
