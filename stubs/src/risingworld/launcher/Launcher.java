package risingworld.launcher;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import risingworld.library.Library;

/**
 * Stand-in for the Rising World launcher, which can't be had here.
 * It prints what the loader hands it, and uses a class of the library jar.
 */
public class Launcher {

    public Launcher(Document document, String language, String connect) {
        System.out.println("Launcher started: language=" + language + " connect=" + connect);

        if (document == null) {
            System.out.println("Launcher got no document");
        } else {
            Element latest = (Element) document.getElementsByTagName("latest").item(0);
            System.out.println("Launcher latest version: " + latest.getAttribute("version"));
        }
        System.out.println(Library.describe());
    }
}
