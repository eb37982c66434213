package com.evsaria.standin;

import com.ss.ttnet.HostConfig;

import org.junit.rules.ExternalResource;

/**
 * Starts a fresh stand-in server for each test and points the app's hosts at it.
 */
public class StandInRule extends ExternalResource {
    public final StandInServer server = new StandInServer();

    @Override
    protected void before() throws Throwable {
        server.start();
        System.setProperty(HostConfig.SERVER_PROPERTY, server.url());
    }

    @Override
    protected void after() {
        System.clearProperty(HostConfig.SERVER_PROPERTY);
        server.stop();
    }
}
