package com.torbedor.iReader.networkDiagnose.item;

/** A host resolved: its address, its canonical name and the mean lookup time (ms). */
public class DNSDiagnoseResult {
    private long time;
    private String address;
    private String realHostname;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRealHostname() {
        return realHostname;
    }

    public void setRealHostname(String realHostname) {
        this.realHostname = realHostname;
    }
}
