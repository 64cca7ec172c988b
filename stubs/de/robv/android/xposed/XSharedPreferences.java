/*
 * Stand-in for the Xposed API's XSharedPreferences (de.robv.android.xposed), which no registry
 * serves; see XposedBridge.
 */
package de.robv.android.xposed;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads another package's preferences file, <dir>/<package>/shared_prefs/<file>.xml, from outside
 * its process. <dir> is the system property xposed.prefs.dir, by default /data/data.
 */
public class XSharedPreferences {

    private final File file;
    private final Map<String, String> values = new HashMap<>();

    public XSharedPreferences(String packageName, String prefFileName) {
        file = new File(System.getProperty("xposed.prefs.dir", "/data/data"),
                packageName + "/shared_prefs/" + prefFileName + ".xml");
        reload();
    }

    public boolean makeWorldReadable() {
        return file.setReadable(true, false);
    }

    /**
     * Reads the file again; a missing or broken file leaves no values.
     */
    public synchronized void reload() {
        values.clear();
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) instanceof Element) {
                    Element e = (Element) nodes.item(i);
                    values.put(e.getAttribute("name"), e.getTagName().equals("string") ? e.getTextContent() : e.getAttribute("value"));
                }
            }
        } catch (Exception e) {
            // no values
        }
    }

    public synchronized boolean getBoolean(String key, boolean defValue) {
        return values.containsKey(key) ? Boolean.parseBoolean(values.get(key)) : defValue;
    }

    public synchronized String getString(String key, String defValue) {
        return values.containsKey(key) ? values.get(key) : defValue;
    }
}
