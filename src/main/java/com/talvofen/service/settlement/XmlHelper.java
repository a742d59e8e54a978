/*
 * Builds unsigned request XML from flat maps and reads single values out of XML replies.
 * normalGene writes a stream root tagged with the transaction code, one child per map entry, and
 * an optional named list of rows. Output is indented using the shared output properties. A static
 * holder also offers a lazily created instance, separate from the one the container creates
 * through the public constructor.
 */
package com.talvofen.service.settlement;

import com.jamesmurty.utils.XMLBuilder;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.OutputKeys;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 格式化xml 以及 原形生成xml
 * <p>
 * Not sign
 */
@Service
public class XmlHelper {

    private Logger logger = LoggerFactory.getLogger(XmlHelper.class);

    private Properties props = new Properties();

    public XmlHelper() {
        props.put(OutputKeys.INDENT, "yes");
        props.put(OutputKeys.METHOD, "xml");
    }

    public Properties getProps() {
        return props;
    }

    private static class Holder {
        static final XmlHelper INSTANCE = new XmlHelper();
    }

    public static XmlHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Returns the text of the first element named key anywhere in the document. The key is put
     * into the XPath unchanged.
     */
    public String parseXml(String xml, String key) throws Exception {
        XMLBuilder xmlBuilder = XMLBuilder.parse(xml);
        String text = xmlBuilder.xpathFind("//" + key).getElement().getTextContent();
        return text;
    }

    /**
     * 通用xml组装器
     *
     * @param tuple F(_1:elementName,_2:list)
     */
    public String normalGene(final String code, final Map<String, String> map, final F.Tuple<String, List<? extends Map<String, String>>> tuple) throws Exception {
        XMLBuilder builder = XMLBuilder.create("stream").a("id", code);

        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getValue() == null) logger.error("WARNING: {}'s value is null", entry.getKey());
                // Each entry becomes a child element, and up() returns to the root so the next
                // entry is a sibling. A null value only logs a warning and is still passed to t().
                builder = builder.e(entry.getKey()).t(entry.getValue()).up();
            }
        }

        // The list is written only for a non-null, non-empty row list. E.g. code "DLOTHSUB", map
        // {a:"1"} and one row {x:"null"} give a stream with id DLOTHSUB holding a, then a list
        // named userDataList whose row holds an empty x.
        if (tuple != null && tuple._2 != null && tuple._2.size() > 0) {
            builder = builder.e("list").a("name", tuple._1);

            for (Map<String, String> single : tuple._2) {
                builder = builder.e("row");
                for (Map.Entry<String, String> entry : single.entrySet()) {
                    String value = "";
                    // Blank values and the literal text "null" both become empty elements.
                    if (StringUtils.isNotBlank(entry.getValue()) && !"null".equals(entry.getValue())) value = entry.getValue();
                    builder = builder.e(entry.getKey()).t(value).up();
                }
                // This up() closes the row. The one after the loop closes the list element.
                builder = builder.up();
            }
            builder = builder.up();
        }
        return builder.asString(props);
    }
}
