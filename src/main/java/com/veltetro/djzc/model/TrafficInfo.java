/*
 * Holds one date with a traffic amount; date starts as an empty string rather than null.
 */
package com.veltetro.djzc.model;

public class TrafficInfo {
	
    /** 日期 */
    public String date = "";
    /** 流量 */
    public long trafficData;
}
