package com.hb.coffee.serverutils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLParser {

    /**
     * Parses the xml text into a DOM document, or returns null when it cannot be parsed.
     * The parser is not namespace aware, so tags keep their prefixes (e.g. "t:Name").
     */
    public Document getDomElement(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(xml));
            return builder.parse(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the text of the first element named tag below item, or "" when there is none.
     */
    public String getValue(Element item, String tag) {
        NodeList n = item.getElementsByTagName(tag);
        return getElementValue(n.item(0));
    }

    private String getElementValue(Node elem) {
        StringBuilder value = new StringBuilder();
        if (elem != null) {
            for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    value.append(child.getNodeValue());
                }
            }
        }
        return value.toString();
    }
}
