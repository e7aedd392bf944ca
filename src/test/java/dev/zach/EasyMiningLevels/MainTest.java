/*
 * Runs the plugin end to end by starting Server sessions over a temporary root, feeding them
 * console lines for joins, permissions, block breaks, chat and commands, then checking the printed
 * text and the saved config.yml. Sessions in one test share the root, so players.txt and the
 * plugin's config carry over from one session to the next. The output buffer collects the text of
 * every session in the test. play leaves the server running, so a test can read what was saved
 * before any quit handling; console stops the server first, so every online player quits. The last
 * test calls the level classes directly, without a server.
 */
package dev.zach.EasyMiningLevels;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;

/** Each test plays console lines through the stand-in server, which loads the plugin from target/classes. */
class MainTest {

    /**
     * Saved player entries are keyed by this name-based UUID string, as in the Level. and XP.
     * paths read below.
     */
    private static final String STEVE = Server.uuidOf("Steve").toString();

    /**
     * A fresh directory per test, so every test starts with no players.txt and no config.yml.
     */
    @TempDir
    File root;

    /**
     * Shared by every server started in one test, so the text of earlier sessions stays in front;
     * that is why several checks use endsWith.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /** Starts the server and runs the lines, leaving it running. */
    private Server play(String... lines) throws Exception {
        // Each call builds a new server that enables the plugin at once, so every session prints
        // an Enabled line before any console line runs.
        Server server = new Server(root, new File("target/classes").toURI().toURL(), new PrintStream(output, true, "UTF-8"));
        for (String line : lines) {
            server.handle(line);
        }
        return server;
    }

    /** Plays the lines, stops the server and returns all it printed in this test so far. */
    private String console(String... lines) throws Exception {
        // stop makes each online player quit, so quit handling and the "left" lines finish before
        // the output is read.
        play(lines).stop();
        return output.toString("UTF-8");
    }

    private Path configFile() {
        return new File(root, "plugins/EasyMiningLevels/config.yml").toPath();
    }

    private FileConfiguration saved() throws Exception {
        try (InputStream in = new FileInputStream(configFile().toFile())) {
            // Reads the file as it is on disk now, not the plugin's loaded config.
            return new FileConfiguration(in);
        }
    }

