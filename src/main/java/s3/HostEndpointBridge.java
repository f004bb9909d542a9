/*
 * Applies endpoint overrides from HostEndpointSettings to the first entry of GameMidlet's server
 * and port lists, and reports the endpoints in use at startup.
 */
package s3;

import xyz.torravia.multi.endpoint.HostEndpointSettings;

final class HostEndpointBridge {
    private HostEndpointBridge() {}

    static void install() {
        apply(HostEndpointSettings.current());
    }

    /**
     * With no override at all, it reports nulls and leaves GameMidlet untouched. Empty server or
     * port lists skip reporting. A game override then replaces index 0 and the current host and
     * port together, so they stay in step.
     */
    static void apply(HostEndpointSettings settings) {
        if (settings == null) return;
        if (!settings.hasAnyEndpointOverride()) {
            settings.reportAtStartup(null, 0, null);
            return;
        }
        if (GameMidlet.nameServer == null || GameMidlet.nameServer.length == 0
                || GameMidlet.portList == null || GameMidlet.portList.length == 0) {
            return;
        }
        settings.reportAtStartup(
                GameMidlet.nameServer[0],
                GameMidlet.portList[0],
                "https://portal.example");
        if (!settings.hasGameEndpointOverride()) {
            return;
        }

        String host = settings.gameHost(GameMidlet.nameServer[0]);
        int port = settings.gamePort(GameMidlet.portList[0]);
        GameMidlet.nameServer[0] = host;
        GameMidlet.portList[0] = port;
        GameMidlet.currentHost = host;
        GameMidlet.port = port;
    }
}
