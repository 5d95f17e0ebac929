/*
 * Tests the update check against the SpigotMC update API, whose answers come from
 * Server.setLatestVersion: a version for resource 123678, or with null a request that fails as an
 * unknown host. A log handler added before each test keeps the plug-in's log messages in order.
 * The first check is expected by tick 21 and repeats every 72000 ticks, an hour at 20 ticks a
 * second. The console's and players' received messages then show who was told of a new version.
 */
package dev.galrafen.lightitemremove;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UpdateCheckerTest extends ServerTest {
    private static final int RESOURCE = 123678;
    private static final String LINK = "[https://www.spigotmc.org/resources/lightitemremove.123678/]";

    /**
     * A thread-safe list, so it holds log records published from any thread while the test reads
     * it.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    @BeforeEach
    void captureLog() {
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord logRecord) {
                log.add(logRecord.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    @Test
    void anotherVersionNotifiesTheConsoleAndOnlineOperatorsAtStartAndHourly() {
        // A latest version equal to the plug-in's own gives no message at all.
        Server.setLatestVersion(RESOURCE, plugin.getDescription().getVersion());
        Player steve = server.join("Steve");
        steve.setOp(true);
        server.join("Alex");
        server.tick(21);
        assertEquals(List.of(), server.getReceived("CONSOLE"));

        // The hourly check then finds 9.9. The console is told both versions, the operator Steve
        // gets the clickable line, and Alex, not an operator, gets nothing.
        Server.setLatestVersion(RESOURCE, "9.9");
        server.tick(72000);
        String console = server.getReceived("CONSOLE").get(0);
        assertTrue(console.contains("A new update is available: §b9.9") && console.contains("Your current version: §c1.0.0"), console);
        String chat = server.getReceived("Steve").get(0);
        assertTrue(chat.contains("§e[Click to Update]") && chat.endsWith(LINK), chat);
        assertEquals(List.of(), server.getReceived("Alex"));
    }

    @Test
    void joiningOperatorGetsTheLastVersionFoundAndFailuresOnlyLog() {
        Server.setLatestVersion(RESOURCE, null);
        Player steve = server.join("Steve");
        steve.setOp(true);
        server.tick(21);
        // The failure message is the unknown host, and it is only logged.
        assertEquals(List.of("Could not check for updates: api.spigotmc.org"), log);
        // Rejoining before any version was found sends Steve nothing.
        server.join("Steve");
        server.tick(1);
        assertEquals(List.of(), server.getReceived("Steve"));

        Server.setLatestVersion(RESOURCE, "9.9");
        server.tick(72000);
        Server.setLatestVersion(RESOURCE, null);
        server.tick(72000);
        // Two log entries: the first failure and the hourly one after 9.9 was found.
        assertEquals(2, log.size());
        server.join("Steve");
        server.tick(1);
        List<String> received = server.getReceived("Steve");
        // The first message is from the hourly check that found 9.9. The second, on joining, still
        // names 9.9 though the latest check failed, as the last version found.
        assertEquals(2, received.size());
        assertTrue(received.get(1).contains("available: §b9.9") && received.get(1).endsWith(LINK), received.get(1));
    }
}
