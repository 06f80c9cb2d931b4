/*
 * Holds one transaction session and turns its data objects into the views the wallet side sees: a
 * CDCVM assessment, a key type, TerminalInformation and TransactionInformation. Subclasses supply
 * the conditions of use and the expected user action. getTransactionInformation reaches the second
 * through session.paymentContext, so that field must be set before the method runs. Branches
 * depend on session.magstripe and on the credentials scope: code treats CONTACTLESS as a
 * ContactlessTransaction and any other scope as a DsrpTransaction, through casts. Empty data
 * objects raise ChipEmptyException, which is mapped to UNKNOWN values.
 */
package com.sylatix.mchipengine.context;

import com.sylatix.mchipengine.assessment.AssessmentConstants;
import com.sylatix.mchipengine.transactiontype.TransactionTypeResolver;
import com.sylatix.mchipengine.data.DataObjectRegistry;
import com.sylatix.mchipengine.error.ChipEmptyException;
import com.sylatix.mchipengine.tlv.AmountAuthorized;
import com.sylatix.mchipengine.tlv.AmountOther;
import com.sylatix.mchipengine.tlv.CvmResults;
import com.sylatix.mchipengine.tlv.MobileSupportIndicator;
import com.sylatix.mchipengine.tlv.MerchantNameLocation;
import com.sylatix.mchipengine.tlv.TerminalRiskData;
import com.sylatix.mchipengine.tlv.TransactionCurrencyCode;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.transaction.BaseTransaction;
import com.sylatix.mchipengine.transaction.ContactlessTransaction;
import com.sylatix.mchipengine.transaction.DsrpTransaction;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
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

public abstract class PaymentContext {

  /**
   * This field is private, so subclasses hold their own typed reference to the same session
   * object.
   */
  private BaseTransaction session;
  protected MChipLogger logger = MChipLoggerInstance.getInstance();

  public PaymentContext(BaseTransaction session) {
    this.session = session;
  }

  public abstract ConditionsOfUse getConditionsOfUse();

  public abstract ExpectedUserActionOnPoi getExpectedUserActionOnPoi();

  /**
   * A new resolver is built on each call; getTransactionInformation uses it to derive the rich
   * transaction type.
   */
  public final TransactionTypeResolver newTransactionTypeResolver() {
    return new TransactionTypeResolver(session);
  }

  /**
   * Returns one AssessmentConstants code, and the first check that matches wins. For example, a
   * CARD_LIKE request with VALIDATED_ON_CDCVM, an unblocked CDCVM and an authenticated
   * cdCvmSession gives VERIFIED.
   */
  public final int assessCdCvm(Advice advice, AdviceAndReasons adviceAndReasons, CdCvmModel requestedCdCvmModel,
      HostUmdConfig hostTriggeredUmdConfig, CredentialsScope credentialsScope) {
    // Contactless credentials cannot use a CDCVM that is not enabled.
    if (credentialsScope == CredentialsScope.CONTACTLESS && !session.cdCvmManager
        .isCdCvmEnabled()) {
      return AssessmentConstants.NOT_SUPPORTED;
    }

    // The CARD_LIKE model ignores the advice and reasons. It needs a host UMD config of
    // ALWAYS_VALIDATED or VALIDATED_ON_CDCVM, and it tests blocked before authenticated, so a
    // blocked CDCVM reports BLOCKED even after a successful authentication.
    if (requestedCdCvmModel == CdCvmModel.CARD_LIKE) {
      if (hostTriggeredUmdConfig != HostUmdConfig.ALWAYS_VALIDATED
          && hostTriggeredUmdConfig != HostUmdConfig.VALIDATED_ON_CDCVM) {
        return AssessmentConstants.NOT_SUPPORTED;
      }
      if (session.cdCvmManager.isCdCvmBlocked()) {
        return AssessmentConstants.BLOCKED;
      }
      if (!session.cdCvmSession.authenticated) {
        return AssessmentConstants.NOT_VERIFIED;
      }
      return AssessmentConstants.VERIFIED;
    }

    // The caller's advice overrides the result only when three things hold: the reasons cite a
    // missing or insufficient CDCVM, the caller says PROCEED, and the computed advice was
    // something else. This test comes before the blocked test, so OVERRIDDEN wins even when the
    // CDCVM is blocked.
    if ((adviceAndReasons.getReasons().contains(Reason.MISSING_CDCVM) || adviceAndReasons
        .getReasons().contains(Reason.INSUFFICIENT_CDCVM)) &&
        (advice == Advice.PROCEED && adviceAndReasons.getAdvice() != Advice.PROCEED)) {
      return AssessmentConstants.OVERRIDDEN;
    }

    // Is the CDCVM blocked
    if (session.cdCvmManager.isCdCvmBlocked()) {
      return AssessmentConstants.BLOCKED;
    }

    // Is the CDCVM insufficient
    if (adviceAndReasons.getReasons().contains(Reason.INSUFFICIENT_CDCVM)) {
      return AssessmentConstants.INSUFFICIENT;
    }

    // Is a CDCVM required and has it been validated.
    if (adviceAndReasons.getReasons().contains(Reason.MISSING_CDCVM)
        || !session.cdCvmSession.authenticated) {
      return AssessmentConstants.NOT_VERIFIED;
    }

    return AssessmentConstants.VERIFIED;
  }

