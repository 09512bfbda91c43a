/*
 * Holds one version string, set and read through its accessor pair.
 */
package com.talsalin.gamepea.domain;

public class ApkVersion {
    String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
