/*
 * Reads a ticket XML string into a Ticket by copying the recognised children of a document element
 * named ticket, in any letter case.
 */
package cn.gov.talviza.casp.sdk.h4a.sso.passport.util;

import cn.gov.talviza.casp.sdk.h4a.sso.passport.Ticket;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 解析返回的ticket信息
 */
public class ParsTicketUtil {

	/**
	 * 将ticket的XML文本解析为Ticket对象
	 * 
	 * @param paramTicket ticket的XML文本
	 * @return 解析得到的Ticket，解析失败时为空Ticket
	 */
	public static Ticket getTicketUtil(String paramTicket) {
		Ticket t = new Ticket();
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// DOCTYPE declarations are refused, so input containing one fails to parse and the
			// empty Ticket is returned.
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(paramTicket));
			Document doc = builder.parse(inputSource);
			XPathFactory factory = XPathFactory.newInstance();
			XPath xPath = factory.newXPath();
			// translate lowercases the letters of "TICKET", so a document element named "Ticket"
			// or "TICKET" matches. With no match, node is null and the exception that follows is
			// caught.
			Node node = (Node) xPath.evaluate("*[translate(name(),'TICKET','ticket')='ticket']", doc, XPathConstants.NODE);
			NodeList nodelist = node.getChildNodes();
			if (nodelist != null && nodelist.getLength() > 0) {
				for (int i = 0; i < nodelist.getLength(); i++) {
					Node itemNode = nodelist.item(i);
					// Child names are compared in lower case. Text nodes, comments and unknown
					// names are ignored, and a repeated name overwrites the earlier value.
					String cName = itemNode.getNodeName().toLowerCase();
					String cNv = itemNode.getNodeValue();
					String cText = itemNode.getTextContent();
					// Elements have a null node value, so their text content is used.
					cNv = cNv != null && !"".equals(cNv) ? cNv : cText;
					if (cName.equals("sid")) {
						t.setSid(cNv);
					}
					if (cName.equals("ip")) {
						t.setIp(cNv);
					}
					if (cName.equals("sit")) {
						t.setSit(cNv);
					}
					if (cName.equals("ln")) {
						t.setLn(cNv);
					}
					if (cName.equals("abm")) {
						t.setAbm(cNv);
					}
					if (cName.equals("iabm")) {
						t.setIabm(cNv);
					}
					if (cName.equals("mlm")) {
						t.setMlm(cNv);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
}
