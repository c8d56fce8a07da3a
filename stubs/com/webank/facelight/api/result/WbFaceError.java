// Stand-in for WeBank's face SDK error.
package com.webank.facelight.api.result;

public class WbFaceError {
    public final String domain;
    public final String desc;

    public WbFaceError(String domain, String desc) {
        this.domain = domain;
        this.desc = desc;
    }
}
