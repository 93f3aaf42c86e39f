package content;

import content.network.FileDownloader;
import content.network.XMLDownloader;

import helper.Utils;
import helper.XMLHelper;
import helper.XMLProperty;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Loader looks for the loader.xml in the working directory and loads the game files
 * listed in it if all files required are available. If true it loads the
 * launcher and closes the loader.
 * The loader also reads the command line arguments and sets them for the launcher.
 *
 */
public final class Loader {

    /**
     * The working directory of the loader.
     */
    public final static String ROOTDIR = System.getProperty("user.dir");
    /**
     * The instance of this very class.
     */
    private static Loader loader;
    /**
     * The console shows everything that happens in here.
     */
    private Console console;
    /**
     * The property contains the content of the loader.xml.
     * It is created if not found.
     */
    public XMLProperty property = new XMLProperty();
    /**
     * The Document of the downloaded xml.
     */
    public Document xmlDocument = null;
    /**
     * The ID of the latest launcher version on the local machine.
     */
    public int localLauncherID = -1;
    /**
     * The build ID of the latest launcher version on the local machine.
     */
    public int localLauncherBuild = -1;
    /**
     * The downloader to load the xml-files.
     */
    private XMLDownloader xmlLoader = new XMLDownloader();
    /**
     * The downloader to load the launcher jar files.
     */
    private FileDownloader fileLoader;
    /**
     * Both fields are shared by every log call, which reuses the one Date rather than allocating a
     * new one per message.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("[dd.MM.yy - HH:mm:ss]");
    private final Date date = new Date();

    public static void main(String[] args) {
        loader = new Loader(args);
    }

    /**
     * Creates a new Loader object.
     */
    public Loader() {
        // A null argument array means no command line arguments; loadLauncher checks for null
        // before reading them.
        this(null);
    }