    private void editConfig(String from, String to) throws Exception {
        String text = new String(Files.readAllBytes(configFile()), StandardCharsets.UTF_8);
        // Without this check, a from text that is not in the file would leave it unchanged and the
        // test would go on unnoticed.
        assertTrue(text.contains(from));
        Files.write(configFile(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void enablingWritesTheBundledConfigAndKeepsAnEditedOne() throws Exception {
        assertTrue(console().contains("Enabled EasyMiningLevels"));
        assertArrayEquals(Files.readAllBytes(new File("target/classes/config.yml").toPath()), Files.readAllBytes(configFile()));
        // The second session must keep this edit, so the bundled file may only be copied while
        // none exists.
        editConfig("Tier-Reward: 1", "Tier-Reward: 3");
        console();
        assertEquals(3, saved().getInt("Tier-Reward"));
    }

    @Test
    void newPlayerStartsAtZeroAndReturningPlayerGetsSavedValues() throws Exception {
        // The server is not stopped, so these entries were written by the join alone and not on
        // quit.
        play("join Steve");
        assertEquals("0", saved().getString("Level." + STEVE));
        assertEquals("0", saved().getString("XP." + STEVE));
        // Steve is in players.txt by now, so this session sees him as having played before.
        console("join Steve", "perm Steve easymininglevels.5xp", "break Steve COAL_ORE");
        String out = console("join Steve", "say Steve /level");
        assertTrue(out.endsWith("[Steve] Level : 1\n[Steve] XP : 1\nSteve left\n"), out);
    }

    @Test
    void miningGivesXpByLevelAndHighestMultiplier() throws Exception {
        // Alex holds both the 2xp and the 3xp node, and the expected 3/4 shows that one coal break
        // gives 3, not their sum.
        String out = console("join Steve", "break Steve IRON_ORE", "break Steve COAL_ORE", "break Steve STONE",
                "join Alex", "perm Alex easymininglevels.2xp", "perm Alex easymininglevels.3xp", "break Alex COAL_ORE");
        assertTrue(out.contains("[Steve] You are not a high enough level to mine this ore!\nSteve's break of IRON_ORE was cancelled\n"), out);
        // No XP line follows the STONE break, so stone is expected to give nothing.
        assertTrue(out.contains("[Steve] XP: 1/4\nSteve broke COAL_ORE\nSteve broke STONE\n"), out);
        assertTrue(out.contains("[Alex] XP: 3/4\nAlex broke COAL_ORE\n"), out);
    }

    @Test
    void levelUpKeepsSurplusGivesRewardAndStopsAtTwenty() throws Exception {
        String out = console("join Steve", "perm Steve easymininglevels.5xp", "break Steve COAL_ORE", "inv Steve",
                "perm Steve easymininglevels.setlevel", "say Steve /setlevel Steve 20", "break Steve COAL_ORE", "say Steve /level");
        assertTrue(out.contains("[Steve] You levelled up!\n[Steve] Tier 1 Reward Recieved : 1 Diamond, 5 Gold, 10 Iron\n[Steve] XP: 1/6\n"), out);
        // The EnumMap prints in Material declaration order, DIAMOND then IRON_INGOT then
        // GOLD_INGOT; mined ores may come before them, so only the tail is matched.
        assertTrue(out.contains("DIAMOND=1, IRON_INGOT=10, GOLD_INGOT=5}"), out);
        // At level 20 the coal break prints no XP line and XP stays at the surplus of 1.
        assertTrue(out.contains("Steve broke COAL_ORE\n[Steve] Level : 20\n[Steve] XP : 1\n"), out);
    }

    @Test
    void bonusOresLandInTheInventory() throws Exception {
        String out = console("join Steve", "break Steve COAL_ORE", "inv Steve");
        // (?s) lets .* span line breaks; the count may be 1, 2 or 3.
        assertTrue(out.matches("(?s).*Steve holds \\{COAL_ORE=[123]}\n.*"), out);
    }

    @Test
    void levelShowsTheSendersLevelAndXp() throws Exception {
        String out = console("join Steve", "break Steve COAL_ORE", "join Alex", "say Alex /level");
        // Alex sees his own zero values although Steve has just gained XP.
        assertTrue(out.contains("[Alex] Level : 0\n[Alex] XP : 0\n"), out);
    }

    @Test
    void setLevelAndSetXpKeepTheOtherValueAndCheckSenderTargetAndArguments() throws Exception {
        // The bare /setxp line runs from the console, and Alex holds no nodes, so neither may
        // change Steve's values.
        String out = console("join Steve", "perm Steve easymininglevels.setlevel", "perm Steve easymininglevels.setxp",
                "say Steve /setxp Steve 3", "say Steve /setlevel Steve 5", "say Steve /level", "say Steve /setxp Steve 2",
                "say Steve /setlevel Steve", "say Steve /setxp Steve", "say Steve /setlevel Alex 1", "say Steve /setxp Alex 1", "/setxp Steve 9",
                "join Alex", "say Alex /setlevel Steve 9", "say Alex /setxp Steve 9", "say Steve /level");
        assertTrue(out.contains("[Steve] Level : 5\n[Steve] XP : 3\n"), out);
        assertTrue(out.contains("[Steve] Correct usage : '/setlevel {username} {level}\n[Steve] Correct usage : '/setxp {username} {xp}\n"
                + "[Steve] Alex is not online\n[Steve] Alex is not online\nOnly players can use this command\n"), out);
        // stop quits players in join order, so Steve leaves before Alex.
        assertTrue(out.endsWith("[Steve] Level : 5\n[Steve] XP : 2\nSteve left\nAlex left\n"), out);
    }

    @Test
    void syncWritesTheSendersLevelAndXp() throws Exception {
        // The server is never stopped, so an XP of 1 in the file can only come from /sync.
        play("join Steve", "perm Steve easymininglevels.sync", "break Steve COAL_ORE", "say Steve /sync");
        assertTrue(output.toString("UTF-8").contains("[Steve] Data synced"));
        assertEquals(1, saved().getInt("XP." + STEVE));
    }

    @Test
    void chatShowsTheLevelPrefixByOptionAndPermission() throws Exception {
        String out = console("join Steve", "say Steve hi", "perm Steve easymininglevels.adminmessage", "say Steve hi");
        // Each expected line starts after a newline, so the match is on whole lines.
        assertTrue(out.contains("\n[0] Steve : hi\n[Admin] [0] Steve : hi\n"), out);
        editConfig("Message-Admin-Permission: true", "Message-Admin-Permission: false");
        assertTrue(console("join Steve", "perm Steve easymininglevels.adminmessage", "say Steve hi").endsWith("\n[0] Steve : hi\nSteve left\n"));
        editConfig("Chat-Messages: true", "Chat-Messages: false");
        // With chat prefixes off, the format stays the default <name> text.
        assertTrue(console("join Steve", "say Steve hi").endsWith("\n<Steve> hi\nSteve left\n"));
    }

    @Test
    void quitSavesAndDropsThePlayer() throws Exception {
        // Steve quits explicitly while the server keeps running.
        play("join Steve", "break Steve COAL_ORE", "quit Steve");
        assertEquals(1, saved().getInt("XP." + STEVE));
        assertFalse(LevelManager.playerLevelList.containsKey(Server.uuidOf("Steve")));
    }

    @Test
    void levelTableEndsAtNineteen() {
        assertEquals(-1, LevelExp.getExpLevel(20));
        assertEquals(900, new PlayerLevel(17, 0).getNextLevelExp());
        assertEquals(0, new PlayerLevel(20, 0).getNextLevelExp());
    }
}
