package com.solsatra.android2d.iap.utils;

import org.xml.sax.helpers.DefaultHandler;

/**
 * The content handler StoreProductParser gives its SAX reader. Catalogues come as JSON, so
 * nothing is ever parsed through it.
 */
public final class XmlHandler extends DefaultHandler {
}
