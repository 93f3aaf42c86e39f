package content.network;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * This class is used to download a xml file from the update server.
 *
 */
public class XMLDownloader {

    /**
     * Download a xml file and parse it.
     *
     * @param url where the xml file is
     * @return the parsed document, or null if the server could not be reached or sent no xml
     */
    public Document Download(String url) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url);
        } catch (Exception e) {
            return null;
        }
    }
}
