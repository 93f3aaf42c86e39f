/*
 * Runs the built loader jar end to end against a local HTTP server and checks what it logs, shows
 * and writes. The @BeforeAll method fills the served folder with a shell script and starts the
 * server once. Every test then rewrites the served version file with serve before it runs the
 * loader, because all tests share that folder and port. One test runs the loader inside this JVM
 * so it can inspect the Swing windows. The other tests start the loader as a separate process with
 * run and search its merged output.
 */
package content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import content.network.XMLDownloader;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the built loader as a player does, in a game folder, with the proxy settings pointing at
 * the stand-in update server of stubs/, which serves the stand-in launcher.
 */
@Timeout(120)
class LoaderIT {

    /**
     * Must hold the project folder that contains stubs/ and target/loader.jar, because every path
     * below is built from it.
     */
    private static final String BASEDIR = System.getProperty("basedir");
    /**
     * Child JVMs use the same Java installation that runs the tests.
     */
    private static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    /**
     * This folder is shared by all tests, so each serve call replaces the version file that an
     * earlier test left there.
     */
    private static Path site;
    private static Process server;
    private static int port;

    @BeforeAll
    static void startServer(@TempDir Path dir) throws Exception {
        site = dir.resolve("site");
        // The build script fills the site folder; a nonzero exit status fails the setup before the
        // server starts.
        assertEquals(0, new ProcessBuilder("bash", BASEDIR + "/stubs/build", site.toString()).inheritIO().start().waitFor());
        // Port argument 0 lets the server pick a free port, so no fixed port has to be available.
        server = new ProcessBuilder(JAVA, BASEDIR + "/stubs/UpdateServer.java", site.toString(), "0").start();
        // This call blocks until the server prints its first line, which ends with the port after
        // the last space: "... on port 41234" gives 41234.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        port = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
    }

    @AfterAll
    static void stopServer() {
        // This only asks the server process to end; the test does not wait for it.
        server.destroy();
    }

    /**
     * Serves the sample version file of stubs/, changed by the given edit.
     */
    private static void serve(UnaryOperator<String> edit) throws Exception {
        // The sample is read fresh on each call, so edits from earlier tests never pile up.
        String sample = Files.readString(Path.of(BASEDIR, "stubs", "risingworld-version.xml"));
        Files.writeString(site.resolve("risingworld-version.xml"), edit.apply(sample));
    }

    /**
     * The news dialogs wait for the player, so the loader runs without news in its own process.
     */
    private static String withoutNews(String xml) {
        // (?s) lets .* span line breaks, and the greedy match runs from the first <news> to the
        // last </news>, so every news block collapses into one empty element.
        return xml.replaceAll("(?s)<news>.*</news>", "<news/>");
    }

    /**
     * Runs the loader jar in the game folder on a German system and returns its output once it ended.
     */
    private static String run(Path game, int proxyPort, String... args) throws Exception {
        // The proxy properties send the loader's HTTP requests to proxyPort, so a closed port
        // makes it offline; user.language=de sets the default language the launcher receives.
        List<String> command = new ArrayList<>(List.of(JAVA, "-Duser.language=de", "-Dhttp.proxyHost=127.0.0.1",
                "-Dhttp.proxyPort=" + proxyPort, "-jar", BASEDIR + "/target/loader.jar"));
        command.addAll(List.of(args));
        // The game folder is the working directory, where the loader writes loader.xml and
        // launcher/; stderr is merged so that one string holds all output.
        Process loader = new ProcessBuilder(command).directory(game.toFile()).redirectErrorStream(true).start();
        // A loader still running after 60 seconds is destroyed and the test fails, which stays
        // under the class-wide 120 second timeout.
        if (!loader.waitFor(60, TimeUnit.SECONDS)) {
            loader.destroy();
            fail("The loader did not end");
        }
        return new String(loader.getInputStream().readAllBytes());
    }

    @Test
    void consoleShowsTheLogAndTheNewsFollow() throws Exception {
        // The news is kept, because only this test closes the dialogs in-process.
        serve(xml -> xml);
        // These properties are set for the whole JVM and are not reset, so later tests in this JVM
        // also see them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // The constructor does the whole run and waits on the news dialogs, so it runs on its own
        // thread while this thread polls the windows.
        Thread loader = new Thread(() -> new Loader(new String[0]));
        loader.start();

        List<String> dialogs = new ArrayList<>();
        Console console = null;
        String log = null;
        // Window.getWindows can also list disposed windows, so a dialog is only handled while it
        // is showing.
        while (loader.isAlive()) {
            for (Window window : Window.getWindows()) {
                if (window instanceof Console) {
                    console = (Console) window;
                } else if (window instanceof JDialog && window.isShowing()) {
                    JDialog dialog = (JDialog) window;
                    // The casts expect an option-pane dialog whose first content component is the
                    // JOptionPane.
                    dialogs.add(dialog.getTitle() + ": " + ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage());
                    // The console text is taken once, at the first dialog, so it shows only what
                    // was logged before the news. This relies on the Console having been found
                    // already.
                    if (log == null) {
                        log = ((JTextArea) ((JScrollPane) console.getContentPane().getComponent(0)).getViewport().getView()).getText();
                    }
                    // Disposing the dialog on the event thread closes it, which lets the loader go
                    // on to the next one.
                    EventQueue.invokeAndWait(dialog::dispose);
                }
            }
            Thread.sleep(100);
        }

        assertEquals("Rising World Loader", console.getTitle());
        // The log must start with a bracketed stamp of three dot-separated two-digit fields, a
        // dash and a time, and must end with the update check line.
        assertTrue(log.matches("(?s)\\[\\d\\d\\.\\d\\d\\.\\d\\d - \\d\\d:\\d\\d:\\d\\d\\] Initializing Rising World Loader\n.*Checking for updates...\n"), log);
        // Only the first two dialogs are compared, so any further dialogs do not matter.
        assertEquals(List.of("Welcome: Welcome to Rising World! This news is for every player.",
                "Launcher 1.1.0: Launcher 1.1.0 is out: the loader downloads it for you."), dialogs.subList(0, 2));
        assertFalse(console.isDisplayable());
    }

