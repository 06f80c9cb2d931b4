/*
 * Gathers the wallet-facing details of a transaction in progress: the CD-CVM outcome, the UMD key
 * type, terminal information and transaction information, all read from one shared
 * TransactionContext. Subclasses supply the domestic-or-international check and the expected user
 * action, which buildTransactionInformation combines with tag values. The context's credentials
 * scope or concrete type picks between the contactless and DSRP branches. Those branches cast the
 * context to the matching subclass, so the context type must agree with its scope. Optional EMV
 * tags that are absent are caught and reported as UNKNOWN or left null rather than thrown.
 */
package com.sylatix.mchipengine.extendedtransactioninformation;

import com.sylatix.mchipengine.assessment.CdCvmResult;
import com.sylatix.mchipengine.context.TerminalInfo;
import com.sylatix.mchipengine.context.TransactionInfo;
import com.sylatix.mchipengine.emvtags.EmvInputTagManager;
import com.sylatix.mchipengine.emvtags.exceptions.ModelNotFoundException;
import com.sylatix.mchipengine.emvtags.models.input.AmountOtherModel;
import com.sylatix.mchipengine.emvtags.models.input.AuthorizedAmountModel;
import com.sylatix.mchipengine.emvtags.models.input.CvmResultsModel;
import com.sylatix.mchipengine.emvtags.models.input.MobileSupportIndicatorModel;
import com.sylatix.mchipengine.emvtags.models.input.TerminalRiskManagementDataModel;
import com.sylatix.mchipengine.emvtags.models.input.TerminalTypeModel;
import com.sylatix.mchipengine.emvtags.models.input.TransactionCurrencyCodeModel;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.extendedtransactioninformation.models.ExtendedTransactionType;
import com.sylatix.mchipengine.transactionmanagement.context.ContactlessTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.context.DsrpTransactionContext;
import com.sylatix.mchipengine.transactionmanagement.context.TransactionContext;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Advice;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CdCvmModel;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ConditionsOfUse;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CredentialsScope;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.CryptogramDataType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExpectedUserActionOnPoi;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.ExtendedBool;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.HostUmdConfig;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.KeyType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Purpose;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.RichTransactionType;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TerminalTechnology;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.TerminalType;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.AdviceAndReasons;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.TerminalInformation;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.TransactionInformation;

public abstract class ExtendedInformationManager {
    /**
     * Protected so that subclasses log through the same instance.
     */
    protected MChipLogger mChipLogger = MChipLoggerInstance.getInstance();

    private TransactionContext mTransactionContext;

    public ExtendedInformationManager(TransactionContext transactionContext) {
        this.mTransactionContext = transactionContext;
    }

    public abstract ConditionsOfUse isInternationalTransaction();
    public abstract ExpectedUserActionOnPoi getExpectedUserActionOnPoi();

    /**
     * Builds a new object around the context on each call, and the transaction type is derived
     * from it.
     */
    public ExtendedTransactionType getExtendedTransactionType() {
        return new ExtendedTransactionType(mTransactionContext);
    }

    /**
     * Checks run in this order: a contactless scope with CD-CVM disabled gives NOT_SUPPORTED
     * whatever the model; the CARD_LIKE model then looks only at the host UMD config and wallet
     * state; any other model uses the wallet advice and the Mastercard reasons.
     */
    public CdCvmResult getCdCvmResult(Advice walletAdvice, AdviceAndReasons mastercardAdviceAndReason, CdCvmModel cdCvmModel, HostUmdConfig hostUmdConfig, CredentialsScope credentialsScope) {
        // The disabled check applies only to contactless scope, so a DSRP transaction always goes
        // on to the model-based rules.
        if (credentialsScope == CredentialsScope.CONTACTLESS && !mTransactionContext.getWalletCdCvmManager().isCdCvmEnabled()) {
            return CdCvmResult.CDCVM_NOT_SUPPORTED;
        }

        if (cdCvmModel == CdCvmModel.CARD_LIKE) {
            return getCdCvmResultForCardLike(hostUmdConfig);
        }

        return getCdCvmResultFromWalletInformation(walletAdvice, mastercardAdviceAndReason);
    }

