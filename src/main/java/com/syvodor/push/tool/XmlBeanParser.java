/*
 * Turns an XML string into a PushMessage by reading the root's direct child elements c, o, f, t
 * and k into command, payload, title, type and summary.
 */
package com.syvodor.push.tool;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.syvodor.push.bean.PushMessage;

public final class XmlBeanParser {

	/**
	 * XML解析器
	 * 
	 * @param strXML
	 *            XMLString
	 * @return PushMessage实例,解析失败时为null
	 */
	public static PushMessage parse(final String strXML) {
		PushMessage pm = new PushMessage();
		// 生成xml解析器
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); // 获取DOM文档创建的工厂类
			// Parsers without this feature throw here. The error is ignored and parsing continues
			// with DOCTYPE allowed.
			try {
				// 禁止DOCTYPE声明，防止外部实体注入
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ex) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder(); // 调用工厂中的方法
			// Malformed XML or a null string makes parse throw, and the outer catch returns null.
			Document doc = db.parse(new InputSource(new StringReader(strXML))); // 解析输入流
			// 获得根结点
			Element rootElement = doc.getDocumentElement();
			// 获得根结点下紧邻的子结点
			NodeList rootChilds = rootElement.getChildNodes();
			if (rootChilds != null) {
				// Only direct children are scanned, so nested elements and unknown names are
				// ignored. A repeated name calls its setter again. For example,
				// <m><c>x</c><t>3</t></m> sets command "x" and type 3.
				for (int i = 0; i < rootChilds.getLength(); i++) {
					Node node = rootChilds.item(i);
					if (node.getNodeName().equals("c")) {
						try {
							// An empty element has no first child and throws. Each field's own
							// catch swallows this, leaving that field unset while the rest still
							// parse.
							pm.setCommand(node.getFirstChild().getNodeValue());
						} catch (Exception ex) {
						}
					} else if (node.getNodeName().equals("o")) {
						try {
							// 内容
							pm.setPayload(node.getFirstChild().getNodeValue());
						} catch (Exception ex) {
						}
					} else if (node.getNodeName().equals("f")) {
						try {
							pm.setTitle(node.getFirstChild().getNodeValue());
						} catch (Exception ex) {
						}
					} else if (node.getNodeName().equals("t")) {
						try {
							// Non-numeric text makes parseInt throw, and type keeps its default.
							pm.setType(Integer.parseInt(node.getFirstChild().getNodeValue()));
						} catch (Exception ex) {
						}
					} else if (node.getNodeName().equals("k")) {
						try {
							pm.setSummary(node.getFirstChild().getNodeValue());
						} catch (Exception ex) {
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return pm;
	}
}
