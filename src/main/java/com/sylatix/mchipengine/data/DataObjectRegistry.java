package com.sylatix.mchipengine.data;

import com.sylatix.mchipengine.error.ChipDataException;
import com.sylatix.mchipengine.error.ChipEmptyException;
import com.sylatix.mchipengine.error.ChipStateException;
import com.sylatix.mchipengine.error.ChipValueException;
import com.sylatix.mchipengine.tlv.AmountAuthorized;
import com.sylatix.mchipengine.tlv.CvmResults;
import com.sylatix.mchipengine.tlv.DataElementBuilder;
import com.sylatix.mchipengine.tlv.MobileSupportIndicator;
import com.sylatix.mchipengine.tlv.TerminalCapabilities;
import com.sylatix.mchipengine.tlv.TerminalCountryCode;
import com.sylatix.mchipengine.tlv.TerminalRiskData;
import com.sylatix.mchipengine.tlv.TransactionCurrencyCode;
import com.sylatix.mchipengine.tlv.TransactionSequenceCounter;
import com.sylatix.mchipengine.tlv.UnpredictableNumber;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Data Object Registry.
 */
public final class DataObjectRegistry {
  /** Static map associating tag with a builder for the corresponding data object. */
  private static final HashMap<MChipByteArray, DataElementBuilder> builders;
  static {
    // Built once at class load from the TagRegistry map; classes added to that map later get no
    // builder.
    builders = new HashMap<MChipByteArray, DataElementBuilder>();

    final HashMap<Class<?>, MChipByteArray> tags = TagRegistry.getAllTags();

    for (Map.Entry<Class<?>, MChipByteArray> entry : tags.entrySet()) {
      try {
        // Looks only at a method declared on the class itself, not an inherited one, and invokes
        // it with no instance, so it must be a static factory.
        final Method builderMethod = entry.getKey().getDeclaredMethod("getBuilder");
        final DataElementBuilder builder = (DataElementBuilder) builderMethod.invoke(null);
        // Keyed by tag bytes, the same key processRecord and getOrBuild use for lookup.
        builders.put(entry.getValue(), builder);
      } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException exception) {
        // classes without a usable builder method get no builder
      }
    }
  }
  /**
   * A map associating the tags with corresponding objects for TLV specific tag bytes.
   */
  private LinkedHashMap<MChipByteArray, com.sylatix.mchipengine.tlv.DataElement> objects;
  /**
   * A map associating the tags and their corresponding raw data objects.
   */
  private LinkedHashMap<MChipByteArray, MChipByteArray> values;

  private MChipLogger logger;

  /**
   * Creates a new empty data object registry.
   */
  public DataObjectRegistry() {
    // Linked maps keep the order in which tags were first seen.
    this.objects = new LinkedHashMap<>();
    this.values = new LinkedHashMap<>();
    this.logger = MChipLoggerInstance.getInstance();
  }

  /**
   * Processes a record: if a builder exists for its tag, the record is decoded into a data object kept in the
   * registry; otherwise its raw bytes are stored in the registry.
   *
   * @param dataElement is the tag-value pair of the record read from tap session.
   * @throws ChipDataException if the record could not be decoded
   */
  public void processRecord(final DataElement dataElement)
      throws ChipDataException {

    // if a TLV object is not already registered, create one if possible
    if (!objects.containsKey(dataElement.tag)) {
      // A tag with no builder is never in objects, so every record with it reaches the raw-value
      // branch and the last one's bytes are kept.
      final DataElementBuilder builder = builders.get(dataElement.tag);

      if (builder != null) { // if a builder is available, create the object
        // The object is created empty here and filled by the decode below.
        objects.put(dataElement.tag, builder.create());
      } else { // otherwise, register it as raw value
        values.put(dataElement.tag, dataElement.value);
      }
    }

    // Register tag value pair if supported as TLV object
    if (objects.containsKey(dataElement.tag)) {
      final com.sylatix.mchipengine.tlv.DataElement object = objects.get(dataElement.tag);
      // A repeated tag is decoded into the existing object rather than a new one.
      object.decode(dataElement.value);
    }
    return;
  }

  /**
   * Registers the provided object by its class.
   *
   * @param object to be registered
   */
  public void register(com.sylatix.mchipengine.tlv.DataElement object) {
    // A class missing from TagRegistry gives a null tag, and the object is then stored under the
    // null key; an object already held for the tag is replaced.
    final MChipByteArray tag = TagRegistry.getTag(object.getClass());
    objects.put(tag, object);
    return;
  }

  /**
   * Return the registered data object.
   *
   * @param clazz the object's class
   * @return the requested object.
   * @throws ChipEmptyException if the object was not found
   */
  @SuppressWarnings("unchecked")
  public <K> K getObject(final Class<?> clazz) throws ChipEmptyException {
    // An unregistered class gives a null tag, which normally ends in ChipEmptyException.
    final MChipByteArray tag = TagRegistry.getTag(clazz);
    if (objects.containsKey(tag)) {
      return (K) objects.get(tag);
    } else {
      throw new ChipEmptyException();
    }
  }

  /**
   * Returns the registered data object. If a data object with the requested tag was not found,
   * a new empty instance of the same tag will be returned.
   *
   * @param clazz the object's class
   * @return the requested object or a new object if not found
   */
  @SuppressWarnings("unchecked")
  public <K extends com.sylatix.mchipengine.tlv.DataElement> K getOrBuild(final Class<K> clazz) {
    // The class's tag must have a builder for the fallback to work.
    final MChipByteArray tag = TagRegistry.getTag(clazz);
    if (objects.containsKey(tag)) {
      return (K) objects.get(tag);
    } else {
      // The new object is not registered, so each call for a missing tag returns a separate
      // instance.
      return (K) builders.get(tag).create();
    }
  }

  /**
   * Returns a new default instance of the data object with the tag of the given class.
   *
   * @param clazz the object's class
   * @return a new object
   */
  @SuppressWarnings("unchecked")
  public static <K> K createDefault(final Class<? extends com.sylatix.mchipengine.tlv.DataElement> clazz) {
    final MChipByteArray tag = TagRegistry.getAllTags().get(clazz);
    // Ignores any registry contents and always returns a fresh default object.
    return (K) builders.get((tag)).create();
  }

  /**
   * Returns the registered data object as TLV.
   *
   * @param clazz the type of the object to be returned
   * @return the TLV value of the object
   * @throws ChipEmptyException if the object wasn't found
   * @throws ChipDataException if there was a problem encoding the object's value into a TLV object
   * @throws ChipValueException if there was a problem encoding the object's value into a TLV object
   * @throws ChipStateException if there was a problem encoding the object's value into a TLV object
   */
  public DataElement toTlvRecord(final Class<? extends com.sylatix.mchipengine.tlv.DataElement> clazz)
      throws ChipEmptyException, ChipDataException, ChipStateException, ChipValueException {
    final MChipByteArray tag = TagRegistry.getTag(clazz);
    if (objects.containsKey(tag)) {
      // Uses the object's current raw bytes, so it reflects every record decoded into it so far.
      return new DataElement(
          tag, objects.get(tag).getRawBytes());
    } else {
      throw new ChipEmptyException();
    }
  }

  /**** Object getter shortcuts ****/

  public AmountAuthorized getAmountAuthorized() throws ChipEmptyException {
    return getObject(AmountAuthorized.class);
  }

  public TransactionCurrencyCode getTransactionCurrencyCode() throws ChipEmptyException {
    return getObject(TransactionCurrencyCode.class);
  }

  public TerminalRiskData getTerminalRiskData() throws ChipEmptyException {
    return getObject(TerminalRiskData.class);
  }

  public TerminalCountryCode getTerminalCountryCode() throws ChipEmptyException {
    return getObject(TerminalCountryCode.class);
  }

  public MobileSupportIndicator getMobileSupportIndicator() throws ChipEmptyException {
    return getObject(MobileSupportIndicator.class);
  }

  public UnpredictableNumber getUnpredictableNumber() throws ChipEmptyException {
    return getObject(UnpredictableNumber.class);
  }

  public TransactionSequenceCounter getTransactionSequenceCounter() throws ChipEmptyException {
    return getObject(TransactionSequenceCounter.class);
  }

  public CvmResults getCvmResults() throws ChipEmptyException {
    return getObject(CvmResults.class);
  }

  public TerminalCapabilities getTerminalCapabilities() throws ChipEmptyException {
    return getObject(TerminalCapabilities.class);
  }

}
