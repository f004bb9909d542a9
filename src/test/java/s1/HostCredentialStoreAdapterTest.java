package s1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.torravia.multi.control.HostCredentialVault;
import xyz.torravia.multi.vault.HostVaults;

/**
 * A slot's login kept in the host's vault: saved by one game process, read back by the next.
 * Each process runs {@link #main} with a private gnome-keyring on a D-Bus session of this test's
 * own, reached through a {@code secret-tool} on its PATH, as a host process would.
 */
class HostCredentialStoreAdapterTest {

    /**
     * One fixed token is served to both accounts, so it appears three times in the line read back.
     */
    private static final String TOKEN = "Qk9HVVNfVE9LRU5fRk9SX1RFU1RTX09OTFlfMDEyMzQ";

    @Test
    void aLoginSavedInTheVaultIsReadBackByTheNextSession(@TempDir Path dir) throws Exception {
        // Skipped, not failed, where the desktop tools are absent.
        assumeTrue(onPath("secret-tool") && onPath("gnome-keyring-daemon") && onPath("dbus-run-session"),
                "secret-tool, gnome-keyring and dbus-run-session are needed");
        Path home = Files.createDirectories(dir.resolve("home"));
        Path runtime = Files.createDirectories(dir.resolve("run"));
        // Owner-only, as a runtime dir is expected to be.
        Files.setPosixFilePermissions(runtime, PosixFilePermissions.fromString("rwx------"));
        // Unlocks a fresh keyring with the password "test" and prints the bus address as the first
        // line. Then exec cat keeps the session alive until its stdin closes.
        ProcessBuilder session = new ProcessBuilder("dbus-run-session", "--", "sh", "-c",
                "printf test | gnome-keyring-daemon --unlock --components=secrets >/dev/null 2>&1;"
                        + " echo \"$DBUS_SESSION_BUS_ADDRESS\"; exec cat")
                .redirectError(ProcessBuilder.Redirect.DISCARD);
        session.environment().put("HOME", home.toString());
        session.environment().put("XDG_RUNTIME_DIR", runtime.toString());
        Process bus = session.start();
        try {
            String address = new BufferedReader(new InputStreamReader(bus.getInputStream(),
                    StandardCharsets.UTF_8)).readLine();
            Path tools = Files.createDirectories(dir.resolve("bin"));
            Path tool = tools.resolve("secret-tool");
            // The wrapper pins this test's bus and puts the real PATH back, so the secret-tool it
            // runs is the real one, not itself.
            Files.writeString(tool, "#!/bin/sh\nDBUS_SESSION_BUS_ADDRESS='" + address
                    + "' exec /usr/bin/env PATH=\"$REAL_PATH\" secret-tool \"$@\"\n");
            tool.toFile().setExecutable(true);

            assertEquals("saved", game(dir, tools, "save"));
            // The saved account, the prepared token, the vault's token for player id 7, the
            // remember flag, then the other account's token.
            assertEquals("tester1 " + TOKEN + " " + TOKEN + " 1 " + TOKEN, game(dir, tools, "read"));
        } finally {
            // Closing stdin ends cat and with it the D-Bus session.
            bus.getOutputStream().close();
            if (!bus.waitFor(10, TimeUnit.SECONDS)) {
                bus.destroyForcibly();
            }
        }
    }

    /** Runs one game process on the data dir and returns its last line. */
    private static String game(Path dir, Path tools, String step) throws Exception {
        // The classes as this test got them: the class path, and a launcher's loader on top of it.
        StringBuilder classPath = new StringBuilder(System.getProperty("java.class.path"));
        ClassLoader loader = HostCredentialStoreAdapterTest.class.getClassLoader();
        // A launcher's loader may hold classes that are not on java.class.path.
        for (URL url : loader instanceof URLClassLoader ? ((URLClassLoader) loader).getURLs() : new URL[0]) {
            classPath.append(File.pathSeparator).append(Paths.get(url.toURI()));
        }
        ProcessBuilder java = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath.toString(), "-Dnso.data.dir=" + dir.resolve("data"),
                HostCredentialStoreAdapterTest.class.getName(), step)
                .redirectErrorStream(true);
        // The wrapper reads the real PATH from here.
        java.environment().put("REAL_PATH", System.getenv("PATH"));
        // The tools dir comes first, so the wrapper shadows the real secret-tool.
        java.environment().put("PATH", tools + File.pathSeparator + System.getenv("PATH"));
        Process process = java.start();
        String last = null;
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(),
                StandardCharsets.UTF_8))) {
            for (String line; (line = out.readLine()) != null; ) {
                last = line;
            }
        }
        // The output is already read to its end by now. The exit code is not checked.
        process.waitFor(30, TimeUnit.SECONDS);
        return last;
    }

    /**
     * One game process of slot 1. "save": the host has bound the account to its player id, the
     * slot logs in with a ticket and keeps the device token the server sends, after an account the
     * host does not know did the same. "read": the next session, the account prepared by the
     * host, then none: the saved account, its token (as the host reads it too), the remember flag,
     * and the other account's token.
     */
    public static void main(String[] args) {
        HostCredentialVault vault = HostVaults.current();
        // Printing "no vault" makes the test's comparison fail rather than pass.
        if (vault == null || !HostVaults.supportedPlatform()) {
            System.out.println("no vault");
            return;
        }
        CredentialLogin.setStore(new HostCredentialStoreAdapter(1));
        long now = System.currentTimeMillis();
        if ("save".equals(args[0])) {
            SelectServerScr.uname = "tester2";
            // An account the host does not know logs in first, and its token must still be kept.
            CredentialLogin.begin(CredentialLogin.KIND_TICKET, "tester2", true, now, false);
            CredentialLogin.onAccepted();
            boolean saved = CredentialLogin.onDeviceToken(TOKEN, now);
            // The host binds tester1 to player id 7 before tester1 logs in.
            vault.store("name:tester1", "7");
            SelectServerScr.uname = "tester1";
            CredentialLogin.begin(CredentialLogin.KIND_TICKET, "tester1", true, now, false);
            CredentialLogin.onAccepted();
            // Both saves must succeed for "saved".
            saved &= CredentialLogin.onDeviceToken(TOKEN, now);
            System.out.println(saved ? "saved" : "not saved");
        } else {
            SelectServerScr.uname = "tester1";
            // uname is set to each account before its token is looked up.
            String prepared = CredentialLogin.savedTokenFor("tester1");
            SelectServerScr.uname = "tester2";
            String other = CredentialLogin.savedTokenFor("tester2");
            // Cleared so that savedAccount() answers without a current user name.
            SelectServerScr.uname = null;
            System.out.println(CredentialLogin.savedAccount() + " " + prepared + " " + vault.load("7") + " "
                    + new HostCredentialStoreAdapter(1).readFlag(CredentialLogin.KEY_CHECK) + " " + other);
        }
    }

    private static boolean onPath(String command) {
        String path = System.getenv("PATH");
        return path != null && Arrays.stream(path.split(File.pathSeparator))
                .anyMatch(d -> !d.isEmpty() && Files.isExecutable(Paths.get(d, command)));
    }
}
