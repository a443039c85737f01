package com.ti.ccstudio.debug.memoryserver.xml;

import com.ti.ccstudio.debug.memoryserver.target.RegisterHandler;
import com.ti.ccstudio.debug.memoryserver.target.RegisterList;
import com.ti.ccstudio.debug.memoryserver.target.RegisterDecoder;

/**
 * Typed values of the device XML: the text of the first element an XPath selects below a node,
 * or the default when there is none. Numbers may be decimal or hex with 0x. The last argument of
 * each getter, the selection options of the callers, does not change the result.
 */
public class XmlHelper
{
    static long parseLong(String text)
    {
        String value = text.trim();
        // A 0x value is read as unsigned hex: "0xFFFFFFFFFFFFFFFF" gives -1. Anything else is
        // signed decimal: "-5" gives -5, while "1F" throws NumberFormatException.
        return (value.startsWith("0x") || value.startsWith("0X")) ? Long.parseUnsignedLong(value.substring(2), 16)
                : Long.parseLong(value);
    }

    private XmlElement first(XmlElement node, String xpath)
    {
        // A null node, such as the root of a file that did not parse, makes every getter return
        // its default.
        return (node == null) ? null : node.select(xpath, true).moveToFirst();
    }

    public String getString(XmlElement node, String xpath, String defaultValue, int options)
    {
        XmlElement element = first(node, xpath);
        return (element == null) ? defaultValue : element.getValue();
    }

    public int getInt(XmlElement node, String xpath, int defaultValue, int options)
    {
        // The value is truncated to 32 bits: "0x1FFFFFFFF" gives -1.
        return (int) getLong(node, xpath, defaultValue, options);
    }

    public long getLong(XmlElement node, String xpath, long defaultValue, int options)
    {
        XmlElement element = first(node, xpath);
        try
        {
            // Text that is not a number, such as "abc" or an empty element, yields the default
            // rather than an exception.
            return (element == null) ? defaultValue : parseLong(element.getValue());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public boolean getBoolean(XmlElement node, String xpath, boolean defaultValue, int options)
    {
        XmlElement element = first(node, xpath);
        return (element == null) ? defaultValue : element.getValueAsBoolean();
    }

    /**
     * The decoder named under the path ("RegisterName" and "DecoderName" below it), from the
     * register list; null when the XML names none or the list lacks it.
     */
    public RegisterDecoder getRegDecoder(XmlElement node, String xpath, RegisterList listOfRegHandlers, int options)
    {
        // The path is prefixed as given, so it must be empty or end in "/". "Size/" gives
        // "Size/RegisterName", but "Size" would give "SizeRegisterName".
        RegisterHandler register = listOfRegHandlers.getRegisterHandler(getString(node, xpath + "RegisterName", "", options));
        return (register == null) ? null : register.getDecoder(getString(node, xpath + "DecoderName", "", options));
    }
}
