// Replacement of the maker's SDK (not served): an ad's events.
package com.obraren.sceneadsdk.adcore.adloader.base;

public interface IAdListener {
    void adDidLoad(BaseAdLoader adLoader);

    void adDidFail(int errCode, String errMsg);

    void adOpened();

    void adShowFailed(int errCode, String errMsg);

    void adShowSucceeded();

    void adVideoStart();

    void adVideoEnd();

    void adRewarded();

    void adClosed();

    void adClicked();
}
