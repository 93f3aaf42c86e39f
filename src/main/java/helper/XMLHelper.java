package helper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLHelper {

    /**
     * @param parent the root node
     * @param child the name of the child node
     * @param attributName the name of the attribute
     * @param defaultreturn the default return if the attribute was not found or is empty
     *
     * @return the attribute that was searched for, or the default-return
     */
    public static String getAttribute(Element parent, String child, String attributName, String defaultreturn) {
        try {
            // The first descendant with the tag name at any depth is used.
            String s = ((Element) parent.getElementsByTagName(child).item(0)).getAttribute(attributName);
            // An empty attribute and a missing element both give the default. For example, <latest
            // id=""/> returns "-1".
            if (!s.equals("")) {
                return s;
            }
            return defaultreturn;
        } catch (Exception e) {
            return defaultreturn;
        }
    }

    public static String getAttribute(Element node, String attributName, String defaultreturn) {
        try {
            // DOM returns "" for an absent attribute, so the default comes back only when node is
            // null.
            return node.getAttribute(attributName);
        } catch (Exception e) {
            return defaultreturn;
        }
    }

    /**
     * @param parent the root node
     * @param child the name of the child node
     *
     * @return the content of the node that was searched for, or null
     */
    public static String getContent(Element parent, String child) {
        try {
            // Returns null when no such child exists.
            return ((Element) parent.getElementsByTagName(child).item(0)).getTextContent();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     *
     * @param nodeList the nodes to search
     * @param id the value of the id attribute to look for
     * @return the first Element of the nodeList with the given id, or null
     */
    public static Element getElementWithId(NodeList nodeList, String id) {

        // Only the first element whose id matches exactly is returned, and non-element nodes are
        // skipped. A null nodeList throws.
        for (int count = 0; count < nodeList.getLength(); count++) {

            Node tempNode = nodeList.item(count);

            // make sure it's element node.
            if (tempNode.getNodeType() == Node.ELEMENT_NODE) {

                Element eElement = (Element) tempNode;

                if (eElement.getAttribute("id").equals(id)) {
                    return eElement;
                }

            }
        }
        return null;
    }
}
