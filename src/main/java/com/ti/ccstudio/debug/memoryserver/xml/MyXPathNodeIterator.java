package com.ti.ccstudio.debug.memoryserver.xml;

import java.util.List;

/**
 * The elements an XPath selection gave, in document order.
 */
public class MyXPathNodeIterator
{
    private final List<XmlElement> elements;

    public MyXPathNodeIterator(List<XmlElement> elements)
    {
        // Keeps the given list itself, so changes to that list show through this iterator.
        this.elements = elements;
    }

    public int size()
    {
        return elements.size();
    }

    public XmlElement get(int index)
    {
        // An index outside 0..size()-1 throws IndexOutOfBoundsException.
        return elements.get(index);
    }

    /** @return the first element, or null when there is none */
    public XmlElement moveToFirst()
    {
        return elements.isEmpty() ? null : elements.get(0);
    }

    /**
     * @param ignoreCase compare the name ignoring case
     * @param includeDescendants also search below the elements
     * @return the first element with the name, or null
     */
    public XmlElement findFirstNodeWithName(String name, boolean ignoreCase, boolean includeDescendants)
    {
        // Depth first: each element is checked before its descendants, and those before the next
        // element. So a match deep under an earlier element wins over a later element itself.
        for (XmlElement element : elements)
        {
            if (ignoreCase ? element.getName().equalsIgnoreCase(name) : element.getName().equals(name))
                return element;
            if (includeDescendants)
            {
                XmlElement found = element.getIteratorForChildNodes().findFirstNodeWithName(name, ignoreCase, true);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
