package com.sylatix.mchipengine.cardstate;

import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipLogger;

/**
 *  Abstract class to model card state values.
 *
 * @param <T> the type of the state value.
 */
public abstract class ValueModel<T> {
  /** The value contained by this class. */
  public T value = null;
  /** Reference to the Logger */
  protected MChipLogger logger = MChipLoggerInstance.getInstance();
}
