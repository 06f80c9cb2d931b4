/*
 * Maps each data-object class to its tag bytes, built once in a static initializer and then only
 * read. getTag answers lookups for one class. getAllTags hands out the whole map, which
 * DataObjectRegistry walks in its own static initializer to find each class's builder by
 * reflection. That is why a class must be listed here to be built, decoded or returned by the
 * registry.
 */
package com.sylatix.mchipengine.data;

import com.sylatix.mchipengine.cardstate.CardVerificationResultsModel;
import com.sylatix.mchipengine.tlv.AmountAuthorized;
import com.sylatix.mchipengine.tlv.AmountOther;
import com.sylatix.mchipengine.tlv.ByteArrayData;
import com.sylatix.mchipengine.tlv.CvmResults;
import com.sylatix.mchipengine.tlv.HexStringData;
import com.sylatix.mchipengine.tlv.MobileSupportIndicator;
import com.sylatix.mchipengine.tlv.MerchantCategoryCode;
import com.sylatix.mchipengine.tlv.MerchantNameLocation;
import com.sylatix.mchipengine.tlv.TerminalCapabilities;
import com.sylatix.mchipengine.tlv.TerminalCountryCode;
import com.sylatix.mchipengine.tlv.TerminalRiskData;
import com.sylatix.mchipengine.tlv.TerminalType;
import com.sylatix.mchipengine.tlv.TerminalVerificationResults;
import com.sylatix.mchipengine.tlv.TransactionCurrencyCode;
import com.sylatix.mchipengine.tlv.TransactionDate;
import com.sylatix.mchipengine.tlv.TransactionSequenceCounter;
import com.sylatix.mchipengine.tlv.TransactionType;
import com.sylatix.mchipengine.tlv.UnpredictableNumber;
import com.sylatix.mchipengine.tlv.ValueOnlyByteArrayData;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.HashMap;

/**
 * A static class registry for tags.
 */
public enum TagRegistry {
  /**
   * An enum with no constants cannot be instantiated, so the type serves only as a holder for its
   * static members.
   */
  ;

  /**
   * Map to pair up tag with data object.
   */
  private static HashMap<Class<?>, MChipByteArray> tagsByClass;
  static {
    // The keys are exact classes, so a subclass or any class not listed here gets null from
    // getTag.
    tagsByClass = new HashMap<Class<?>, MChipByteArray>();
    tagsByClass.put(AmountAuthorized.class, AmountAuthorized.getTag());
    tagsByClass.put(AmountOther.class, AmountOther.getTag());
    // A few classes get literal tags instead of their own getTag; DataObjectRegistry keys builders
    // by tag, so if two classes shared a tag, whichever HashMap iteration reached last would
    // supply the builder.
    tagsByClass.put(HexStringData.class, MChipByteArray.of("5F21"));
    tagsByClass.put(MerchantCategoryCode.class, MerchantCategoryCode.getTag());
    tagsByClass.put(MobileSupportIndicator.class, MobileSupportIndicator.getTag());
    tagsByClass.put(TerminalCountryCode.class, TerminalCountryCode.getTag());
    tagsByClass.put(TerminalRiskData.class, TerminalRiskData.getTag());
    tagsByClass.put(TerminalType.class, TerminalType.getTag());
    tagsByClass.put(TransactionCurrencyCode.class, TransactionCurrencyCode.getTag());
    tagsByClass.put(TransactionDate.class, TransactionDate.getTag());
    tagsByClass.put(TransactionType.class, TransactionType.getTag());
    tagsByClass.put(UnpredictableNumber.class, UnpredictableNumber.getTag());
    tagsByClass.put(TransactionSequenceCounter.class, TransactionSequenceCounter.getTag());
    tagsByClass.put(TerminalVerificationResults.class, TerminalVerificationResults.getTag());
    tagsByClass.put(ValueOnlyByteArrayData.class, MChipByteArray.of("9F45"));
    tagsByClass.put(ByteArrayData.class, MChipByteArray.of("9F4C"));
    tagsByClass.put(CvmResults.class, CvmResults.getTag());

    tagsByClass.put(TerminalCapabilities.class, TerminalCapabilities.getTag());
    tagsByClass.put(MerchantNameLocation.class, MerchantNameLocation.getTag());
  }
  
  /**
   * A separate map, not merged into tagsByClass, so getTag and getAllTags never return its
   * entries.
   */
  private static HashMap<Class<?>, MChipByteArray> cryptogramTags;
  static {
    cryptogramTags = new HashMap<>();
    cryptogramTags.put(CardVerificationResultsModel.class, MChipByteArray.of("5F20"));
  }

  /**
   * Returns the tag associated with the supplied class. If the class was not registered, this function returns null.
   *
   * @param clazz the class for which we need a tag.
   * @return the tag used in DE55 records.
   */
  public static MChipByteArray getTag(final Class<?> clazz) {
    // Returns null, without throwing, for a class with no entry.
    return tagsByClass.get(clazz);
  }

  /**
   * All tags.
   *
   * @return map of all classes and their corresponding tags
   */
  public static HashMap<Class<?>, MChipByteArray> getAllTags() {
    // Returns the live map itself rather than a copy, so a caller that changes it changes the
    // lookups of getTag and every other caller.
    return tagsByClass;
  }

}
