/*
 * Keeps a static map from server UUID to port and hands out ports from the configured range that
 * no registered server is using. The range is only read once BungeeFileWriter.loadFile has run.
 */
package me.jumper251.search.bungee;

import java.util.HashMap;
import java.util.UUID;

public class ServerProvider {

    public static HashMap<UUID, Integer> servers = new HashMap<>();

    /**
     * A UUID that is already registered keeps its first port; later calls for it are ignored.
     */
    public static void registerServer(UUID uuid, int port) {
        if (!servers.containsKey(uuid)) {
            servers.put(uuid, port);
        }
    }

    public static void unregisterServer(UUID uuid) {

        if (servers.containsKey(uuid)) servers.remove(uuid);
    }

    public static int getFreePort() {
        int startingPort = Integer.valueOf(BungeeFileWriter.PORT_RANGE[0]);
        int endingPort = Integer.valueOf(BungeeFileWriter.PORT_RANGE[1]);


        // The end of the range is exclusive: 5400:5900 tries 5400 through 5899 and returns -1 when
        // all are taken. If the start is not below the end, only the start is tried.
        do {

            if (!servers.containsValue(startingPort)) {
                return startingPort;
            }
        } while (++startingPort < endingPort);

        return -1;
    }
}