    /**
     * Creates a new Loader object with command line arguments.
     *
     * @param args the command line arguments that will be passed to the launcher on startup
     */
    public Loader(String[] args) {
        fileLoader = new FileDownloader(this);

        console = new Console("Rising World Loader");
        console.setVisible(true);

        log("Initializing Rising World Loader");

        log("Loading loader.xml");

        // If load fails, a file holding only an empty <root> element is written and loaded. The
        // local ID and build then stay -1, so any server ID of 0 or more starts a download.
        if (!property.load(ROOTDIR + "/loader.xml")) { // no valid loader.xml found
            log("No valid loader.xml found");
            property.create(ROOTDIR + "/loader.xml");
            property.load(ROOTDIR + "/loader.xml");
            property.loadDom();
        } else { // got a valid loader.xml
            property.loadDom();

            Element rootElement = property.getRootElement();

            // A missing or empty attribute gives "-1". A non-numeric value throws
            // NumberFormatException out of the constructor.
            localLauncherID = Integer.parseInt(XMLHelper.getAttribute(rootElement, "latest", "id", "-1"));
            localLauncherBuild = Integer.parseInt(XMLHelper.getAttribute(rootElement, "latest", "build", "-1"));
            // These defaults only affect the log text. The ID and build above keep -1.
            log("Local launcher version: " + XMLHelper.getAttribute(rootElement, "latest", "version", "0.0.0") + " build " + XMLHelper.getAttribute(rootElement, "latest", "build", "00000"));
        }

        // get the xml
        log("Checking for updates...");
        // A null document is handled as "server unreachable".
        xmlDocument = xmlLoader.Download("http://download.launcher.example/risingworld-version.xml");

        if (xmlDocument == null) { // no updates - unable to connect to server
            log("Unable to connect to the server.");

            // With ID -1 no launcher was ever recorded, so the files are not checked.
            if (localLauncherID == -1) { // no local launcher found, exit
                log("Unable to connect to the server. Please try again later.");
                exit();
            } else if (checkFiles()) { // files found, start the launcher
                loadLauncher(args);
            } else { // files not found, exit
                log("Unable to connect to the server. Please try again later.");
                exit();
            }
        } else {
            // The server xml must contain a news and a risingworld.launcher element; otherwise the
            // code below fails with a NullPointerException.
            Element newsNode = (Element) xmlDocument.getElementsByTagName("news").item(0);
            Element launcherNode = (Element) xmlDocument.getElementsByTagName("risingworld.launcher").item(0);

            int lastID = Integer.parseInt(XMLHelper.getAttribute(launcherNode, "latest", "id", "-1"));
            int lastBuild = Integer.parseInt(XMLHelper.getAttribute(launcherNode, "latest", "build", "-1"));

            // News sits in <loader> elements. For example, with latest id 7 the loader entry with
            // id="7" is shown, along with the entry with id="-1", which is meant for every
            // version.
            Element news_version = XMLHelper.getElementWithId(newsNode.getElementsByTagName("loader"), XMLHelper.getAttribute(launcherNode, "latest", "id", "-1"));
            Element news_all = XMLHelper.getElementWithId(newsNode.getElementsByTagName("loader"), "-1");

            if (news_version != null || news_all != null) {
                // Both lookups return the same element only when the launcher ID itself is "-1",
                // for example when the id attribute is missing.
                if (news_version != null && news_all != null && news_all.equals(news_version)) { // every news is equal - so there is only one news to show
                    JOptionPane.showMessageDialog(null, news_all.getTextContent(), news_all.getAttribute("title"), JOptionPane.PLAIN_MESSAGE);
                } else { // there are 1 or 2 news - show all
                    // General news is shown first, then the version news. Each dialog is modal and
                    // blocks until it is closed.
                    if (news_all != null) { // show first available news
                        JOptionPane.showMessageDialog(null, news_all.getTextContent(), news_all.getAttribute("title"), JOptionPane.PLAIN_MESSAGE);
                    }
                    if (news_version != null) { // show second available news
                        JOptionPane.showMessageDialog(null, news_version.getTextContent(), news_version.getAttribute("title"), JOptionPane.PLAIN_MESSAGE);
                    }
                }
            }

            boolean download = false;

            // Either counter is enough. For example, local id 3 build 120 against server id 3
            // build 121 downloads again.
            if (lastID > localLauncherID || lastBuild > localLauncherBuild) { // got a launcher update
                log("New launcher available. Starting download...");
                download = true;
            } else {
                if (!checkFiles()) { // files not found, starting download
                    log("Files not found. Starting launcher download...");
                    download = true;
                }
            }

            if (download) {

                // Only element children are files. Whitespace text nodes between them are skipped
                // below.
                NodeList fList = ((Element) launcherNode.getElementsByTagName("files").item(0)).getChildNodes();
                System.out.println(fList.getLength());
                for (int i = 0; i < fList.getLength(); i++) {
                    Node n = fList.item(i);

                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) n;
                        // The text content is both the download parameter and the file name.
                        // checkFiles and loadLauncher later look for ROOTDIR/path/name.jar for
                        // each entry.
                        fileLoader.download("http://download.launcher.example/download.php?type=launcher&f=" + eElement.getTextContent(), eElement.getAttribute("path") + "/", eElement.getTextContent());
                    }
                }

                // A Document allows only one document element, so the old root is removed before
                // the new one is appended. The launcher node comes from another Document and must
                // be imported before it can be appended.
                property.removeElement(property.getRootElement());
                System.out.println(property.getDoc());
                property.writeElement(property.getDoc().importNode(launcherNode, true));
                property.save(ROOTDIR + "/loader.xml");
                // This refreshes the cached root, so loadLauncher reads the file list just
                // written.
                property.loadDom();
            }

