/*
 * Checks the bean's packaging as a builder tool sees it. The manifest under the class output must
 * mark Landscape, and only Landscape, as a bean. The BeanInfo that the Introspector finds must
 * give a loadable icon of the right size for each of the four icon kinds, and none for any other
 * kind.
 */
package COM.bravotec.landscapebean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.ImageIcon;

import org.junit.Test;

public class LandscapeBeanInfoTest {

    @Test
    public void aBuilderToolFindsTheBeanAndItsIcons() throws Exception {
        // The manifest that the jar is built with, read as a builder tool reads the jar's.
        URL classes = Landscape.class.getProtectionDomain().getCodeSource().getLocation();
        Manifest manifest;
        // The URL is resolved against the root of Landscape's classes, so the manifest must sit in
        // META-INF under that same root.
        try (InputStream in = new URL(classes, "META-INF/MANIFEST.MF").openStream()) {
            manifest = new Manifest(in);
        }
        List<Class<?>> beans = new ArrayList<>();
        for (Map.Entry<String, Attributes> entry : manifest.getEntries().entrySet()) {
            // Only the per-entry sections are read, and the attribute value is matched without
            // regard to case.
            if ("True".equalsIgnoreCase(entry.getValue().getValue("Java-Bean"))) {
                // Entry names are class file paths. For example, a/b/Landscape.class becomes the
                // class name a.b.Landscape.
                beans.add(Class.forName(entry.getKey().replace('/', '.').replace(".class", "")));
            }
        }
        // Comparing lists fails on extra beans, on missing ones and on duplicates.
        assertEquals(List.of(Landscape.class), beans);

        BeanInfo info = Introspector.getBeanInfo(Landscape.class);
        // Each row pairs an icon kind with the width and height expected for it.
        int[][] kinds = {{BeanInfo.ICON_COLOR_16x16, 16}, {BeanInfo.ICON_MONO_16x16, 16},
                         {BeanInfo.ICON_COLOR_32x32, 32}, {BeanInfo.ICON_MONO_32x32, 32}};
        for (int[] kind : kinds) {
            Image icon = info.getIcon(kind[0]);
            // ImageIcon waits until the image has loaded.
            ImageIcon loaded = new ImageIcon(icon);
            assertEquals(kind[1], loaded.getIconWidth());
            assertEquals(kind[1], loaded.getIconHeight());
        }
        // 0 matches none of the four icon kinds, so no icon is expected.
        assertNull(info.getIcon(0));
    }
}
