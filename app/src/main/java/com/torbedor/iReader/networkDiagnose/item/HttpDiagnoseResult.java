package com.torbedor.iReader.networkDiagnose.item;

/** A probe page fetched: its body and the time to the answer (ms). */
public class HttpDiagnoseResult {
    private long time;
    private String response;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
