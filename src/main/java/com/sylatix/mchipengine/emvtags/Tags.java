/*
 * Maps model classes to their EMV tag bytes, held in static maps that are filled once when the
 * type is first used. An enum with no constants serves as a holder that cannot be instantiated.
 * Input tags come from each model's static getTag. EmvInputTagManager relies on this map both to
 * build its builder table and to turn a class into a lookup key; a model class not registered here
 * gets null from getInputTag.
 */
package com.sylatix.mchipengine.emvtags;

import com.sylatix.mchipengine.emvtags.models.input.AmountOtherModel;
import com.sylatix.mchipengine.emvtags.models.input.AuthorizedAmountModel;
import com.sylatix.mchipengine.emvtags.models.input.CurrencyCodeModel;
import com.sylatix.mchipengine.emvtags.models.input.CvmResultsModel;
import com.sylatix.mchipengine.emvtags.models.input.DataAuthenticationCodeModel;
import com.sylatix.mchipengine.emvtags.models.input.IccDynamicNumberModel;
import com.sylatix.mchipengine.emvtags.models.input.MerchantCategoryCodeModel;
import com.sylatix.mchipengine.emvtags.models.input.MerchantNameAndLocationModel;
import com.sylatix.mchipengine.emvtags.models.input.MobileSupportIndicatorModel;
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
import com.sylatix.mchipengine.emvtags.models.output.CardVerificationResultsModel;
import com.sylatix.mchipengine.utils.MChipByteArray;

import java.util.HashMap;

public enum Tags
{
    /**
     * The lone semicolon declares zero constants, leaving only static members.
     */
    ;

    /**
     * Class-to-tag map for input models; the same map drives builder discovery in
     * EmvInputTagManager, so a model must be added here to be built from incoming TLVs.
     */
    private static HashMap<Class<?>, MChipByteArray> sInputTagsMap = new HashMap<>();
    private static HashMap<Class<?>, MChipByteArray> sOutputTagsMap = new HashMap<>();

    static
    {
        sInputTagsMap.put(AuthorizedAmountModel.class, AuthorizedAmountModel.getTag());
        sInputTagsMap.put(AmountOtherModel.class, AmountOtherModel.getTag());
        sInputTagsMap.put(CurrencyCodeModel.class, CurrencyCodeModel.getTag());
        sInputTagsMap.put(MerchantCategoryCodeModel.class, MerchantCategoryCodeModel.getTag());
        sInputTagsMap.put(MobileSupportIndicatorModel.class, MobileSupportIndicatorModel.getTag());
        sInputTagsMap.put(TerminalCountryCodeModel.class, TerminalCountryCodeModel.getTag());
        sInputTagsMap.put(TerminalRiskManagementDataModel.class, TerminalRiskManagementDataModel.getTag());
        sInputTagsMap.put(TerminalTypeModel.class, TerminalTypeModel.getTag());
        sInputTagsMap.put(TransactionCurrencyCodeModel.class, TransactionCurrencyCodeModel.getTag());
        sInputTagsMap.put(TransactionDateModel.class, TransactionDateModel.getTag());
        sInputTagsMap.put(TransactionTypeModel.class, TransactionTypeModel.getTag());
        sInputTagsMap.put(UnpredictableNumberByteModel.class, UnpredictableNumberByteModel.getTag());
        sInputTagsMap.put(UnpredictableNumberLongModel.class, UnpredictableNumberLongModel.getTag());
        sInputTagsMap.put(TerminalVerificationResultsModel.class, TerminalVerificationResultsModel.getTag());
        sInputTagsMap.put(DataAuthenticationCodeModel.class, DataAuthenticationCodeModel.getTag());
        sInputTagsMap.put(IccDynamicNumberModel.class, IccDynamicNumberModel.getTag());
        sInputTagsMap.put(CvmResultsModel.class, CvmResultsModel.getTag());
        sInputTagsMap.put(TerminalCapabilitiesModel.class, TerminalCapabilitiesModel.getTag());
        sInputTagsMap.put(MerchantNameAndLocationModel.class, MerchantNameAndLocationModel.getTag());
        // The single output entry uses a literal hex tag instead of a getTag call on the model.
        sOutputTagsMap.put(CardVerificationResultsModel.class, MChipByteArray.of("5F20"));
    }

    /**
     * The lookup is by exact class, so a subclass of a registered model is not found and yields
     * null.
     */
    public static MChipByteArray getInputTag(Class<?> clazz)
    {
        return sInputTagsMap.get(clazz);
    }

    /**
     * Returns the backing map itself rather than a copy, so a caller that modifies it changes
     * every later lookup, including the builder table built from it.
     */
    public static HashMap<Class<?>, MChipByteArray> getAllInputTags()
    {
        return sInputTagsMap;
    }

    /**
     * Only CardVerificationResultsModel is registered; any other class yields null.
     */
    public static MChipByteArray getOutputTag(Class<?> clazz) { return sOutputTagsMap.get(clazz); }
}
