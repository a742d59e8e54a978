/*
 * Turns settlement replies into a pair of a header object and a row list, from either a JSON tree
 * or an XML string. The generic JSON path maps a "header" node and a "listrow" array onto classes
 * the caller gives, and the two typed JSON wrappers fix those classes. The XML paths parse the
 * document, read the header fields by XPath, then walk every row element and build one row object
 * from its child tags. Nothing is kept between calls, so the methods can be called in any order.
 */
package com.talvofen.service.settlement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.jamesmurty.utils.XMLBuilder;
import com.talvofen.domain.settlement.Dlothcol;
import com.talvofen.domain.settlement.Dlothdet;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.List;

import org.springframework.stereotype.Service;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Service
public class DataParser {

    public <T,R> F.Tuple<T,List<R>> parseJson(JsonNode parse,Class<T> clazz,Class<R> rowClazz) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // The listrow node is turned back into text and read again as a list of rowClazz. If the
        // node is absent, String.valueOf yields "null" and Jackson returns a null list instead of
        // failing.
        List<R> list = mapper.readValue(String.valueOf(parse.get("listrow")), mapper.getTypeFactory().constructCollectionType(List.class, rowClazz));
        JsonNode jsonNode = parse.get("header");
        T header = (T) Json.fromJson(jsonNode, clazz);
        return new F.Tuple(header,list);
    }

    public F.Tuple<Dlothdet.Header,List<Dlothdet.Row>> parseDlothdetJson(JsonNode parse) throws Exception {
        F.Tuple<Dlothdet.Header, List<Dlothdet.Row>> headerListTuple = parseJson(parse,Dlothdet.Header.class,Dlothdet.Row.class);
        return headerListTuple;
    }

    public F.Tuple<Dlothcol.Header,List<Dlothcol.Row>> parseDlothcolJson(JsonNode parse) throws Exception {
        F.Tuple<Dlothcol.Header, List<Dlothcol.Row>> headerListTuple = parseJson(parse,Dlothcol.Header.class,Dlothcol.Row.class);
        return headerListTuple;
    }

    public F.Tuple<Dlothdet.Header,List<Dlothdet.Row>> parseDlothdetXml(String xml) throws Exception {
        XMLBuilder xmlBuilder = XMLBuilder.parse(xml);
        // Each "//name" XPath returns the first element of that name anywhere in the document. A
        // row-level status or statusText that comes before the header's would therefore be read as
        // the header value.
        String status = xmlBuilder.xpathFind("//status").getElement().getTextContent();
        String text = xmlBuilder.xpathFind("//statusText").getElement().getTextContent();
        String payAccountNo = xmlBuilder.xpathFind("//payAccountNo").getElement().getTextContent();
        String totalRecords = xmlBuilder.xpathFind("//totalRecords").getElement().getTextContent();

        Dlothdet.Header dh = new Dlothdet.Header(status,text,payAccountNo,totalRecords);

        // getElementsByTagName searches all descendants in document order, so every element named
        // row is collected, wherever it is nested.
        NodeList rowList = xmlBuilder.getDocument().getElementsByTagName("row");
        List<Dlothdet.Row> ldr = Lists.newArrayList();

        for (int i = 0; i < rowList.getLength(); i++) {
            Node item = rowList.item(i);
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                Element rowElement = (Element) item;
                // 获取子节点信息
                String seqNo = rowElement.getElementsByTagName("seqNo").item(0).getTextContent();
                String recAccountNo = rowElement.getElementsByTagName("recAccountNo").item(0).getTextContent();
                String recAccountName = rowElement.getElementsByTagName("recAccountName").item(0).getTextContent();
                String tranAmount = rowElement.getElementsByTagName("tranAmount").item(0).getTextContent();
                String status1 = rowElement.getElementsByTagName("status").item(0).getTextContent();
                String statusText = rowElement.getElementsByTagName("statusText").item(0).getTextContent();

                Dlothdet.Row dr = new Dlothdet.Row(seqNo, recAccountNo,recAccountName,tranAmount,status1,statusText);
                ldr.add(dr);
            }
        }
        return new F.Tuple(dh,ldr);
    }

    public F.Tuple<Dlothcol.Header,List<Dlothcol.Row>> parseDlothcolXml(String xml) throws Exception {
        XMLBuilder xmlBuilder = XMLBuilder.parse(xml);
        // Only status and statusText make up this header. As above, the first match in the whole
        // document wins.
        String status = xmlBuilder.xpathFind("//status").getElement().getTextContent();
        String text = xmlBuilder.xpathFind("//statusText").getElement().getTextContent();

        Dlothcol.Header dh = new Dlothcol.Header(status,text);

        NodeList rowList = xmlBuilder.getDocument().getElementsByTagName("row");
        List<Dlothcol.Row> ldr = Lists.newArrayList();

        for (int i = 0; i < rowList.getLength(); i++) {
            Node item = rowList.item(i);
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                Element rowElement = (Element) item;
                String payAccountNo = rowElement.getElementsByTagName("payAccountNo").item(0).getTextContent();
                String payDate = rowElement.getElementsByTagName("payDate").item(0).getTextContent();
                String clientID = rowElement.getElementsByTagName("clientID").item(0).getTextContent();
                String totalNumber = rowElement.getElementsByTagName("totalNumber").item(0).getTextContent();
                String totalAmount = rowElement.getElementsByTagName("totalAmount").item(0).getTextContent();
                String status1 = rowElement.getElementsByTagName("status").item(0).getTextContent();
                String statusText = "";

                // Maps the numeric row status to Chinese display text: "0" is unprocessed, "1"
                // failed and "2" succeeded. Any other value, e.g. "3", leaves statusText empty
                // while status1 is still stored.
                if("0".equals(status1)) statusText = "未处理";
                else if ("1".equals(status1)) statusText = "失败";
                else if ("2".equals(status1)) statusText = "成功";

                Dlothcol.Row dr = new Dlothcol.Row(payAccountNo, payDate,clientID,totalNumber,totalAmount,status1,statusText);
                ldr.add(dr);
            }
        }
        return new F.Tuple(dh,ldr);
    }
}
