package org.apache.cordova.browser.ui;

/**
 * A page with a loading view, its content and an error view, one shown at a time.
 */
public interface ILceView {

    void showLoadingView();

    void hideLoadingView();

    void showContentView();

    void hideContentView();

    void showErrorView();
}
