/*
 * Empty controller type extending Control; it declares no request mappings or members.
 */
package com.talvofen.action.settlement;

import com.talvofen.core.mvc.Control;

public class SettlementAction extends Control{

}
