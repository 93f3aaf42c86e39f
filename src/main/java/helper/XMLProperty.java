/*
 * Keeps one XML file as a DOM document that callers read, edit and write back. load parses a path
 * into doc, and loadDom then caches doc's first child in dom, which getRootElement returns cast to
 * Element, so loadDom must follow each successful load and each change of the top-level node.
 * create writes a new file holding only an empty root element without touching doc, so load must
 * follow it. removeElement and writeElement swap the top-level node of doc, and save serializes
 * doc to a path.
 */
package helper;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class loads or creates properties, and returns them too.
 */
public class XMLProperty {

    /**
     * Null until load succeeds; loadDom, removeElement, writeElement and save all work on it.
     */
    private Document doc;
    /**
     * Cached first child of doc; it stays stale after removeElement or writeElement until loadDom
     * runs again.
     */
    private Node dom;

    /**
     * Load a XML-File and keep it as a document.
     *
     * @param path Where the file is
     * @return True if the file could be parsed
     */
    public boolean load(String path) {

        try {

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.parse(path);

            return true;

        } catch (Exception e) {
            // Any parse or I/O failure, such as a missing file, yields false and leaves doc as it
            // was, since the assignment never happens.
            return false;
        }
    }
    
    public void loadDom(){
        dom = doc.getFirstChild();
    }

    /**
     * Create an xml properties where you Save the configuration. It will create
     * a file at the specified path.
     *
     * @param path Where the file should be saved
     * @return True if it worked
     */
    public boolean create(String path) {

        try {

            DocumentBuilder builder;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                builder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return false;
            }

            Document ret = builder.newDocument();
            ret.appendChild(ret.createElement("root"));

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(ret);
            File t = new File(path);
            if (!t.exists()) {
                t.createNewFile();
            }
            StreamResult result = new StreamResult(t);

            transformer.transform(source, result);

            return true;

        } catch (Exception e) {
            // Failures are only logged; the caller sees false.
            Logger.getLogger(XMLProperty.class.getName()).log(Level.SEVERE, null, e);
        }

        return false;
    }

    public void removeElement(Node node) {
        try {
            // Throws, and is caught here, when node is not a direct child of doc, leaving doc
            // unchanged.
            doc.removeChild(node);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeElement(Node node) {
        // A Document accepts only one element child, so the old root must be removed first; node
        // must also belong to doc, for example through importNode.
        doc.appendChild(node);
    }

    public Document getDoc() {
        return doc;
    }
    
    public Element getRootElement(){
        return (Element) dom;
    }

    public void save(String path) {

        try {

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            File t = new File(path);
            if (!t.exists()) {
                t.createNewFile();
            }
            StreamResult result = new StreamResult(t);

            transformer.transform(source, result);

        } catch (Exception e) {
            // Errors are logged and not reported to the caller.
            Logger.getLogger(XMLProperty.class.getName()).log(Level.SEVERE, null, e);
        }
    }
}
