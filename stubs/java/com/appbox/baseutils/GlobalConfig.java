package com.appbox.baseutils;

/** Stand-in for the maker's utils library build settings: the distribution channel of this build. */
public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();
    private final String channel = "official";

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public String getChannel() {
        return channel;
    }
}
