package com.alsato.boost.networkanalysis.model;

/**
 * Posted each second by the network monitor: speeds in bytes per second and the network's name.
 */
public class NetworkStateUpdateEvent {
    public long uploadSpeed;
    public long downloadSpeed;
    public String networkName;

    public NetworkStateUpdateEvent(long uploadSpeed, long downloadSpeed, String networkName) {
        this.uploadSpeed = uploadSpeed;
        this.downloadSpeed = downloadSpeed;
        this.networkName = networkName;
    }
}
