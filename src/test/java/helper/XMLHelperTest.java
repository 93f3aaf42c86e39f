/*
 * Checks the XMLHelper lookups on small documents parsed from strings: attributes of named child
 * elements, text content, and finding an element by its id.
 */
package helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class XMLHelperTest {

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    @Test
    void readsAttributesAndContentWithTheirDefaults() throws Exception {
        Element launcher = parse("<risingworld.launcher><latest id=\"2\" build=\"\"/><file>RisingWorldLauncher</file></risingworld.launcher>");

        assertEquals("2", XMLHelper.getAttribute(launcher, "latest", "id", "-1"));
        // An empty attribute counts as missing, so the default comes back.
        assertEquals("-1", XMLHelper.getAttribute(launcher, "latest", "build", "-1"));
        assertEquals("-1", XMLHelper.getAttribute(launcher, "missing", "id", "-1"));
        // With no child name, the attribute is read from the element itself, and an attribute that
        // is absent there gives an empty string rather than the default.
        assertEquals("", XMLHelper.getAttribute((Element) launcher.getLastChild(), "type", "none"));
        assertEquals("RisingWorldLauncher", XMLHelper.getContent(launcher, "file"));
        assertNull(XMLHelper.getContent(launcher, "missing"));
    }

    @Test
    void findsTheElementWithAnIdAmongOtherNodes() throws Exception {
        // The text node between the two loader elements has to be skipped, and an id that matches
        // nothing gives null.
        Element news = parse("<news><loader id=\"-1\"/> text <loader id=\"2\" title=\"Update\"/></news>");

        assertEquals("Update", XMLHelper.getElementWithId(news.getChildNodes(), "2").getAttribute("title"));
        assertNull(XMLHelper.getElementWithId(news.getChildNodes(), "3"));
    }
}
