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
     * @return the parsed document, or null if the server could not be reached, sent no xml or
     * xml with a doctype
     */
    public Document Download(String url) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Rejecting every doctype also rejects entity declarations. Such xml gives null, as
            // the entity.xml test shows.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // The string is taken as a URI, so the builder fetches the url itself.
            return factory.newDocumentBuilder().parse(url);
        } catch (Exception e) {
            return null;
        }
    }
}
