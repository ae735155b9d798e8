package com.calneno.common.tool.net.listener;

/** A screen that can show and hide a loading indicator for a request. */
public interface IProgressDialog {

    void showProgress(String message);

    void dismissProgress();
}
