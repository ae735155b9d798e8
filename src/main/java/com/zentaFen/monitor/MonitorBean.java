package com.zentaFen.monitor;

import com.zentaFen.monitor.cdn.CDNBean;

import java.io.Serializable;

/** The web monitoring settings: the CDN addresses to ping and the pages whose JS errors count. */
public class MonitorBean implements Serializable {
    public CDNBean cdn;
    public LogJsException logJsException;
}
