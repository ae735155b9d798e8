package com.zentaFen.common;

/**
 * Url keys and constants of the app's pages, shared by the url router.
 */
public interface ZZCURLs {
}
