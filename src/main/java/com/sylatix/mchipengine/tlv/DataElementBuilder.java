/*
 * Factory whose create, in each getBuilder shown here, returns a new element instance.
 */
package com.sylatix.mchipengine.tlv;

public interface DataElementBuilder<T> {
    DataElement<T> create();
}
