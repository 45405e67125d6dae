/*
 * Reads and builds custom XMPP packet extensions for chat messages. Lookups scan a message's
 * extension collection for one of an exact class with a given element name. The typed helpers
 * stack on that: element, then its text content, then an int or long parsed from it with a
 * default. getXmlAttr pulls the first non-empty attribute value for a tag out of a raw XML string
 * through a DOM parser. createUserExtensionElement packs the account's profile fields into a
 * "user" element for sending.
 */
package garneRio.EduYunClient.xmpp;

import android.content.Context;
import android.text.TextUtils;

import com.mitator.chatdemo.MyExtensionElement;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import garneRio.EduYunClient.account.BaseData;

/**
 * 自定义扩展元素获取和添加封装
 */
public class XmppUtils {
    /**
     * 获取扩展元素
     * @param c 类型
     * @param packetExtensions IMMessage扩展元素集合
     * @return 未指定element名称，始终返回null
     */
    public static <T extends PacketExtension> T getElement(Class<T> c, Collection<PacketExtension> packetExtensions) {
        // Passes a null name, so the guard in the three-argument overload returns null before any
        // extension is examined.
        return getElement(c, packetExtensions, null);
    }

    /**
     * 获取扩展元素
     * @param c 类型
     * @param packetExtensions IMMessage扩展元素集合
     * @param element_name element名称，使用该方法获取xpp原生实现自定义元素，不指定时为空。
     * @return 该类型存在则返回，否则null
     */
    public static <T extends PacketExtension> T getElement(Class<T> c, Collection<PacketExtension> packetExtensions, String element_name) {
        // A null or empty name returns null before the collection is touched, so the collection is
        // not read at all in that case.
        if (TextUtils.isEmpty(element_name)) return null;
        // Iterates over an array copy of the collection. The first extension whose runtime class
        // equals c exactly, with subclasses not matching, and whose element name equals
        // element_name is returned.
        for (Object o : packetExtensions.toArray()) {
            if (o.getClass().equals(c)) {
                T t = null;
                try {
                    t = c.cast(o);
                } catch (ClassCastException e) {
                }
                if (t != null) {
                    if (TextUtils.isEmpty(element_name))
                        return t;
                    if (element_name.equals(t.getElementName()))
                        return t;
                }
            }
        }
        return null;
    }

    public static MyExtensionElement getMyExtensionElement(Collection<PacketExtension> packetExtensions, String element_name) {
        return getElement(MyExtensionElement.class, packetExtensions, element_name);
    }


    public static String getMyExtensionElementString(Collection<PacketExtension> packetExtensions, String element_name) {
        MyExtensionElement extensionElement = getMyExtensionElement(packetExtensions, element_name);
        return extensionElement == null ? null : extensionElement.getContent();
    }

    /**
     * Defaults to 0, so a missing element and content "0" give the same result.
     */
    public static int getMyExtensionElementInt(Collection<PacketExtension> packetExtensions, String element_name) {
        return getMyExtensionElementInt(packetExtensions, element_name, 0);
    }

    /**
     * A missing element, empty content or unparsable text such as "12a" yields defValue, while
     * "42" yields 42. Unparsable text also prints a stack trace.
     */
    public static int getMyExtensionElementInt(Collection<PacketExtension> packetExtensions, String element_name, int defValue) {
        String contents = getMyExtensionElementString(packetExtensions, element_name);
        if (!TextUtils.isEmpty(contents)) {
            try {
                return Integer.valueOf(contents);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defValue;
    }

    /**
     * Returns a boxed Long, but with the 0L default it is never null.
     */
    public static Long getMyExtensionElementLong(Collection<PacketExtension> packetExtensions, String element_name) {
        return getMyExtensionElementLong(packetExtensions, element_name, 0L);
    }

    public static Long getMyExtensionElementLong(Collection<PacketExtension> packetExtensions, String element_name, long defaultValue) {
        String contents = getMyExtensionElementString(packetExtensions, element_name);
        if (!TextUtils.isEmpty(contents)) {
            try {
                return Long.valueOf(contents);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    /**
     * 从xml取出元素属性值
     * @param xml 要获取的xml字符串
     * @param element 元素
     * @param attr 属性
     * @return 属性值
     */
    public static String getXmlAttr(CharSequence xml, String element, String attr) {
        InputStream is = null;
        try {
            // Doctype declarations are refused where the parser supports that feature, and entity
            // references are left unexpanded either way.
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser; entity expansion is disabled below
            }
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            is = new ByteArrayInputStream(String.valueOf(xml).getBytes("UTF-8"));
            Document doc = dBuilder.parse(is);
            doc.getDocumentElement().normalize();

            // Scans every element with the tag name in document order. getAttribute returns an
            // empty string for an absent attribute, so such elements are skipped and the first
            // non-empty value wins; e.g. element u and attr id on <a><u/><u id="5"/></a> give "5".
            NodeList nList = doc.getElementsByTagName(element);
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    String ret = eElement.getAttribute(attr);
                    if (!TextUtils.isEmpty(ret))
                        return ret;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static MyExtensionElement createUserExtensionElement(Context context) {
        return createUserExtensionElement(BaseData.getInstance(context));
    }

    /**
     * Attaches six profile attributes from the account data to a "user" element. The uid is turned
     * into text, and the other fields are passed as stored.
     */
    public static MyExtensionElement createUserExtensionElement(BaseData baseData) {
        MyExtensionElement msgElement = new MyExtensionElement("user", "0");
        msgElement.addAttr("uid", String.valueOf(baseData.uid));
        msgElement.addAttr("real_name", baseData.realName);
        msgElement.addAttr("nick_name", baseData.nick_name);
        msgElement.addAttr("avatar", baseData.img);
        msgElement.addAttr("avatar_thumb", baseData.img_thumbnail);
        msgElement.addAttr("tel", baseData.tel);
        return msgElement;
    }
}
