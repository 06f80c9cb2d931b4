package com.sylatix.mchipengine.walletinterface.walletdatatypes;

/**
 * One entry of a data object list (DOL): a tag and the length of its value.
 */
public interface DolEntry {

    byte[] getTag();

    int getLength();
}
