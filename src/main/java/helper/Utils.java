package helper;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.util.jar.JarFile;

/**
 * This class puts jar files on the class path of the loader.
 * The manifest of the loader names it as its Launcher-Agent-Class, so the JVM hands
 * it the Instrumentation on startup.
 */
public class Utils {

    /**
     * Set only in agentmain. Calling addURL before the agent ran throws a NullPointerException.
     */
    private static Instrumentation instrumentation;

    /**
     * Called by the JVM before the loader starts.
     *
     * @param args the agent arguments
     * @param inst the instrumentation of this JVM
     */
    public static void agentmain(String args, Instrumentation inst) {
        instrumentation = inst;
    }

    /**
     * Add a jar file to the system class path.
     *
     * @param url where the jar file is
     * @throws Exception if the jar file could not be added
     */
    public static void addURL(URL url) throws Exception {
        // The url must convert to a file URI, or the File constructor throws. A remote jar cannot
        // be added this way.
        instrumentation.appendToSystemClassLoaderSearch(new JarFile(new File(url.toURI())));
    }
}
