package com.tvt.network;

import unnamed.NetConnection;
import unnamed.ServerConnection;

/**
 * Stand-in for the P2P relay service: instead of reaching the device through the relay by its id,
 * connectById connects straight to addr:port with the plain socket of NetConnection.
 */
public class P2pConnection extends NetConnection {
    public P2pConnection(ServerConnection server, long timeout) {
        super(server, timeout);
    }

    /** Returns 0 on success, -1 otherwise. */
    @Override
    public int connectById(String id, String addr, int port) {
        return connect(addr, Integer.toString(port)) ? 0 : -1;
    }
}
