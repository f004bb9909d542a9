/*
 * Applies endpoint overrides from HostEndpointSettings to GameMidlet's static server tables and
 * reports the startup endpoint. With no override it reports null and zero and leaves GameMidlet
 * alone. With overrides it needs non-empty nameServer and portList and reports their first
 * entries. Only a game endpoint override rewrites entry 0, currentHost and port.
 */
package s2;

import xyz.torravia.multi.endpoint.HostEndpointSettings;

final class HostEndpointBridge {
    private HostEndpointBridge() {}
    
    
    static void install() {
        apply(HostEndpointSettings.current());
    }
    
    
    static void apply(HostEndpointSettings settings) {
        if (settings == null) return;
        if (!settings.hasAnyEndpointOverride()) {
            settings.reportAtStartup(null, 0, null);
            return;
        }
        if (GameMidlet.nameServer == null || GameMidlet.nameServer.length == 0
            || GameMidlet.portList == null || GameMidlet.portList.length == 0) {
            // An empty server table returns without reporting anything.
            return;
        }
        settings.reportAtStartup(GameMidlet.nameServer[0], GameMidlet.portList[0],
                                 "https://portal.example");
        if (!settings.hasGameEndpointOverride()) return;  

        // gameHost and gamePort are given the current first entries, and their results replace
        // entry 0 in both tables and the current host and port.
        String host = settings.gameHost(GameMidlet.nameServer[0]);
        int    port = settings.gamePort(GameMidlet.portList[0]);
        GameMidlet.nameServer[0] = host;
        GameMidlet.portList[0]   = port;
        GameMidlet.currentHost   = host;
        GameMidlet.port = port;
    }
}
