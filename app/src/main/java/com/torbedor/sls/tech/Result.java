package com.torbedor.sls.tech;

/**
 * Which ad SDK a stack trace came from (AdTypeChecker): its platform code ("" for none) and the
 * SDK's version where it is known ("" otherwise).
 */
public class Result {
    private final String type;
    private final String version;

    public Result(String type, String version) {
        this.type = type;
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }
}