            // start the launcher
            loadLauncher(args);
        }
    }

    /**
     * Every message is stamped with the current time and written both to the console window and to
     * stdout.
     */
    public void log(String msg) {
        date.setTime(System.currentTimeMillis());
        msg = formatter.format(date) + " " + msg;
        console.println(msg);
        System.out.println(msg);
    }

    /**
     * Returns true only if every listed jar exists; an empty <files> element also gives true. Any
     * exception, such as a missing <files> element, gives false.
     */
    private boolean checkFiles() {
        try {
            Element rootElement = property.getRootElement();
            NodeList files = rootElement.getElementsByTagName("files");

            if (files == null) {
                return false;
            }

            NodeList fileList = ((Element) files.item(0)).getChildNodes();

            for (int i = 0; i < fileList.getLength(); i++) {
                Node n = fileList.item(i);

                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) n;

                    File file = new File(ROOTDIR + "/" + eElement.getAttribute("path") + "/" + eElement.getTextContent() + ".jar");

                    if (!file.exists()) {
                        return false;
                    }
                }
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Every jar except the one with type="main" is added through Utils.addURL. A jar that cannot
     * be added is skipped silently. The main jar is loaded in its own URLClassLoader.
     */
    private void loadLauncher(String[] args) {
        // file list
        Element rootElement = property.getRootElement();
        NodeList fileList = ((Element) rootElement.getElementsByTagName("files").item(0)).getChildNodes();
        Element mainElement = null;

        // load all jars into the classpath
        for (int i = 0; i < fileList.getLength(); i++) {
            Node n = fileList.item(i);

            if (n.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) n;

                // A missing type attribute reads as "", so such entries count as libraries.
                if (XMLHelper.getAttribute(eElement, "type", "").equals("main")) {
                    mainElement = eElement;
                } else {
                    try {
                        File file = new File(ROOTDIR + "/" + eElement.getAttribute("path") + "/" + eElement.getTextContent() + ".jar");
                        Utils.addURL(file.toURI().toURL());
                    } catch (Exception e) {
                    }
                }
            }
        }

        // could not find main file
        if (mainElement == null) {
            // This returns without exiting, so the console window stays open.
            log("A fatal error occured: Unable to load the launcher");
            return;
        }

        // default language is English
        String language = "en";

        // ip address to connect on start
        String connect = "";

        try {
            // use German if system language is German
            if (Locale.getDefault().getLanguage().equals(new Locale("de").getLanguage())) {
                language = "de";
            }

            // read commandline arguments
            if (args != null) {
                for (String s : args) {
                    // This accepts "lang=de" or "+lang=de". The split must give exactly two parts,
                    // so "connect=a=b" is ignored.
                    if (s.startsWith("lang") || s.startsWith("+lang")) { // language
                        String[] arg = s.split("=");

                        if (arg.length == 2) {
                            language = arg[1];
                        }
                    } else if (s.startsWith("connect") || s.startsWith("+connect")) { // connect to server
                        String[] arg = s.split("=");

                        if (arg.length == 2) {
                            connect = arg[1];
                        }
                    } else {
                        System.out.println("Invalid argument: \"" + s + "\"");
                    }
                }
            }
        } catch (Exception e) {

            // Each argument is listed on its own line, and the program then exits with status 0.
            StringBuilder errormsg = new StringBuilder();
            for (String s : args) {
                errormsg.append(s).append("\n");
            }
            final String errormessage = errormsg.toString();

            System.err.println("Invalid arguments: " + errormessage);
            JOptionPane.showMessageDialog(null, errormessage, "Invalid arguments", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
            return;
        }

        try {
            File gameFile = new File(ROOTDIR + "/" + mainElement.getAttribute("path") + "/" + mainElement.getTextContent() + ".jar");

            // The class must have a public constructor taking (Document, String, String).
            Class<?> c = new URLClassLoader(new URL[]{gameFile.toURI().toURL()}).loadClass("risingworld.launcher.Launcher"); // get the main class
            Constructor<?> constructor = c.getConstructor(Document.class, String.class, String.class);

            // The console is closed before the launcher starts. If construction fails, only the
            // error dialog remains.
            console.dispose();

            // xmlDocument is null when the server could not be reached.
            constructor.newInstance(xmlDocument, language, connect); //start the launcher
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.toString(), "Error while starting the launcher", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The 5 second pause keeps the last messages readable. An interrupt only shortens the wait.
     */
    private void exit() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
        }
        System.exit(0);
    }
}