    /**
     * The key stays UMD unless the host always wants a random UMD, or validates on CD-CVM and the
     * result is neither successful nor forced; for example, VALIDATED_ON_CDCVM with CDCVM_BLOCKED
     * gives RANDOM, while ALWAYS_VALIDATED always gives UMD.
     */
    public KeyType getUmdKeyType(CdCvmResult cdCvmResult, HostUmdConfig hostUmdConfig) {
        KeyType keyType = KeyType.UMD;

        // The && operator binds tighter than ||, so the first three conditions form one group and
        // the ALWAYS_GENERATE_RANDOM_UMD test stands alone.
        if (
                hostUmdConfig == HostUmdConfig.VALIDATED_ON_CDCVM
                        && cdCvmResult != CdCvmResult.CDCVM_SUCCESSFUL
                        && cdCvmResult != CdCvmResult.CDCVM_FORCED_TO_SUCCESSFUL
                || hostUmdConfig == HostUmdConfig.ALWAYS_GENERATE_RANDOM_UMD
        ) {
            keyType = KeyType.RANDOM;
        }

        return keyType;
    }

    private CdCvmResult getCdCvmResultFromWalletInformation(Advice walletAdvice, AdviceAndReasons mastercardAdviceAndReason) {
        // When Mastercard withholds PROCEED because CD-CVM is missing or insufficient but the
        // wallet says PROCEED, the result is forced to successful, and this check comes before the
        // blocked check, so it wins even when CD-CVM is blocked.
        if (
                (mastercardAdviceAndReason.getReasons().contains(Reason.MISSING_CDCVM) || mastercardAdviceAndReason.getReasons().contains(Reason.INSUFFICIENT_CDCVM))
                && walletAdvice == Advice.PROCEED && mastercardAdviceAndReason.getAdvice() != Advice.PROCEED
        ) {
            return CdCvmResult.CDCVM_FORCED_TO_SUCCESSFUL;
        }

        if (mTransactionContext.getWalletCdCvmManager().isCdCvmBlocked()) {
            return CdCvmResult.CDCVM_BLOCKED;
        }

        // INSUFFICIENT_CDCVM is tested before MISSING_CDCVM, so if both reasons are present the
        // result is FAILED.
        if (mastercardAdviceAndReason.getReasons().contains(Reason.INSUFFICIENT_CDCVM)) {
            return CdCvmResult.CDCVM_FAILED;
        }

        if (mastercardAdviceAndReason.getReasons().contains(Reason.MISSING_CDCVM)) {
            return CdCvmResult.CDCVM_NOT_PERFORMED;
        }

        // With no CD-CVM reason present, the result depends only on whether the user has
        // authenticated.
        if (mTransactionContext.getAuthenticationManager().isAuthenticated()) {
            return CdCvmResult.CDCVM_SUCCESSFUL;
        }

        return CdCvmResult.CDCVM_NOT_PERFORMED;
    }

    /**
     * Only ALWAYS_VALIDATED and VALIDATED_ON_CDCVM support card-like CD-CVM; after that, blocked
     * is checked before authentication, so a blocked wallet never reports success.
     */
    private CdCvmResult getCdCvmResultForCardLike(HostUmdConfig hostUmdConfig) {
        if (hostUmdConfig != HostUmdConfig.ALWAYS_VALIDATED && hostUmdConfig != HostUmdConfig.VALIDATED_ON_CDCVM) {
            return CdCvmResult.CDCVM_NOT_SUPPORTED;
        }

        if (mTransactionContext.getWalletCdCvmManager().isCdCvmBlocked()) {
            return CdCvmResult.CDCVM_BLOCKED;
        }

        if (!mTransactionContext.getAuthenticationManager().isAuthenticated()) {
            return CdCvmResult.CDCVM_NOT_PERFORMED;
        }

        return CdCvmResult.CDCVM_SUCCESSFUL;
    }

