/*
 * Renders a Smack packet extension as one XML element with an optional xmlns, attributes, and
 * either escaped text or one nested element of the same type. addAttr stores each attribute twice:
 * in a map for getAttrValue and as pre-rendered text that toXML appends after the namespace. The
 * static getContent searches a packet's extension collection for an element of this type by name.
 */
package com.mitator.chatdemo;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 自定义类继承PacketExtension，实现插入XML的功能
 * 
 * @category 自定义插入XML
 */
public class MyExtensionElement implements PacketExtension {

	// 子节点
	private MyExtensionElement childElement;

	// 节点名称
	private String elementName;
	// 命名空间
	private String namespace;
	// 节点属性集合
	private Map<String, String> attrs = new HashMap<String, String>();
	// 拼接好的属性字符串
	private String attrContent = null;
	// 节点文本
	private String content;

	/**
	 * 
	 * @param elementName
	 *            节点名称
	 * @param childElement
	 *            子节点
	 */
	public MyExtensionElement(String elementName,
			MyExtensionElement childElement) {
		this.elementName = elementName;
		this.childElement = childElement;
	}

	/**
	 * 
	 * @param elementName
	 *            节点名称
	 * @param content
	 *            文本
	 */
	public MyExtensionElement(String elementName, String content) {
		this.elementName = elementName;
		this.content = content;
	}

	/**
	 * 增加节点属性
	 * 
	 * @param key
	 *            属性
	 * @param value
	 *            属性值
	 */
	public void addAttr(String key, String value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		if (value == null) {
			value = "";
		}
		attrs.put(key, value);
		if (TextUtils.isEmpty(attrContent)) {
			attrContent = "";
		}
		// 转义属性值，避免破坏XML结构
		String escaped = value.replace("&", "&amp;").replace("<", "&lt;")
				.replace("\"", "&quot;");
		// Only the value is escaped, so addAttr("id", "a&b") appends ` id="a&amp;b"`.
		attrContent += " " + key + "=\"" + escaped + "\"";
	}

	/**
	 * 获取节点属性值
	 * 
	 * @param key
	 *            属性
	 */
	public String getAttrValue(String key) {
		if (TextUtils.isEmpty(key)) {
			return "";
		}
		// An empty key gives "", but a key that was never added gives null from the map.
		return attrs.get(key);
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	@Override
	public String getElementName() {
		return this.elementName;
	}

	@Override
	public String getNamespace() {
		return this.namespace;
	}

	private boolean hasChild() {
		// Non-empty text or a child element means the tag needs a body rather than self-closing.
		return (!TextUtils.isEmpty(content) || childElement != null);
	}

	@Override
	public CharSequence toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append('<').append(elementName);
		if (!TextUtils.isEmpty(namespace)) {
			builder.append(" xmlns='").append(namespace).append('\'');
		}
		if (!TextUtils.isEmpty(attrContent)) {
			builder.append(attrContent);
		}
		if (hasChild()) {
			builder.append('>');
			// Text takes precedence, so when both text and a child are set, only the text is
			// written.
			if (TextUtils.isEmpty(content) == false) {
				builder.append(escapeText(content));
			} else {
				builder.append(childElement.toXML());
			}
			builder.append("</").append(elementName).append('>');
		} else {
			// With neither text nor child the element closes itself, e.g. `<ping xmlns='x'/>`.
			builder.append("/>");
		}
		return builder.toString();
	}

	private static String escapeText(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	public String getContent() {
		return this.content;
	}

	public static String getContent(Collection<PacketExtension> collection,
			String elementName) {
		// The first matching element wins, and null is returned when no element of this type has
		// that name.
		for (int i = 0; i < collection.toArray().length; i++) {
			if (collection.toArray()[i] instanceof MyExtensionElement) {
				MyExtensionElement element = (MyExtensionElement) collection
						.toArray()[i];
				if (element.elementName.equals(elementName)) {
					return element.content;
				}
			}
		}
		return null;
	}

}
