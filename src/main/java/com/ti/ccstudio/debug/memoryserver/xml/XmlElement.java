package com.ti.ccstudio.debug.memoryserver.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * An element of the device XML.
 */
public class XmlElement
{
    private final Element element;

    public XmlElement(Element element)
    {
        this.element = element;
    }

    public String getName()
    {
        return element.getNodeName();
    }

    /** The element's text, trimmed. */
    public String getValue()
    {
        // getTextContent joins the text of all descendants, so an element with child elements
        // yields their texts run together.
        return element.getTextContent().trim();
    }

    /** "true" (in any case) or a non-zero number is true. */
    public boolean getValueAsBoolean()
    {
        String value = getValue();
        // "0x10" is true. "0", "0x0", "yes" and "-1" are false, since the pattern allows no sign.
        return value.equalsIgnoreCase("true") || (value.matches("(0[xX])?[0-9a-fA-F]+") && XmlHelper.parseLong(value) != 0);
    }

    public int getValueAsInt()
    {
        // Only the low 32 bits are kept: "0xFFFFFFFF" gives -1 and "0x100000000" gives 0.
        return (int) XmlHelper.parseLong(getValue());
    }

    /**
     * The elements that the XPath expression selects, relative to this element (other selected
     * nodes are left out, whatever the flag of the callers says).
     */
    public MyXPathNodeIterator select(String xpath, boolean flag)
    {
        List<XmlElement> result = new ArrayList<XmlElement>();
        try
        {
            // The expression is evaluated relative to this element, with a new XPath for each call
            // because XPath objects are not thread-safe.
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, element, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++)
            {
                // Attribute and text nodes are dropped, so "@number" selects nothing.
                if (nodes.item(i) instanceof Element)
                    result.add(new XmlElement((Element) nodes.item(i)));
            }
        }
        catch (XPathExpressionException e)
        {
            // an invalid expression selects nothing
        }
        return new MyXPathNodeIterator(result);
    }

    public MyXPathNodeIterator getIteratorForChildNodes()
    {
        List<XmlElement> result = new ArrayList<XmlElement>();
        // Only direct element children are kept, in document order; text and comments are skipped.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
                result.add(new XmlElement((Element) child));
        }
        return new MyXPathNodeIterator(result);
    }

    public String getAttribute(String name)
    {
        // DOM gives "" for an absent attribute, not null.
        return element.getAttribute(name);
    }
}
