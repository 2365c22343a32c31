/*
 * Checks that each resource pinned in public.xml resolves at runtime to the type and name that its
 * R constant claims, so R ids and the packaged resources agree.
 */
package com.dalsazo.a3in1widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceIdsTest extends AppTestBase {

    /** Every resource the app defines (pinned in public.xml) answers at the id that the kept R.java gives it. */
    @Test
    public void definedResourcesResolveAtTheirRJavaIds() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        String publicXml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")));
        Matcher pinned = Pattern.compile("type=\"(\\w+)\" name=\"([\\w.]+)\"").matcher(publicXml);
        int count = 0;
        while (pinned.find()) {
            // Dots in resource names become underscores in R field names, e.g. Theme.App becomes
            // Theme_App.
            String name = pinned.group(2).replace('.', '_');
            int id = Class.forName(R.class.getName() + "$" + pinned.group(1)).getField(name).getInt(null);
            assertEquals(pinned.group(1) + "/" + pinned.group(2),
                    app.getResources().getResourceTypeName(id) + "/" + app.getResources().getResourceEntryName(id));
            count++;
        }
        // Keeps the test from passing when the pattern matches nothing.
        assertTrue(count > 200);
    }
}
