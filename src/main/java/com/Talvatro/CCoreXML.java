/*
 * Keeps one parsed DOM document and a cursor into it. Callers load XML from a file or a string,
 * move the cursor to elements by tag name, read child text, add or remove elements and serialize
 * the result. Both LoadXML forms and SetRootTag set the document, the root and the cursor
 * together, and most other methods read them, so a load must succeed first. MoveTo fills the
 * search list that MoveNext walks. Query, QueryLng, SetContext and AddNode act on whichever
 * element the cursor holds.
 */
package com.Talvatro;

import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class CCoreXML
{
	/**
	 * Every element created here comes from this document, so AddNode and SetRootTag produce nodes
	 * that belong to it.
	 */
	private Document m_domDoc = null;
    private Element m_rootElem = null;
    private Element m_curElem = null;  //当前操作的节点
    /**
     * Result of the last successful MoveTo, walked by MoveNext; any load or SetRootTag sets it to
     * null, so MoveNext needs a MoveTo first.
     */
    private NodeList m_curSearchNodeList = null;
    /**
     * Position of m_curElem in m_curSearchNodeList; MoveTo sets it to 0 and MoveNext increments
     * it.
     */
    private int m_iCurIdx = 0;

    /**
     * Demo run: loads a file relative to the working directory, walks and queries it, adds nodes
     * and prints the serialized output, then replaces the document from a string and renames its
     * root.
     */
    public static void main(String[] args)
    {
    	CCoreXML xml = new CCoreXML();
		xml.LoadXML(new File("./src/bookrw.xml"));
		
		//test query
		xml.MoveTo("book");
		
		System.out.println("query:" + xml.Query("name"));
		System.out.println("query:" + xml.Query("price"));	
		// Moves to the second "book" match from the MoveTo above, so the next two queries read
		// that element's children.
		xml.MoveNext();
		System.out.println("query:" + xml.Query("name"));
		System.out.println("query:" + xml.Query("price"));
		xml.MoveTo("auth");
		System.out.println("query:" + xml.Query("ip"));
		System.out.println("query:" + xml.Query("pt"));
		xml.AddNode("ip", "203.0.113.10");
		xml.AddNode("pt", "443");
		

		xml.MoveTo("/books");  //test add
		xml.AddNode("feng", "testIn@@");
		
		System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@");
		System.out.println("#######################");
		System.out.println(xml.GetXml());
		
		xml.MoveTo("auth");
		System.out.println(xml.GetXml(xml.GetCurrentElem()));
		
		System.out.println("#####ddddd###########");		
		// Append replaces the whole document, so the SetRootTag call below works on the parsed
		// "tests" root.
		xml.Append("<tests><test><name>acme</name><price>?</price></test></tests>");
		xml.SetRootTag("feng");
		// SetRootTag left the cursor on the new root, so both nodes go under it; deleting the
		// returned element leaves only "oldcom".
		Element ele = xml.AddNode("com", "acme");
		xml.AddNode("oldcom", "samplecorp");
		xml.DeleteNode(ele);
    }
    
    /**
     * Swaps the document element for a new, empty one with the given name, so the old root's
     * children are dropped, not moved. The root is read back from the document and the cursor
     * returns to it.
     */
    public boolean SetRootTag(String aRootTagName)
    {
    	Element newRootElem = m_domDoc.createElement(aRootTagName);
    	m_domDoc.replaceChild(newRootElem, m_rootElem);
    	m_rootElem = m_domDoc.getDocumentElement();
    	
    	m_curElem = m_rootElem;
    	m_curSearchNodeList = null;
    	m_iCurIdx = 0;
    	return true;
    }

    /**
     * Parses the file into a new document and resets the cursor to its root. When parsing fails it
     * prints the stack trace, returns false and leaves the earlier document and cursor untouched.
     */
    public boolean LoadXML(File aXmlFile)
    {
        boolean bRtn = false;
        DocumentBuilderFactory dbFactor = DocumentBuilderFactory.newInstance();
        // keep the parser from loading external entities and DTDs
        try
        {
            // A factory that lacks one of these features throws ParserConfigurationException,
            // which is swallowed, so parsing still goes ahead with the factory defaults.
            dbFactor.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactor.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactor.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
        }
        try
        {
            DocumentBuilder db = dbFactor.newDocumentBuilder();
            m_domDoc = db.parse(aXmlFile);
            m_rootElem = m_domDoc.getDocumentElement();
            
            m_curElem = m_rootElem;
            m_curSearchNodeList = null;
            m_iCurIdx = 0;
            bRtn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRtn;
    }
    
    /**
     * Parses the string after tidying it, with the same reset and failure handling as the file
     * version; it prints the input before and after the whitespace step.
     */
    public boolean LoadXML(
    		String aXmlStr)
    {
    	boolean bRtn = false;
    	DocumentBuilderFactory dbFactor = DocumentBuilderFactory.newInstance();
    	System.out.println(aXmlStr);
    	// Only the layout between tags goes; text inside an element keeps its spaces.
    	aXmlStr = aXmlStr.replaceAll(">\\s+<", "><");
    	System.out.println(aXmlStr);
    	// Text before the message tag is cut off; a string without the tag is read whole.
    	int startpoint = aXmlStr.indexOf("<TYCMSG>");
    	aXmlStr = aXmlStr.substring(Math.max(startpoint, 0));
    	try
    	{
    		DocumentBuilder db = dbFactor.newDocumentBuilder();
    		m_domDoc = db.parse(new InputSource(new StringReader(aXmlStr)));
    		m_rootElem = m_domDoc.getDocumentElement();
    		
    		m_curElem = m_rootElem;
    		m_curSearchNodeList = null;
    		m_iCurIdx = 0;
    		bRtn = true;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return bRtn;
    }
    
    /**
     * Hands the string to LoadXML, so the new XML replaces the current document instead of being
     * added to it.
     */
    public boolean Append(String aXmlAppendStr)
    {
    	return LoadXML(aXmlAppendStr);
    }
    
    /**
     * Drops one leading slash and treats the rest as a single tag name, returning every matching
     * descendant of the root at any depth. "/books" and "books" search alike, and "a/b" looks for
     * a tag literally named a/b.
     */
    public NodeList SearchElement(String aSearchPath)
    {
    	String strSearchPath;
    	if (aSearchPath.startsWith("/"))
    	{
    		strSearchPath = aSearchPath.substring(1);
    	}
    	else
    	{
    		strSearchPath = aSearchPath;
    	}
    	return m_rootElem.getElementsByTagName(strSearchPath);
    }
    
    /**
     * Steps to the next entry of the MoveTo list and makes it the cursor. It returns null and
     * leaves the cursor alone when the index check fails.
     */
    public Element MoveNext()
    {
    	Element nextElem;
    	if (m_iCurIdx < m_curSearchNodeList.getLength())
    	{
    		++m_iCurIdx;
    		m_curElem = (Element)m_curSearchNodeList.item(m_iCurIdx);
    		nextElem = m_curElem;
    	}
    	else
    	{
    		nextElem = null;
    	}
    	return nextElem;
    }
    
    /**
     * When anything matches, points the cursor at the first match and keeps the list for MoveNext.
     * With no match it returns false and keeps the old cursor and list.
     */
    public boolean MoveTo(String aMoveToNode)
    {
    	boolean bRtn = false;
    	NodeList tmpSearchNodeList = SearchElement(aMoveToNode);
    	if (tmpSearchNodeList != null && tmpSearchNodeList.getLength() > 0)
    	{
    		m_curSearchNodeList = tmpSearchNodeList;
    		m_iCurIdx = 0;
    		this.m_curElem = (Element)m_curSearchNodeList.item(0);
    		bRtn = true;
    	}
    	return bRtn;
    }
    
    public String QueryAttr(String szNodeName, String szAttrName)
    {
    	SearchElement(szNodeName);
    	
    	return "";
    }
    
    /**
     * Reads the node value of the first child of the first element named aNodeName below the
     * cursor, at any depth. With the cursor on <book><name>Go</name></book>, Query("name") gives
     * "Go". An empty <name/> or a missing name gives null, and so does a first child that is an
     * element rather than text.
     */
    public String Query(String aNodeName)
    {
    	String szValue = null;
    	NodeList tmpNodeList = m_curElem.getElementsByTagName(aNodeName);
    	if (tmpNodeList == null || tmpNodeList.item(0) == null)
    	{
    		return szValue;
    	}
    	Node tmpNode = tmpNodeList.item(0).getFirstChild();
    	if (tmpNode != null)
    	{
    		szValue = tmpNode.getNodeValue();
    	}
    	return szValue;
    }
    
    /**
     * Returns -1 for a null name, a missing or empty node, or text that Integer.parseInt rejects,
     * including text with surrounding spaces. A stored "-1" looks the same as a failure.
     */
    public int QueryLng(String aNodeName)
    {
    	int iRtnLng = -1;
    	if (aNodeName == null)
    	{
    		return iRtnLng;
    	}
    	String strTmp = Query(aNodeName);
    	if (strTmp != null)
    	{
    		try
    		{
    			iRtnLng = Integer.parseInt(strTmp);
    		} catch (NumberFormatException e) {
				
    			System.out.println("Node isn't a Integer!");
			}
    	}
    	return iRtnLng;
    }
    
    /**
     * Overwrites the value of the cursor element's first child, which changes its text when that
     * child is a text node.
     */
    public boolean SetContext(String aCurNodeContent)
    {
    	m_curElem.getFirstChild().setNodeValue(aCurNodeContent);
    	return true;
    }
    
    public String GetXml()
    {
    	return GetXml(m_rootElem);
    }
    
    /**
     * Writes an XML declaration, then the given element with only its direct child elements, each
     * reduced to its text. Attributes, other child nodes and deeper markup are not written. For
     * <books><book><name>A</name><price>5</price></book></books> the body is
     * <books><book>A5</book></books>. An IOException is swallowed and whatever was written so far
     * is returned.
     */
    public String GetXml(Element aElement)
    {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			NodeList nodeList = aElement.getChildNodes();
			System.out.println("#########len="+nodeList.getLength()+"##########");
			System.out.println("root="+aElement.getNodeName());
			serializer.startTag("", aElement.getNodeName());
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node n = nodeList.item(i);
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				serializer.startTag("", n.getNodeName());
				// getTextContent joins the text of all descendants, which is why nested elements
				// collapse into one string.
				serializer.text(n.getTextContent());
				serializer.endTag("", n.getNodeName());
			}
			serializer.endTag("", aElement.getNodeName());
			serializer.endDocument();
		} catch (IOException e) {
		}
    	return writer.toString();
    }
    
    /**makenode*/
    public Element AddNode(String aNodeName, String aNodeContext)
    {
    	// Creates an element holding aNodeContext as text and appends it as the last child of the
    	// cursor, or of the root when the cursor is null; the element is returned so it can later
    	// go to DeleteNode.
    	Element newElem = m_domDoc.createElement(aNodeName);
    	newElem.setTextContent(aNodeContext);
    	
    	if (m_curElem == null)
    	{
    		m_rootElem.appendChild(newElem);
    	}
    	else
    	{
    		m_curElem.appendChild(newElem);
    	}
    	return newElem;
    }
    
    /**
     * Detaches the node from its parent. Any exception, such as the one from a node with no
     * parent, is swallowed and reported as false.
     */
    public boolean DeleteNode(Node aDelNode)
    {
    	boolean bRtn = false;
    	try {
    		aDelNode.getParentNode().removeChild(aDelNode);
    		bRtn = true;
    	} catch (Exception e) {

    	}
    	return bRtn;
    }
    
    /**
     * Returns the live cursor element, so changes made through it show up in the document.
     */
    public Element GetCurrentElem()
    {
    	return this.m_curElem;
    }
}