  /**
   * Starts from UMD and switches to RANDOM in two cases: VALIDATED_ON_CDCVM with an assessment
   * other than VERIFIED or OVERRIDDEN, or ALWAYS_GENERATE_RANDOM_UMD whatever the assessment. For
   * example, VALIDATED_ON_CDCVM with BLOCKED gives RANDOM, while ALWAYS_VALIDATED with BLOCKED
   * stays UMD.
   */
  public static KeyType getKeyType(int cdcvmAssessment, HostUmdConfig hostUmdConfig) {
    KeyType keyType = KeyType.UMD;

    if ((hostUmdConfig == HostUmdConfig.VALIDATED_ON_CDCVM)
        && (cdcvmAssessment != AssessmentConstants.VERIFIED)
        && (cdcvmAssessment != AssessmentConstants.OVERRIDDEN)) {
      keyType = KeyType.RANDOM;
    }

    if (hostUmdConfig == HostUmdConfig.ALWAYS_GENERATE_RANDOM_UMD) {
      keyType = KeyType.RANDOM;
    }

    return keyType;
  }

  /**
   * Builds the terminal view in one of two shapes. Non-contactless scopes get the four-field
   * TerminalInfo, while contactless scopes also carry merchant data and the PDOL and CDOL buffers.
   */
  public final TerminalInformation getTerminalInformation() {
    final DataObjectRegistry cardData = session.dataObjects;

    TerminalType terminalType;
    MChipByteArray merchantAndLocation = null;
    ExtendedBool twoTapSupported = ExtendedBool.UNKNOWN;
    TerminalTechnology terminalTechnology;
    ExtendedBool cdCvmSupported = ExtendedBool.UNKNOWN;

    // Magstripe sessions use the magstripe evaluation, and other contactless-scoped
    // sessions use the EMV one. Any other scope leaves CDCVM support UNKNOWN.
    if (session.magstripe) {
      cdCvmSupported = evaluateMagstripeTwoTap();
    } else {
      if (session.getScope() == CredentialsScope.CONTACTLESS) {
        cdCvmSupported = evaluateContactlessTwoTap();
      }
    }

    // Merchant name and location is optional. When it is empty, merchantAndLocation stays null and
    // TerminalInfo later returns an empty array for it.
    try {
      MerchantNameLocation merchantNameLocation = cardData.getObject(MerchantNameLocation.class);
      merchantAndLocation = merchantNameLocation.getValue();
    } catch (ChipEmptyException ex) {
      // merchant name and location stays unset
    }

    try {
      // Two-tap support follows the indicator's mobile-supported flag alone, without terminal risk
      // data; if the indicator is empty the value stays UNKNOWN.
      if (cardData.getMobileSupportIndicator().isMobileSupported()) {
        twoTapSupported = ExtendedBool.YES;
      } else {
        twoTapSupported = ExtendedBool.NO;
      }
    } catch (ChipEmptyException ex) {
      // two tap support stays unknown
    }

    if (session.getScope() == CredentialsScope.CONTACTLESS) {
      // The mask keeps the low eight bits, so a signed byte such as (byte) 0xA0 compares as 0xA0
      // and not as a negative number. A value of 0x22 selects MERCHANT_ATTENDED_OFFLINE_ONLINE,
      // and any value outside the fifteen listed codes maps to UNKNOWN.
      switch (0xFF & cardData.getOrBuild(com.sylatix.mchipengine.tlv.TerminalType.class).getValue()) {
        case 0x21:
          terminalType = TerminalType.MERCHANT_ATTENDED_ONLINE;
          break;
        case 0x22:
          terminalType = TerminalType.MERCHANT_ATTENDED_OFFLINE_ONLINE;
          break;
        case 0x23:
          terminalType = TerminalType.MERCHANT_ATTENDED_OFFLINE;
          break;
        case 0x24:
          terminalType = TerminalType.MERCHANT_UNATTENDED_ONLINE;
          break;
        case 0x25:
          terminalType = TerminalType.MERCHANT_UNATTENDED_OFFLINE_ONLINE;
          break;
        case 0x26:
          terminalType = TerminalType.MERCHANT_UNATTENDED_OFFLINE;
          break;
        case 0x11:
          terminalType = TerminalType.BANK_ATTENDED_ONLINE;
          break;
        case 0x12:
          terminalType = TerminalType.BANK_ATTENDED_OFFLINE_ONLINE;
          break;
        case 0x13:
          terminalType = TerminalType.BANK_ATTENDED_OFFLINE;
          break;
        case 0x14:
          terminalType = TerminalType.BANK_UNATTENDED_ONLINE;
          break;
        case 0x15:
          terminalType = TerminalType.BANK_UNATTENDED_OFFLINE_ONLINE;
          break;
        case 0x16:
          terminalType = TerminalType.BANK_UNATTENDED_OFFLINE;
          break;
        case 0x34:
          terminalType = TerminalType.CARDHOLDER_OPERATED_ONLINE;
          break;
        case 0x35:
          terminalType = TerminalType.CARDHOLDER_OPERATED_OFFLINE_ONLINE;
          break;
        case 0x36:
          terminalType = TerminalType.CARDHOLDER_OPERATED_OFFLINE;
          break;
        default:
          terminalType = TerminalType.UNKNOWN;
          break;
      }

      // Only contactless-scoped sessions reach this point, so the technology depends on the
      // magstripe flag alone.
      if (session.magstripe) {
        terminalTechnology = TerminalTechnology.CONTACTLESS_MAGSTRIPE;
      } else {
        terminalTechnology = TerminalTechnology.CONTACTLESS_EMV;
      }

    } else {
      // Outside the contactless scope, the session must be a DsrpTransaction for the cast below.
      // The terminal type is fixed, and the technology follows the cryptogram type: DE55 gives
      // DSRP_EMV and anything else gives DSRP_UCAF. Two-tap and CDCVM support are reset to
      // UNKNOWN, and merchant data is dropped, which overrides anything set earlier in the method.
      terminalType = TerminalType.CARDHOLDER_OPERATED_ONLINE;
      twoTapSupported = ExtendedBool.UNKNOWN;
      terminalTechnology = ((DsrpTransaction) session).dsrpInputRecord.getCryptogramType()
          == CryptogramDataType.DE55
          ? TerminalTechnology.DSRP_EMV
          : TerminalTechnology.DSRP_UCAF;
      cdCvmSupported = ExtendedBool.UNKNOWN;

      // Returning here keeps these sessions away from the ContactlessTransaction casts below.
      return new TerminalInfo(terminalType
          , twoTapSupported
          , terminalTechnology
          , cdCvmSupported
      );
    }

    // The CONTACTLESS scope is taken to mean a ContactlessTransaction. pdolValues becomes the
    // PDOL values, and cdolValues with cdolEntries form the CDOL view that TerminalInfo
    // slices by tag.
    return new TerminalInfo(terminalType
        , twoTapSupported
        , terminalTechnology
        , cdCvmSupported
        , merchantAndLocation
        , ((ContactlessTransaction) session).pdolValues
        , ((ContactlessTransaction) session).cdolValues
        , ((ContactlessTransaction) session).cdolEntries
    );
  }

