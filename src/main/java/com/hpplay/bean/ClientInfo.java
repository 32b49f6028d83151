/*
 * Carries eleven strings describing the host phone, among them name, MAC, model, version,
 * identifiers, IP, CPU, memory, flash and router, exposed only through getters. With no setters or
 * constructor arguments, an instance made with new returns null from every getter.
 */
package com.hpplay.bean;

/**
 * The host phone's description sent as Client-Info; the SDK itself never fills one.
 */
public class ClientInfo {
    private String name;
    private String mac;
    private String model;
    private String ver;
    private String imei;
    private String idfa;
    private String ip;
    private String cpu;
    private String mem;
    private String flash;
    private String router;

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public String getVer() {
        return ver;
    }

    public String getImei() {
        return imei;
    }

    public String getIdfa() {
        return idfa;
    }

    public String getIp() {
        return ip;
    }

    public String getCpu() {
        return cpu;
    }

    public String getMem() {
        return mem;
    }

    public String getFlash() {
        return flash;
    }

    public String getRouter() {
        return router;
    }
}
