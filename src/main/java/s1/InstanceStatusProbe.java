/*
 * Builds a snapshot of this session each time it runs and stores it in an atomic reference that
 * other threads can read at any moment. Until the own character has a non-empty name, the name and
 * map fields stay empty and the level and HP/MP values stay 0.
 */
package s1;

import java.util.concurrent.atomic.AtomicReference;

import xyz.torravia.multi.SessionStatus;

/**
 * Publishes the status of this session for the host at every safe point.
 */
public class InstanceStatusProbe implements Runnable {
    public static final AtomicReference<SessionStatus> latest = new AtomicReference<>();

    @Override
    public void run() {
        Char me = Char.peekMyChar();
        boolean named = me != null && me.cName != null && me.cName.length() > 0;
        String[] maps = TileMap.mapNames;
        int map = TileMap.mapID;
        // The map name needs both a named character and a map index inside the name table.
        String mapName = named && maps != null && map >= 0 && map < maps.length ? maps[map] : "";
        latest.set(new SessionStatus(HostControlBridge.inGame(), HostControlBridge.socketUp(),
                HostControlBridge.account(), named ? me.cName : "", mapName, DisplaySettings.currentFps,
                named ? me.clevel : 0, named ? me.cHp : 0, named ? me.cMaxHp : 0,
                named ? me.cMP : 0, named ? me.cMaxMP : 0));
    }
}
