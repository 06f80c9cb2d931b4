package com.sylatix.mchipengine.emvtags.models.input;

/**
 * Common builder for the models creation
 */
public interface ModelBuilder<T> {

    /**
     * Method to create a new Model instance
     *
     * @return Returns the EmvInputTagModelBase that was created
     */
    EmvInputTagModelBase<T> newInstance();
}
