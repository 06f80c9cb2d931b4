/*
 * Holds the terminal-supplied EMV input data for one transaction, keyed by tag. A static table
 * maps each known tag to a ModelBuilder; it is built once by reflection over the classes
 * registered in Tags. addModel(TlvObject) uses that table to turn an incoming TLV into a typed
 * model, and keeps tags with no builder as raw values in a separate map. The typed getters resolve
 * a model class to its tag through Tags and return the stored model, throwing
 * ModelNotFoundException when that tag was never added. getModelOrDefault and getDefault hand back
 * fresh instances from the same builders without storing them.
 */
package com.sylatix.mchipengine.emvtags;

import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.emvtags.exceptions.ModelNotFoundException;
import com.sylatix.mchipengine.emvtags.models.input.AmountOtherModel;
import com.sylatix.mchipengine.emvtags.models.input.AuthorizedAmountModel;
import com.sylatix.mchipengine.emvtags.models.input.CurrencyCodeModel;
import com.sylatix.mchipengine.emvtags.models.input.CvmResultsModel;
import com.sylatix.mchipengine.emvtags.models.input.DataAuthenticationCodeModel;
import com.sylatix.mchipengine.emvtags.models.input.EmvInputTagModelBase;
import com.sylatix.mchipengine.emvtags.models.input.IccDynamicNumberModel;
import com.sylatix.mchipengine.emvtags.models.input.MerchantCategoryCodeModel;
import com.sylatix.mchipengine.emvtags.models.input.MerchantNameAndLocationModel;
import com.sylatix.mchipengine.emvtags.models.input.MobileSupportIndicatorModel;
import com.sylatix.mchipengine.emvtags.models.input.ModelBuilder;
import com.sylatix.mchipengine.emvtags.models.input.TerminalCapabilitiesModel;
import com.sylatix.mchipengine.emvtags.models.input.TerminalCountryCodeModel;
import com.sylatix.mchipengine.emvtags.models.input.TerminalRiskManagementDataModel;
import com.sylatix.mchipengine.emvtags.models.input.TerminalTypeModel;
import com.sylatix.mchipengine.emvtags.models.input.TerminalVerificationResultsModel;
import com.sylatix.mchipengine.emvtags.models.input.TransactionCurrencyCodeModel;
import com.sylatix.mchipengine.emvtags.models.input.TransactionDateModel;
import com.sylatix.mchipengine.emvtags.models.input.TransactionTypeModel;
import com.sylatix.mchipengine.emvtags.models.input.UnpredictableNumberByteModel;
import com.sylatix.mchipengine.emvtags.models.input.UnpredictableNumberLongModel;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EmvInputTagManager
{
    /**
     * Shared by every instance and filled only by the static block; a tag missing here means
     * addModel(TlvObject) keeps that tag's value raw instead of building a model.
     */
    private final static HashMap<MChipByteArray, ModelBuilder> sBuilders = new HashMap<>();
    private MChipLogger mLogger;
    /**
     * Typed models by tag; LinkedHashMap keeps the order in which tags were first added.
     */
    private LinkedHashMap<MChipByteArray, EmvInputTagModelBase> mModels;
    /**
     * Values of tags that had no builder when they arrived; only addModel(TlvObject) writes here
     * and only getRawModel reads it.
     */
    private LinkedHashMap<MChipByteArray, MChipByteArray> mRawModels;

    // Each input model class exposes a static getBuilder(), looked up by reflection
    static
    {
        // Reading Tags here triggers its static initializer, so the tag registry is filled before
        // any builder is looked up.
        for(Map.Entry<Class<?>, MChipByteArray> entry : Tags.getAllInputTags().entrySet())
        {
            try
            {
                // getDeclaredMethod does not see inherited methods, so each model class must
                // declare its own getBuilder; invoke(null) relies on that method being static.
                Method getBuilderMethod = entry.getKey().getDeclaredMethod("getBuilder");
                sBuilders.put(entry.getValue(), (ModelBuilder) getBuilderMethod.invoke(null));
            }
            catch (NoSuchMethodException|InvocationTargetException|IllegalAccessException e)
            {
                // A failure is logged and that class is skipped rather than stopping class
                // loading; its tag then falls through to the raw-value path in addModel.
                MChipLoggerInstance.getInstance().e(e,"Unable to build the EmvInputTag Manager");
            }
        }
    }

    public EmvInputTagManager()
    {
        mLogger = MChipLoggerInstance.getInstance();
        mModels = new LinkedHashMap<>();
        mRawModels = new LinkedHashMap<>();
    }

    /**
     * Creates the model only the first time a tag is seen, so a repeated tag reuses the existing
     * model and just overwrites its value. For a tag without a builder the value is stored raw,
     * and a later call with the same tag replaces it.
     */
    public void addModel(TlvObject tlvObject) throws InvalidInputException
    {
        if(!mModels.containsKey(tlvObject.getTag()))
        {
            final ModelBuilder builder = sBuilders.get(tlvObject.getTag());
            if(builder != null)
            {
                // The model is stored before its value is set, so if setting the value throws, the
                // freshly built model still stays in mModels under that tag.
                mModels.put(tlvObject.getTag(), builder.newInstance());
            }
            else
            {
                mRawModels.put(tlvObject.getTag(), tlvObject.getValue());
                mLogger.d("## Setting raw value, tlv=%s", tlvObject.getTag().toHexString() + "|" + tlvObject.getLength().toHexString() + "|" + tlvObject.getValue().toHexString());
            }
        }
        // This is checked again rather than written as an else, so that a model built just now and
        // one built by an earlier call both get the new value; raw tags fail this check and stop
        // here.
        if(mModels.containsKey(tlvObject.getTag()))
        {
            final EmvInputTagModelBase model = mModels.get(tlvObject.getTag());
            mLogger.d("## Setting value for model %s, tlv=%s", model.getClass().getSimpleName(), tlvObject.getTag().toHexString() + "|" + tlvObject.getLength().toHexString() + "|" + tlvObject.getValue().toHexString());
            model.setValue(tlvObject.getValue());
        }
    }

    /**
     * Keyed by the tag that Tags registers for the model's class; an existing model for that tag
     * is replaced, and mRawModels is not touched.
     */
    public void addModel(EmvInputTagModelBase model)
    {
        final MChipByteArray modelTag = Tags.getInputTag(model.getClass());
        mModels.put(modelTag, model);
        mLogger.d("## Adding new model %s, tag %s, value %s", model.getClass().getSimpleName(), modelTag, model.getValue());
    }

    /**
     * The cast to K is unchecked, so the caller's assignment target decides the type; each typed
     * getter below pairs a class with its own return type so the cast matches.
     */
    private <K> K getModel(Class<?> clazz) throws ModelNotFoundException
    {
        final MChipByteArray tag = Tags.getInputTag(clazz);
        if(mModels.containsKey(tag))
        {
            return (K) mModels.get(tag);
        }
        else
        {
            mLogger.w("## Model %s with tag %s not found", clazz.getSimpleName(), tag);
            throw new ModelNotFoundException();
        }
    }

    /**
     * When the tag is absent, a new instance from the builder is returned but not stored, so
     * changes made to it are not kept by this manager.
     */
    public <K extends EmvInputTagModelBase> K getModelOrDefault(Class<K> clazz)
    {
        final MChipByteArray tag = Tags.getInputTag(clazz);
        if(mModels.containsKey(tag))
        {
            return (K) mModels.get(tag);
        }
        else
        {
            mLogger.w("## Model %s with tag %s not found. Returning default model.", clazz.getSimpleName(), tag);
            return (K) sBuilders.get(tag).newInstance();
        }
    }

    /**
     * Always builds a fresh instance and ignores any model already stored for the class;
     * getAllInputTags().get is the same lookup that getInputTag performs.
     */
    public <K extends EmvInputTagModelBase> K getDefault(Class<K> clazz)
    {
        final MChipByteArray modelTag = Tags.getAllInputTags().get(clazz);
        return (K) sBuilders.get(modelTag).newInstance();
    }

    /**
     * Re-encodes the stored model as a TLV from its tag and getRawValue. The not-found case is
     * thrown here; the other declared exceptions pass up from building the value or the TlvObject.
     */
    public TlvObject getTlv(Class<? extends EmvInputTagModelBase> clazz) throws ModelNotFoundException, InvalidInputException, InvalidLengthException, InvalidTagException
    {
        final MChipByteArray tag = Tags.getInputTag(clazz);
        if(mModels.containsKey(tag))
        {
            return new TlvObject(tag, mModels.get(tag).getRawValue());
        }
        else
        {
            mLogger.w("## Model %s with tag %s not found", clazz.getSimpleName(), tag);
            throw new ModelNotFoundException();
        }
    }

    /**
     * Only tags that came in through addModel(TlvObject) without a builder are found here; a tag
     * held as a typed model returns null, as does an unknown tag.
     */
    public MChipByteArray getRawModel(MChipByteArray tag)
    {
        MChipByteArray rawValue = mRawModels.get(tag);
        if(rawValue != null)
        {
            return rawValue;
        }
        else
        {
            mLogger.w("## Raw model for tag %s not found", tag);
            return null;
        }
    }

    /**
     * Each typed getter below throws ModelNotFoundException until a TLV or model for that class's
     * tag has been added.
     */
    public AuthorizedAmountModel getAuthorizedAmount() throws ModelNotFoundException
    {
        return getModel(AuthorizedAmountModel.class);
    }

    public AmountOtherModel getAmountOther() throws ModelNotFoundException
    {
        return getModel(AmountOtherModel.class);
    }

    public CurrencyCodeModel getCurrencyCode() throws ModelNotFoundException
    {
        return getModel(CurrencyCodeModel.class);
    }

    public TransactionCurrencyCodeModel getTransactionCurrencyCode() throws ModelNotFoundException
    {
        return getModel(TransactionCurrencyCodeModel.class);
    }

    public TerminalTypeModel getTerminalType() throws ModelNotFoundException
    {
        return getModel(TerminalTypeModel.class);
    }

    public TerminalRiskManagementDataModel getTerminalRiskManagementData() throws ModelNotFoundException
    {
        return getModel(TerminalRiskManagementDataModel.class);
    }

    public TerminalCountryCodeModel getTerminalCountryCode() throws ModelNotFoundException
    {
        return getModel(TerminalCountryCodeModel.class);
    }

    public TransactionTypeModel getTransactionType() throws ModelNotFoundException
    {
        return getModel(TransactionTypeModel.class);
    }

    public MerchantCategoryCodeModel getMerchantCategoryCode() throws ModelNotFoundException
    {
        return getModel(MerchantCategoryCodeModel.class);
    }

    public MobileSupportIndicatorModel getMobileSupportIndicator() throws ModelNotFoundException
    {
        return getModel(MobileSupportIndicatorModel.class);
    }

    public UnpredictableNumberByteModel getUnpredictableNumberByte() throws ModelNotFoundException
    {
        return getModel(UnpredictableNumberByteModel.class);
    }

    public UnpredictableNumberLongModel getUnpredictableNumberLong() throws ModelNotFoundException
    {
        return getModel(UnpredictableNumberLongModel.class);
    }

    public TransactionDateModel getTransactionDate() throws ModelNotFoundException
    {
        return getModel(TransactionDateModel.class);
    }

    public TerminalVerificationResultsModel getTerminalVerificationResults() throws ModelNotFoundException
    {
        return getModel(TerminalVerificationResultsModel.class);
    }

    public DataAuthenticationCodeModel getDataAuthenticationCode() throws ModelNotFoundException
    {
        return getModel(DataAuthenticationCodeModel.class);
    }

    public IccDynamicNumberModel getIccDynamicNumber() throws ModelNotFoundException
    {
        return getModel(IccDynamicNumberModel.class);
    }

    public CvmResultsModel getCvmResults() throws ModelNotFoundException
    {
        return getModel(CvmResultsModel.class);
    }

    public TerminalCapabilitiesModel getTerminalCapabilities() throws ModelNotFoundException
    {
        return getModel(TerminalCapabilitiesModel.class);
    }

    /**
     * Like every getter above, this returns the stored instance itself, so changes made through it
     * are seen by later calls.
     */
    public MerchantNameAndLocationModel getMerchantNameAndLocation() throws ModelNotFoundException
    {
        return getModel(MerchantNameAndLocationModel.class);
    }
}
