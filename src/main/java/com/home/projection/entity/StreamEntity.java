/*
 * One playback source inside a ChannelEntity or MoveEntity stream list: circuit, definition, url
 * and detailCircuit strings with getters and setters.
 */
package com.home.projection.entity;

import java.io.Serializable;

public class StreamEntity implements Serializable{

    private String circuit;

    private String definition;

    private String url;

    /**
     * Independent of circuit; no setter keeps the two in step.
     */
    private  String detailCircuit;

    public String getDetailCircuit() {
        return detailCircuit;
    }

    public void setDetailCircuit(String detailCircuit) {
        this.detailCircuit = detailCircuit;
    }

    public String getCircuit() {
        return circuit;
    }

    public String getDefinition() {
        return definition;
    }

    public String getUrl() {
        return url;
    }

    public void setCircuit(String circuit) {
        this.circuit = circuit;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
