/*
 * Contract for building signed settlement request XML for three transaction codes, for signing any
 * text under a tag, and for verifying a signed reply.
 */
package com.talvofen.service.settlement;

import java.util.List;
import java.util.Map;

public interface SettInteface {

    String dlothsub(Map<String, String> map, List<? extends Map<String, String>> list) throws Exception;

    String dlothcol(Map<String, String> map) throws Exception;

    String dlothdet(Map<String, String> map) throws Exception;

    String signXml(String input, String signTag) throws Exception;

    boolean verify(String xml) throws Exception;
}
