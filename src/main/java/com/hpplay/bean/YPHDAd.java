package com.hpplay.bean;

public class YPHDAd {
    private String yphdswitch;
    private String adHdType;
    private String adHdSource;
    private String playId;

    public void setYphdswitch(String yphdswitch) {
        this.yphdswitch = yphdswitch;
    }

    public void setAdHdType(String adHdType) {
        this.adHdType = adHdType;
    }

    public void setAdHdSource(String adHdSource) {
        this.adHdSource = adHdSource;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public String getYphdswitch() {
        return yphdswitch;
    }

    public String getAdHdType() {
        return adHdType;
    }

    public String getAdHdSource() {
        return adHdSource;
    }

    public String getPlayId() {
        return playId;
    }
}