    public TerminalInformation buildTerminalInformation() {
        EmvInputTagManager emvInputTagManager = mTransactionContext.getEmvInputTagManager();
        MChipByteArray merchantNameAndLocation = null;
        ExtendedBool isTwoTapSupported = ExtendedBool.UNKNOWN;
        // This is computed before the scope branch; for a DSRP transaction that is not magstripe
        // it is UNKNOWN.
        ExtendedBool isCdCvmSupported = isCdCvmSupported();

        // Get merchantNameAndLocation if present
        try {
            // Stays null when the merchant tag is absent.
            merchantNameAndLocation = emvInputTagManager.getMerchantNameAndLocation().getValue();
        } catch (ModelNotFoundException e) {
            // Ok to ignore -- Not a required value.
        }

        // Determine if 2-tap is supported
        try {
            // Stays UNKNOWN when the Mobile Support Indicator is absent, and is otherwise YES or
            // NO from its mobile-supported flag.
            isTwoTapSupported = emvInputTagManager.getMobileSupportIndicator().isMobileSupported() ?
                    ExtendedBool.YES : ExtendedBool.NO;
        } catch (ModelNotFoundException e) {
            // Ok to ignore -- Not a required value.
        }

        // The contactless branch takes the terminal type from its tag or a default and picks the
        // technology from the magstripe flag. It passes the received PDOL and CDOL values, so the
        // context must be a ContactlessTransactionContext.
        if (mTransactionContext.getCredentialsScope() == CredentialsScope.CONTACTLESS) {
            return new TerminalInfo(
                    emvInputTagManager.getModelOrDefault(TerminalTypeModel.class).getType(),
                    isTwoTapSupported,
                    mTransactionContext.isMagstripe() ? TerminalTechnology.CONTACTLESS_MAGSTRIPE : TerminalTechnology.CONTACTLESS_EMV,
                    isCdCvmSupported,
                    merchantNameAndLocation,
                    ((ContactlessTransactionContext) mTransactionContext).getReceivedPdolValues(),
                    ((ContactlessTransactionContext) mTransactionContext).getReceivedCdolValues(),
                    ((ContactlessTransactionContext) mTransactionContext).getAllRequestedCdols()
            );
        } else {
            // Every non-contactless scope is treated as DSRP and cast accordingly; DE55
            // cryptograms map to DSRP_EMV and all others to DSRP_UCAF, with a fixed
            // cardholder-operated terminal type.
            CryptogramDataType cryptogramType = ((DsrpTransactionContext)mTransactionContext).getDsrpInputData().getCryptogramType();

            return new TerminalInfo(
                    TerminalType.CARDHOLDER_OPERATED_ONLINE,
                    ExtendedBool.UNKNOWN,
                    cryptogramType == CryptogramDataType.DE55 ? TerminalTechnology.DSRP_EMV : TerminalTechnology.DSRP_UCAF,
                    ExtendedBool.UNKNOWN
            );
        }
    }

    public TransactionInformation buildTransactionInformation() throws MChipEngineException {
        EmvInputTagManager emvInputTagManager = mTransactionContext.getEmvInputTagManager();

        // Obtained through the context's registered manager rather than through this object.
        ExpectedUserActionOnPoi expectedUserActionOnPoi = mTransactionContext.getExtendedInformationManager().getExpectedUserActionOnPoi();

        // These defaults are reported whenever the later lookups do not replace them, and purpose
        // stays AUTHORIZE for non-contactless contexts.
        Purpose purpose = Purpose.AUTHORIZE;
        ExtendedBool hasTerminalRequestedCdCvm = ExtendedBool.UNKNOWN;
        RichTransactionType transactionType = RichTransactionType.UNKNOWN;

        // Both lookups share one try block, so if the transaction type lookup throws, the terminal
        // CD-CVM request is never checked and stays UNKNOWN even when its tag is present.
        try {
            transactionType = getExtendedTransactionType().getTransactionType();
            hasTerminalRequestedCdCvm = isTerminalRequiredCdCvm();
        } catch (ModelNotFoundException e) {
            // Ok to ignore -- These are not required values
        }

        ExtendedBool isAlternateAidUsed = ExtendedBool.UNKNOWN;

        // This branch is chosen by the context's type rather than by its scope, and it assumes the
        // context's manager is the contactless subclass.
        if (mTransactionContext instanceof ContactlessTransactionContext) {
            isAlternateAidUsed = ((ContactlessExtendedInformationManager)mTransactionContext.getExtendedInformationManager()).isAlternateAidSelected() ? ExtendedBool.YES : ExtendedBool.NO;
            purpose = ((ContactlessTransactionContext) mTransactionContext).getPurpose();
        }

        // Currency and amounts come from getModelOrDefault, so absent tags give defaults instead
        // of exceptions, while the international flag comes from this object's subclass.
        return new TransactionInfo(
                emvInputTagManager.getModelOrDefault(TransactionCurrencyCodeModel.class).getRawValue(),
                emvInputTagManager.getModelOrDefault(AuthorizedAmountModel.class).getRawValue(),
                emvInputTagManager.getModelOrDefault(AmountOtherModel.class).getRawValue(),
                mTransactionContext.getTransactionRange(),
                transactionType,
                expectedUserActionOnPoi,
                purpose,
                isInternationalTransaction(),
                hasTerminalRequestedCdCvm,
                isAlternateAidUsed);
    }