  /**
   * Transaction type and the terminal-requested CDCVM share one try block. If resolving the type
   * throws ChipEmptyException, the CDCVM request also stays UNKNOWN. If only the later lookup
   * throws, the resolved type is kept.
   */
  public final TransactionInformation getTransactionInformation() throws EngineException {
    final DataObjectRegistry cardData = session.dataObjects;

    ExpectedUserActionOnPoi expectedUserAction;
    Purpose purpose = Purpose.AUTHORIZE;
    ExtendedBool terminalRequestedCdCvm = ExtendedBool.UNKNOWN;
    RichTransactionType richTransactionType = RichTransactionType.UNKNOWN;
    ExtendedBool alternateAidUsed = ExtendedBool.UNKNOWN;

    expectedUserAction = session.paymentContext.getExpectedUserActionOnPoi();

    try {
      richTransactionType = newTransactionTypeResolver().getTransactionType();

      // Magstripe sessions read the CDCVM request from the mobile support indicator, while EMV
      // sessions treat a signature-required CVM result as the request.
      if (session.magstripe) {
        if (cardData.getMobileSupportIndicator().isCdCvmRequired()) {
          terminalRequestedCdCvm = ExtendedBool.YES;
        } else {
          terminalRequestedCdCvm = ExtendedBool.NO;
        }
      } else {
        if (cardData.getCvmResults().isSignatureRequired()) {
          terminalRequestedCdCvm = ExtendedBool.YES;
        } else {
          terminalRequestedCdCvm = ExtendedBool.NO;
        }
      }
    } catch (ChipEmptyException ex) {
      // transaction type and CDCVM request stay unknown
    }

    // Only contactless sessions report alternate AID use and purpose; other sessions keep UNKNOWN
    // and AUTHORIZE. This cast requires a ContactlessTransaction's paymentContext to be a
    // ContactlessContext.
    if (session instanceof ContactlessTransaction) {
      if (((ContactlessContext) session.paymentContext).alternateAidUsed) {
        alternateAidUsed = ExtendedBool.YES;
      } else {
        alternateAidUsed = ExtendedBool.NO;
      }
      purpose = ((ContactlessTransaction) session).purpose;
    }

    return new TransactionInfo(
        cardData.getOrBuild(TransactionCurrencyCode.class).getRawBytes()
        , cardData.getOrBuild(AmountAuthorized.class).getRawBytes()
        , cardData.getOrBuild(AmountOther.class).getRawBytes()
        , session.getTransactionRange()
        , richTransactionType
        , expectedUserAction
        , purpose
        , getConditionsOfUse()
        , terminalRequestedCdCvm
        , alternateAidUsed
    );
  }