    @Test
    void downloadGivesTheDocumentOrNull() throws Exception {
        serve(xml -> xml);
        // This test talks to the server directly, without the proxy.
        String server = "http://localhost:" + port;

        assertNotNull(new XMLDownloader().Download(server + "/risingworld-version.xml").getElementsByTagName("risingworld.launcher").item(0));
        // This URL serves a jar rather than XML, so parsing fails and Download returns null.
        assertNull(new XMLDownloader().Download(server + "/download.php?type=launcher&f=RisingWorldLauncher"));
        assertNull(new XMLDownloader().Download(server + "/missing.xml"));

        // The DOCTYPE declares an external entity, and the disallow-doctype-decl feature rejects
        // it, so null comes back instead of the text of news.txt.
        Files.writeString(site.resolve("news.txt"), "News from another file");
        Files.writeString(site.resolve("entity.xml"), "<!DOCTYPE news [<!ENTITY text SYSTEM \"news.txt\">]><news>&text;</news>");
        assertNull(new XMLDownloader().Download(site.resolve("entity.xml").toUri().toString()));
    }

    @Test
    void firstStartDownloadsTheLauncherAndStartsIt(@TempDir Path game) throws Exception {
        serve(LoaderIT::withoutNews);
        // The first argument and +connect= are passed on to the launcher as language and connect,
        // while the unknown argument is logged as invalid.
        String output = run(game, port, "lang=fr", "+connect=localhost:4255", "quickstart");

        assertTrue(output.contains("No valid loader.xml found"), output);
        assertTrue(output.contains("Downloading launcher/RisingWorldLauncher.jar"), output);
        assertTrue(output.contains("Downloading launcher/lib/RisingWorldLibrary.jar"), output);
        assertTrue(output.contains("Invalid argument: \"quickstart\""), output);
        assertTrue(output.contains("Launcher started: language=fr connect=localhost:4255"), output);
        assertTrue(output.contains("Launcher latest version: 1.1.0"), output);
        // The path shows that the library class came from the downloaded jar in the game folder.
        assertTrue(output.contains("Library loaded from file:" + game.resolve("launcher/lib/RisingWorldLibrary.jar")), output);
        String loaderXml = Files.readString(game.resolve("loader.xml"));
        assertTrue(loaderXml.contains("<risingworld.launcher>") && loaderXml.contains("build=\"1100\""), loaderXml);
    }

    @Test
    void downloadsAgainOnlyForANewerBuildOrAMissingFile(@TempDir Path game) throws Exception {
        serve(LoaderIT::withoutNews);
        // This first run fills the game folder.
        run(game, port);

        // The build is unchanged and all files are present, so nothing is downloaded.
        String output = run(game, port);
        assertTrue(output.contains("Local launcher version: 1.1.0 build 1100"), output);
        assertFalse(output.contains("Downloading"), output);
        assertTrue(output.contains("Launcher started: language=de connect="), output);

        // A missing jar triggers a download even though the build is the same.
        Files.delete(game.resolve("launcher/lib/RisingWorldLibrary.jar"));
        output = run(game, port);
        assertTrue(output.contains("Files not found. Starting launcher download..."), output);
        assertTrue(output.contains("Library loaded from"), output);

        // Raising the served build from 1100 to 1101 makes the local copy outdated, and the new
        // build is then stored in loader.xml.
        serve(xml -> withoutNews(xml).replace("build=\"1100\"", "build=\"1101\""));
        output = run(game, port);
        assertTrue(output.contains("New launcher available. Starting download..."), output);
        assertTrue(Files.readString(game.resolve("loader.xml")).contains("build=\"1101\""));
    }

    @Test
    void offlineStartsTheLocalLauncherOrGivesUp(@TempDir Path game) throws Exception {
        int closed;
        // The socket binds a free port and is closed at once, so connections to that port are
        // refused, just as when offline.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        serve(LoaderIT::withoutNews);
        run(game, port);

        // Offline with a local launcher present, the loader still starts it, with a null document.
        String output = run(game, closed);
        assertTrue(output.contains("Unable to connect to the server."), output);
        assertTrue(output.contains("Launcher got no document"), output);
        assertTrue(output.contains("Library loaded from"), output);

        // This folder has an unparsable loader.xml and no launcher, so the loader gives up and
        // rewrites the file with an empty root.
        Path empty = Files.createDirectory(game.resolve("empty"));
        Files.writeString(empty.resolve("loader.xml"), "not xml");
        output = run(empty, closed);
        assertTrue(output.contains("No valid loader.xml found"), output);
        assertTrue(output.contains("Unable to connect to the server. Please try again later."), output);
        assertTrue(Files.readString(empty.resolve("loader.xml")).contains("<root/>"));
    }
}