    /**
     * Magstripe reads the Mobile Support Indicator and M/Chip reads CVM Results; a missing tag
     * throws to the caller.
     */
    private ExtendedBool isTerminalRequiredCdCvm() throws ModelNotFoundException {
        EmvInputTagManager emvInputTagManager = mTransactionContext.getEmvInputTagManager();

        if (mTransactionContext.isMagstripe()) {
            return emvInputTagManager.getMobileSupportIndicator().isCdCvmRequired() ? ExtendedBool.YES : ExtendedBool.NO;
        } else {
            return emvInputTagManager.getCvmResults().isCdCvmRequired() ? ExtendedBool.YES : ExtendedBool.NO;
        }
    }

    /**
     * Magstripe is tested first, so it follows the magstripe rule whatever its scope, and any
     * remaining non-contactless transaction gives UNKNOWN.
     */
    private ExtendedBool isCdCvmSupported() {
        if (mTransactionContext.isMagstripe()) {
            return getCdCvmSupportedForMagstripe();
        } else if (mTransactionContext.getCredentialsScope() == CredentialsScope.CONTACTLESS) {
            return getCdCvmSupportedForMchip();
        }

        return ExtendedBool.UNKNOWN;
    }

    /**
     * Gives a definite answer only when both the Mobile Support Indicator and the terminal risk
     * management data are present; otherwise it returns UNKNOWN.
     */
    private ExtendedBool getCdCvmSupportedForMagstripe() {
        EmvInputTagManager emvInputTagManager = mTransactionContext.getEmvInputTagManager();

        try {
            MobileSupportIndicatorModel mobileSupportIndicator = emvInputTagManager.getMobileSupportIndicator();

            TerminalRiskManagementDataModel terminalRiskManagementData = null;

            try {
                terminalRiskManagementData = emvInputTagManager.getTerminalRiskManagementData();
            } catch (ModelNotFoundException e) {
                // Ok to ignore -- Not a required value.
            }

            if (terminalRiskManagementData != null && mobileSupportIndicator != null) {
                // If the terminal does not support mobile, the result is NO. Otherwise a CD-CVM
                // request gives YES, risk data the terminal does not support gives UNKNOWN, the
                // risk data's CD-CVM flag gives YES, and anything else gives NO.
                if (mobileSupportIndicator.isMobileSupported()) {
                    if (mobileSupportIndicator.isCdCvmRequired()) {
                        return ExtendedBool.YES;
                    }

                    if (!terminalRiskManagementData.isSupportedByTheTerminal()) {
                        return ExtendedBool.UNKNOWN;
                    }

                    if (terminalRiskManagementData.isCdCvmSupported()) {
                        return ExtendedBool.YES;
                    }
                }

                return ExtendedBool.NO;
            }
        } catch (ModelNotFoundException e) {
            // Ok to ignore -- Not a required value.
        }

        return ExtendedBool.UNKNOWN;
    }

    /**
     * Follows the same rule as the magstripe check, but CVM Results take the place of the Mobile
     * Support Indicator and there is no mobile-supported gate.
     */
    private ExtendedBool getCdCvmSupportedForMchip() {
        EmvInputTagManager emvInputTagManager = mTransactionContext.getEmvInputTagManager();

        try {
            CvmResultsModel cvmResults = emvInputTagManager.getCvmResults();

            TerminalRiskManagementDataModel terminalRiskManagementData = null;

            try {
                terminalRiskManagementData = emvInputTagManager.getTerminalRiskManagementData();
            } catch (ModelNotFoundException e) {
                // Ok to ignore -- Not a required value.
            }

            // For example, CVM Results without a CD-CVM request and risk data flagged as supported
            // by the terminal but without CD-CVM gives NO.
            if (terminalRiskManagementData != null && cvmResults != null) {
                if (cvmResults.isCdCvmRequired()) {
                    return ExtendedBool.YES;
                }

                if (!terminalRiskManagementData.isSupportedByTheTerminal()) {
                    return ExtendedBool.UNKNOWN;
                }

                if (terminalRiskManagementData.isCdCvmSupported()) {
                    return ExtendedBool.YES;
                }

                return ExtendedBool.NO;
            }
        } catch (ModelNotFoundException e) {
            // Ok to ignore -- Not a required value.
        }

        return ExtendedBool.UNKNOWN;
    }
}
