/*
 * Declares an empty public class with no fields or methods.
 */
package com.talvofen.service.finder.hr;

public class HRMCashService {
}
