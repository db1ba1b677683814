/*
 * Parses promotion XML strings with DOM into either a three-value settings array or a list of
 * GameItem records. DOCTYPE declarations are disallowed where the parser supports that feature.
 * Both public parsers share a static flag, so a call made while a parse is in progress returns
 * empty results instead of parsing. Every normal return path resets that flag. Missing elements
 * and attributes become empty strings, and XML that fails to parse yields empty results rather
 * than an exception.
 */
package com.solsatra.android2d.igp;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class IgpXmlParser
{
    /**
     * Guard flag. While it is true, parseWelcomeSettings and parseProducts skip work and return
     * their empty defaults.
     */
    private static boolean parsing;
    
    static {
        IgpXmlParser.parsing = false;
    }
    
    /**
     * Text of the first descendant with this tag (getElementsByTagName searches the whole subtree,
     * not only direct children), trimmed. Returns "" when there is no such element, because
     * getNodeText handles a null node.
     */
    private static String getChildText(final Element element, final String tagName) {
        return getNodeText(element.getElementsByTagName(tagName).item(0)).trim();
    }
    
    /**
     * Returns "" for a null node, a node without children, or a node whose children are all
     * non-text. A DOMException also gives "". The first text child wins even when it is only
     * whitespace, so for "<name>\n<![CDATA[X]]></name>" the result is "", not "X".
     */
    private static String getNodeText(final Node node) {
        String value = "";
        try {
            if (node != null && node.hasChildNodes()) {
                // first text or CDATA child
                for (Node nextSibling = node.getFirstChild(); nextSibling != null; nextSibling = nextSibling.getNextSibling()) {
                    if (nextSibling.getNodeType() == 4 || nextSibling.getNodeType() == 3) {
                        return nextSibling.getNodeValue().trim();
                    }
                }
            }
            value = "";
        }
        catch (DOMException ex) {}
        return value;
    }
    
    /**
     * Returns the welcome_display, ads_interstitial_display and blank_display attributes of
     * igp_list in that order. With several igp_list elements, the last one overwrites the earlier
     * ones. getAttribute gives "" for a missing attribute. The array stays three empty strings
     * when parsing is skipped, xml is null or the parse fails.
     */
    public static String[] parseWelcomeSettings(final String xml) {
        final String[] settings = { "", "", "" };
        if (!IgpXmlParser.parsing) {
            IgpXmlParser.parsing = true;
            if (xml == null) {
                IgpXmlParser.parsing = false;
            }
            else {
                final Document parseDocument = parseDocument(xml);
                if (parseDocument == null) {
                    IgpXmlParser.parsing = false;
                }
                else {
                    final NodeList elementsByTagName = parseDocument.getElementsByTagName("igp_list");
                    if (elementsByTagName == null) {
                        IgpXmlParser.parsing = false;
                    }
                    else {
                        for (int length = elementsByTagName.getLength(), i = 0; i < length; ++i) {
                            final Element element = (Element)elementsByTagName.item(i);
                            settings[0] = element.getAttribute("welcome_display");
                            settings[1] = element.getAttribute("ads_interstitial_display");
                            settings[2] = element.getAttribute("blank_display");
                        }
                        IgpXmlParser.parsing = false;
                    }
                }
            }
        }
        return settings;
    }
    
    /**
     * Returns null on any parse failure. Entity references are left unexpanded. If the
     * disallow-doctype feature is unsupported, the exception is ignored and parsing proceeds
     * without it.
     */
    private static Document parseDocument(final String xml) {
        Document parse = null;
        final DocumentBuilderFactory instance = DocumentBuilderFactory.newInstance();
        instance.setExpandEntityReferences(false);
        try {
            instance.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException ex) {}
        try {
            final DocumentBuilder documentBuilder = instance.newDocumentBuilder();
            final InputSource inputSource = new InputSource();
            inputSource.setCharacterStream(new StringReader(xml));
            parse = documentBuilder.parse(inputSource);
        }
        catch (ParserConfigurationException ex) {
            ex.getMessage();
        }
        catch (SAXException ex) {
            ex.getMessage();
        }
        catch (IOException ex) {
            ex.getMessage();
        }
        return parse;
    }
    
    /**
     * Builds one GameItem per product element under each igp_list. The mapping is: id to extra,
     * name to extra2, igp to gameId, logo to mainFile, splash to splashFile and screenshot to
     * logoFile. Items are added in document order.
     */
    public static ArrayList<GameItem> parseProducts(final String xml) {
        final ArrayList<GameItem> list = new ArrayList<GameItem>();
        if (!IgpXmlParser.parsing) {
            IgpXmlParser.parsing = true;
            if (xml == null) {
                IgpXmlParser.parsing = false;
            }
            else {
                final Document parseDocument = parseDocument(xml);
                if (parseDocument == null) {
                    IgpXmlParser.parsing = false;
                }
                else {
                    final NodeList elementsByTagName = parseDocument.getElementsByTagName("igp_list");
                    if (elementsByTagName == null) {
                        IgpXmlParser.parsing = false;
                    }
                    else {
                        for (int length = elementsByTagName.getLength(), i = 0; i < length; ++i) {
                            final NodeList products = ((Element)elementsByTagName.item(i)).getElementsByTagName("product");
                            if (products != null) {
                                for (int productCount = products.getLength(), j = 0; j < productCount; ++j) {
                                    final Element element = (Element)products.item(j);
                                    if (element != null) {
                                        final GameItem gameItem = new GameItem();
                                        gameItem.extra = element.getAttribute("id");
                                        final String attribute = element.getAttribute("compatible");
                                        if (attribute != null) {
                                            // visible becomes true only for exactly "1". Any other
                                            // value, including a missing attribute (which reads as
                                            // ""), sets it false.
                                            gameItem.visible = attribute.equals("1");
                                        }
                                        gameItem.extra2 = getChildText(element, "name");
                                        gameItem.gameId = getChildText(element, "igp");
                                        String type = getChildText(element, "type");
                                        if (type == null) {
                                            type = "";
                                        }
                                        // "html5" maps to 2 and "freemium" to 0. Anything else,
                                        // including a missing type element, maps to 1.
                                        if (type.equals("html5")) {
                                            gameItem.type = 2;
                                        }
                                        else if (type.equals("freemium")) {
                                            gameItem.type = 0;
                                        }
                                        else {
                                            gameItem.type = 1;
                                        }
                                        String listName = getChildText(element, "list");
                                        if (listName == null) {
                                            listName = "";
                                        }
                                        // "normal" gives group 0, and any other list value,
                                        // including empty, gives 1.
                                        gameItem.group = (listName.equals("normal") ? 0 : 1);
                                        final NodeList packageNames = element.getElementsByTagName("package_name");
                                        if (packageNames != null) {
                                            // Every package_name descendant is added in document
                                            // order. An element with no text adds "", so the list
                                            // length equals the element count.
                                            for (int packageCount = packageNames.getLength(), k = 0; k < packageCount; ++k) {
                                                final NodeList currentPackageNames = element.getElementsByTagName("package_name");
                                                String nodeText;
                                                if (k < currentPackageNames.getLength()) {
                                                    nodeText = getNodeText(currentPackageNames.item(k)).trim();
                                                }
                                                else {
                                                    nodeText = "";
                                                }
                                                gameItem.attributes.add(nodeText);
                                            }
                                        }
                                        gameItem.mainFile = getChildText(element, "logo");
                                        gameItem.splashFile = getChildText(element, "splash");
                                        gameItem.logoFile = getChildText(element, "screenshot");
                                        list.add(gameItem);
                                    }
                                }
                            }
                        }
                        IgpXmlParser.parsing = false;
                    }
                }
            }
        }
        return list;
    }
}
