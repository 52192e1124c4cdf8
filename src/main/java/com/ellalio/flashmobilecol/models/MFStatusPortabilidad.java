/*
 * Mutable holder for seven string fields, a message and six values, each with a plain getter and
 * setter. There are no defaults or validation, so any field returns null until it is set and
 * returns exactly what the setter received afterwards.
 */
package com.ellalio.flashmobilecol.models;

public class MFStatusPortabilidad {

    private String message;
    private String descValue;
    private String procesoValue;
    private String portabilidadValue;
    private String flashValue;
    private String portarValue;
    private String solicitudValue;


    public String getPortarValue() {
        return portarValue;
    }

    public void setPortarValue(String portarValue) {
        this.portarValue = portarValue;
    }

    public String getFlashValue() {
        return flashValue;
    }

    public void setFlashValue(String flashValue) {
        this.flashValue = flashValue;
    }

    public String getSolicitudValue() {
        return solicitudValue;
    }

    public void setSolicitudValue(String solicitudValue) {
        this.solicitudValue = solicitudValue;
    }



    public String getPortabilidadValue() {
        return portabilidadValue;
    }

    public void setPortabilidadValue(String portabilidadValue) {
        this.portabilidadValue = portabilidadValue;
    }

    public String getProcesoValue() {
        return procesoValue;
    }

    public void setProcesoValue(String procesoValue) {
        this.procesoValue = procesoValue;
    }

    public String getDescValue() {
        return descValue;
    }

    public void setDescValue(String descValue) {
        this.descValue = descValue;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
