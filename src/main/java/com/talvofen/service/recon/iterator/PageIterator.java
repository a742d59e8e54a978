/*
 * An Iterator that can also hand out a whole page of results through nextPage.
 */
package com.talvofen.service.recon.iterator;

import java.util.Iterator;
import java.util.List;

public interface PageIterator<E> extends Iterator<E> {

    List<E> nextPage();

}
