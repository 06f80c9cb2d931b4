/*
 * Collects the card-side output of a transaction: TLVs added by tag, plus four models held in
 * their own fields. TLVs go into an insertion-ordered map, where a later TLV with the same tag
 * replaces the earlier one, and getApplicationInterchangeProfile reads one of them back. The
 * verification-results, cryptogram-information and cardholder-interaction models exist only after
 * their initialize call, and the transaction counter only after setApplicationTransactionCounter.
 * Each getter returns null before that.
 */
package com.sylatix.mchipengine.emvtags;

import com.sylatix.mchipengine.apduprocessing.responses.GetProcessingOptionsResponseApdu;
import com.sylatix.mchipengine.assessment.CdCvmResult;
import com.sylatix.mchipengine.emvtags.models.output.ApplicationTransactionCounter;
import com.sylatix.mchipengine.emvtags.models.output.CardVerificationResultsModel;
import com.sylatix.mchipengine.emvtags.models.output.CryptogramInformationData;
import com.sylatix.mchipengine.emvtags.models.output.PosCardholderInteractionInformation;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.walletinterface.walletcommonenumeration.Reason;

import java.util.LinkedHashMap;
import java.util.List;

public class EmvOutputTagManager
{
    private MChipLogger mLogger = MChipLoggerInstance.getInstance();
    private LinkedHashMap<MChipByteArray, TlvObject> mTagMap;
    private CardVerificationResultsModel mCardVerificationResultsModel;
    private CryptogramInformationData mCryptogramInformationData;
    private PosCardholderInteractionInformation mPosCardholderInteractionInformation;
    private ApplicationTransactionCounter mApplicationTransactionCounter;

    public EmvOutputTagManager()
    {
        mTagMap = new LinkedHashMap<>();
    }

    public void addModel(TlvObject tlvObject)
    {
        mLogger.d("##O# Setting raw value, tlv=%s", tlvObject);
        mTagMap.put(tlvObject.getTag(), tlvObject);
    }

    /**
     * Returns null when no TLV with that tag was added.
     */
    private TlvObject getByTag(MChipByteArray tag)
    {
        return mTagMap.get(tag);
    }

    public TlvObject getApplicationInterchangeProfile()
    {
        // Null until a TLV carrying the AIP tag defined in GetProcessingOptionsResponseApdu has
        // been passed to addModel.
        return getByTag(GetProcessingOptionsResponseApdu.APPLICATION_INTERCHANGE_PROFILE_AIP);
    }

    /**
     * Each call replaces the previous model with one built from the given issuer application data.
     */
    public void initializeCardVerificationResultsModel(MChipByteArray issuerApplicationData)
    {
        mCardVerificationResultsModel = new CardVerificationResultsModel(issuerApplicationData);
    }

    public CardVerificationResultsModel getCardVerificationResultsModel()
    {
        return mCardVerificationResultsModel;
    }

    public void initializeCryptogramInformationData()
    {
        mCryptogramInformationData = new CryptogramInformationData();
    }

    public CryptogramInformationData getCryptogramInformationData()
    {
        return mCryptogramInformationData;
    }

    /**
     * This overload clears the field, so getPosCardholderInteractionInformation returns null
     * afterwards.
     */
    public void initializePosCardholderInteractionInformation()
    {
        mPosCardholderInteractionInformation = null;
    }

    /**
     * Always starts from a new instance, so flags from an earlier call never carry over; the
     * instance must exist before the helpers below run, because they write to it.
     */
    public void initializePosCardholderInteractionInformation(CdCvmResult cdCvmResult, boolean isTryAgainSuggested, List<Reason> reasonsList)
    {
        mPosCardholderInteractionInformation = new PosCardholderInteractionInformation();

        // A null or empty list sets no reason flags; reasons not named in the switch are ignored,
        // and a repeated reason sets the same flag again.
        if(reasonsList != null && !reasonsList.isEmpty())
        {
            for(Reason walletReason : reasonsList)
            {
                switch(walletReason)
                {
                    // Three distinct reasons map to the single CDCVM-required flag.
                    case MISSING_CDCVM:
                    case INSUFFICIENT_CDCVM:
                    case CREDENTIALS_NOT_ACCESSIBLE_WITHOUT_CDCVM:
                    {
                        mPosCardholderInteractionInformation.indicateCdCvmRequired();
                        break;
                    }
                    case MISSING_CONSENT:
                    {
                        mPosCardholderInteractionInformation.indicateConsentRequired();
                        break;
                    }
                    case CONTEXT_NOT_MATCHING:
                    {
                        mPosCardholderInteractionInformation.indicateContextIsConflicting();
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        indicateIfOfflinePinVerificationSuccessful(cdCvmResult);

        if(isTryAgainSuggested)
        {
            indicateTryAgainAssessment();
        }
    }

    private void indicateTryAgainAssessment()
    {
        mPosCardholderInteractionInformation.indicateTryAgainAssessment();
    }

    private void indicateIfOfflinePinVerificationSuccessful(CdCvmResult cdCvmResult)
    {
        // Both a genuine and a forced CDCVM success set the offline-PIN flag; any other result,
        // including null, sets nothing.
        if(cdCvmResult == CdCvmResult.CDCVM_SUCCESSFUL || cdCvmResult == CdCvmResult.CDCVM_FORCED_TO_SUCCESSFUL)
        {
            mPosCardholderInteractionInformation.indicateOfflinePinVerificationSuccessful();
        }
    }

    public PosCardholderInteractionInformation getPosCardholderInteractionInformation()
    {
        return mPosCardholderInteractionInformation;
    }

    /**
     * Stores the given object as is; the getter returns that same reference.
     */
    public void setApplicationTransactionCounter(ApplicationTransactionCounter applicationTransactionCounter)
    {
        mApplicationTransactionCounter = applicationTransactionCounter;
    }

    public ApplicationTransactionCounter getApplicationTransactionCounter()
    {
        return mApplicationTransactionCounter;
    }
}
