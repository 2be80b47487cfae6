/*
 * Stand-in: ads are a service that is not rebuilt. This interface carries only the calls that
 * AbstractActivity makes on an ad network.
 */
package com.zalralor.adnetwork;

public interface IAdNetwork
{
    void requestAd();

    void pause();

    void resume();

    void destroy();
}
