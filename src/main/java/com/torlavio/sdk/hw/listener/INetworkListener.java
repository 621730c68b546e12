/*
 * Reports connectivity as a connected flag plus the network name.
 */
package com.torlavio.sdk.hw.listener;

public interface INetworkListener {
    void isConnected(boolean isConnected, String networkName);
}
