/*
 * Applies endpoint overrides from HostEndpointSettings to GameMidlet's static server fields and
 * reports the outcome at startup. Without overrides it only reports. With overrides, it needs a
 * non-empty server and port list.
 */
package s1;

import xyz.torravia.multi.endpoint.HostEndpointSettings;

final class HostEndpointBridge {
    private HostEndpointBridge() {
    }

    static void install() {
        apply(HostEndpointSettings.current());
    }

    static void apply(HostEndpointSettings settings) {
        if (settings == null) return;
        if (!settings.hasAnyEndpointOverride()) {
            // With no overrides, the report is made with null and zero values and the fields stay
            // untouched.
            settings.reportAtStartup(null, 0, null);
            return;
        }
        if (GameMidlet.nameServer == null || GameMidlet.nameServer.length == 0
            || GameMidlet.portList == null || GameMidlet.portList.length == 0) {
            // Overrides exist but there is no server list to apply them to, so nothing is reported
            // or changed.
            return;
        }
        settings.reportAtStartup(GameMidlet.nameServer[0], GameMidlet.portList[0],
            "https://game-portal.example");
        if (!settings.hasGameEndpointOverride()) return;
        String host = settings.gameHost(GameMidlet.nameServer[0]);
        int port = settings.gamePort(GameMidlet.portList[0]);
        // The first list entry and the live host and port are written together, so both stay in
        // agreement.
        GameMidlet.nameServer[0] = host;
        GameMidlet.portList[0] = port;
        GameMidlet.host = host;
        GameMidlet.port = port;
    }
}
