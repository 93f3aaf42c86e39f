/*
 * Checks that XMLProperty cannot load a file that does not exist, creates one whose root is named
 * root, and saves a replacement root that a second instance reads back.
 */
package helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLPropertyTest {

    @Test
    void createsLoadsAndSavesANewRoot(@TempDir Path dir) {
        String path = dir.resolve("loader.xml").toString();
        XMLProperty property = new XMLProperty();

        assertFalse(property.load(path));
        assertTrue(property.create(path));
        assertTrue(property.load(path));
        property.loadDom();
        assertEquals("root", property.getRootElement().getTagName());

        // The old root is removed first, so the written element becomes the new root.
        property.removeElement(property.getRootElement());
        property.writeElement(property.getDoc().createElement("risingworld.launcher"));
        property.save(path);

        XMLProperty saved = new XMLProperty();
        assertTrue(saved.load(path));
        saved.loadDom();
        assertEquals("risingworld.launcher", saved.getRootElement().getTagName());
    }
}