  /**
   * Decision table: an empty indicator or empty risk data gives UNKNOWN, an indicator saying
   * mobile is not supported gives NO, and a CDCVM-required indicator gives YES. Otherwise,
   * terminal risk data that reports terminal support returns its CDCVM flag as YES or NO, and
   * anything else is UNKNOWN. For example, mobile supported without CDCVM required, plus risk data
   * reporting support but no CDCVM, gives NO.
   */
  private ExtendedBool evaluateMagstripeTwoTap() {
    final DataObjectRegistry dataObjectRegistry = session.dataObjects;

    try {
      final MobileSupportIndicator mobileSupportIndicator = dataObjectRegistry.getMobileSupportIndicator();
      TerminalRiskData terminalRiskData = null;
      try {
        terminalRiskData = dataObjectRegistry.getTerminalRiskData();
      } catch (ChipEmptyException e) {
        return ExtendedBool.UNKNOWN;
      }

      if (terminalRiskData == null || mobileSupportIndicator == null) {
        return ExtendedBool.UNKNOWN;
      }

      if (!mobileSupportIndicator.isMobileSupported()) {
        return ExtendedBool.NO;
      } else {
        if (mobileSupportIndicator.isCdCvmRequired()) {
          return ExtendedBool.YES;
        } else if (terminalRiskData.isSupportedByTheTerminal()) {
          if (terminalRiskData.isCdCvmSupported()) {
            return ExtendedBool.YES;
          }
          return ExtendedBool.NO;
        } else {
          return ExtendedBool.UNKNOWN;
        }
      }
    } catch (ChipEmptyException ex) {
      // result stays unknown
    }
    return ExtendedBool.UNKNOWN;
  }

  /**
   * Same table as the magstripe case, except that a signature-required CVM result takes the place
   * of the mobile support indicator flags.
   */
  private ExtendedBool evaluateContactlessTwoTap() {
    final DataObjectRegistry dataObjectRegistry = session.dataObjects;

    try {
      final CvmResults cvmResults = dataObjectRegistry.getCvmResults();
      TerminalRiskData terminalRiskData = null;

      try {
        terminalRiskData = dataObjectRegistry.getTerminalRiskData();
      } catch (ChipEmptyException e) {
        return ExtendedBool.UNKNOWN;
      }

      if (terminalRiskData == null || cvmResults == null) {
        return ExtendedBool.UNKNOWN;
      }

      // Unlike the magstripe table, nothing here yields NO before the risk data is consulted; a
      // signature-required result alone is enough for YES.
      if (cvmResults.isSignatureRequired()) {
        return ExtendedBool.YES;
      } else {
        if (terminalRiskData.isSupportedByTheTerminal()) {
          if (terminalRiskData.isCdCvmSupported()) {
            return ExtendedBool.YES;
          }
          return ExtendedBool.NO;
        } else {
          return ExtendedBool.UNKNOWN;
        }
      }
    } catch (ChipEmptyException ex) {
      // result stays unknown
    }
    return ExtendedBool.UNKNOWN;
  }

}
