package com.zentaFen.network.zapi;

/**
 * No endpoints are declared; getDralabexApi still builds the signed client for it.
 */
public interface DralabexApi {
}
