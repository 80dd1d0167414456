/*
 * Holds one air-device record as plain strings (identity, name, readings, times and error text)
 * plus an Integer order used for sorting. Setters store values without checks, so each string may
 * be null and callers convert values themselves. compareTo sorts records by order, highest first,
 * so a list of them can be passed straight to Collections.sort.
 */
package com.velvidex;

public class deviceAir implements Comparable<deviceAir>{
    private String id;
    private String deviceId;
    private String deviceName;
    private String speed;
    private String PM;
    private String HCHO;
    private String p;
    private String k1;
    private String k2;
    private String HumidityAlgorithmPM;
    private String temp;
    private String damp;
    private String devicePosition;
    private String activeTime;
    private String nowTime;
    private String Aqi;
    private String error;
    private String lastPM;
    private String pmList;
    /**
     * Nullable, but compareTo reads it on both records, so every record being sorted needs a
     * non-null order or sorting throws a NullPointerException.
     */
    private Integer order;

    public String getHumidityAlgorithmPM() {
        return HumidityAlgorithmPM;
    }

    public void setHumidityAlgorithmPM(String humidityAlgorithmPM) {
        this.HumidityAlgorithmPM = humidityAlgorithmPM;
    }

    public String getLastPM() {
        return lastPM;
    }

    public void setLastPM(String lastPM) {
        this.lastPM = lastPM;
    }

    public String getError() {
        return error;
    }
    public void setError(String error) {
        this.error = error;
    }
    public String getId() {
        return id;
    }
    public void setId(String value) {
        this.id = value;
    }
    public String getdeviceId() {
        return deviceId;
    }
    public void setdeviceId(String value) {
        this.deviceId = value;
    }
    public String getdeviceName() {
        return deviceName;
    }
    public void setdeviceName(String value) {
        this.deviceName = value;
    }
    public String getspeed() {
        return speed;
    }
    public void setspeed(String value) {
        this.speed = value;
    }
    public String getPM() {
        return PM;
    }
    public void setPM(String value) {
        this.PM = value;
    }
    public String getHCHO() {
        return HCHO;
    }
    public void setHCHO(String value) {
        this.HCHO = value;
    }

    public String gettemp() {
        return temp;
    }
    public void settemp(String value) {
        this.temp = value;
    }

    public String getdamp() {
        return damp;
    }
    /**
     * This setter and the position, time and Aqi setters below start with a capital S, so callers
     * must use these exact names.
     */
    public void Setdamp(String value) {
        this.damp = value;
    }
    public String getdevicePosition() {
        return devicePosition;
    }
    public void SetdevicePosition(String value) {
        this.devicePosition = value;
    }
    public String getactiveTime() {
        return activeTime;
    }
    public void SetactiveTime(String value) {
        this.activeTime = value;
    }
    public String getnowTime() {
        return nowTime;
    }
    public void SetnowTime(String value) {
        this.nowTime = value;
    }
    public String getAqi() {
        return Aqi;
    }
    public void SetAqi(String value) {
        Aqi = value;
    }

    public String getPmList() {
        return pmList;
    }

    public void setPmList(String pmList) {
        this.pmList = pmList;
    }

    public String getK1() {
        return k1;
    }

    public void setK1(String k1) {
        this.k1 = k1;
    }

    public String getK2() {
        return k2;
    }

    public void setK2(String k2) {
        this.k2 = k2;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    @Override
    public int compareTo(deviceAir another) {
        return another.getOrder().compareTo(this.getOrder());
    }
}
