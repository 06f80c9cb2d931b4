package com.sylatix.mchipengine.emvtags.models.output;

import com.sylatix.mchipengine.assessment.CdCvmResult;
import com.sylatix.mchipengine.utils.MChipByteArray;

/**
 * Six-byte CVR. The bit helpers take a byte index 0-5 and a bit index 0-7, where bit 0 is the
 * least significant, so bit 6 means mask 0x40.
 */
public class CardVerificationResultsModel extends EmvOutputTagModelBase<MChipByteArray> {

	private final int CVR_LENGTH = 6;

	public CardVerificationResultsModel(MChipByteArray issuerApplicationData) {
		mValue = MChipByteArray.get(CVR_LENGTH);

		// Byte 1 of the CVR is taken from byte 3 of the issuer application data.
		mValue.setByte(1, issuerApplicationData.getByte(3));

		// Keep only the two lowest bits of that byte.
		andByte(1, (byte) 0x03);
		mLogger.d("CVR initialize %s", "[CardVerificationResultsModel=" + mValue + " bits=" + mValue.toBinaryString() + "]");
	}

	@Override
	public MChipByteArray getValue() {
		return mValue;
	}

	private void andByte(int offset, byte value) {
		mValue.setByte(offset, (byte) (mValue.getByte(offset) & value));
	}

	/**
	 * Compound assignment narrows the int result back to byte, so setting bit 7 gives a negative
	 * byte, which is expected.
	 */
	private void setBit(int byteIndex, int bitIndex, boolean isSet) {
		byte currByteValue = mValue.getByte(byteIndex);

		if (isSet) {
			currByteValue |= 1 << bitIndex;
		} else {
			currByteValue &= ~(1 << bitIndex);
		}

		mValue.setByte(byteIndex, currByteValue);
	}

	private boolean getBit(int byteIndex, int bitIndex) {
		byte currByteValue = mValue.getByte(byteIndex);
		// Shift binds tighter than &, so this tests currByteValue & (1 << bitIndex).
		return (currByteValue & 1 << bitIndex) != 0;
	}

	
	/**
	 * Domestic sets byte 3 mask 0x02, international sets mask 0x04. Neither branch clears the
	 * other bit, so calling with both values leaves both set.
	 */
	public final void indicateIsDomestic(boolean isDomestic){
		if (isDomestic) {
			setBit(3, 1, true);
		} else {
			setBit(3, 2, true);
		}		
		mLogger.d("CVR indicateIsDomestic, new cvr=%s", mValue.toBinaryString());
	}
	
	private void indicateCdCvmPerformed(boolean isPerformed){
		if (isPerformed) {
			setBit(0, 2, true);			
		} else {
			// Not performed is recorded in byte 3 mask 0x20, and byte 0 is left alone.
			setBit(3, 5, true);
		}		
		mLogger.d("CVR indicateCdCvmPerformed, new cvr=%s", mValue.toBinaryString());
	}
	
	private void indicateCdCvmPerformedSuccess(){		
		setBit(0, 0, true);
		mLogger.d("CVR indicateCdCvmPerformedSuccess, new cvr=%s", mValue.toBinaryString());
	}

	public final void indicateTerminalErroneouslyConsiderOfflinePinOk(){		
		setBit(3, 0, true);
		mLogger.d("CVR indicateTerminalErroneouslyConsiderOfflinePinOk, new cvr=%s", mValue.toBinaryString());
	}

	/**
	 * Indicates that an AAC was returned in the first GENERATE AC and no AC
	 * was requested in the second GENERATE AC.
	 */
	public final void indicateAacReturnedInFirstAndAcNotRequestedInSecondGenerateAc() {
		setBit(0, 7, true);
		mLogger.d("CVR indicateAacReturnedInFirstAndAcNotRequestedInSecondGenerateAc, new cvr=%s", mValue.toBinaryString());	 
	}
	
	/**
	 * Indicates that combined DDA / AC generation was returned in the first
	 * GENERATE AC.
	 */
	public void indicateCombinedDdaAcGenerationReturnedInFirstGenerateAc(){
		setBit(1, 6, true);
		mLogger.d("CVR indicateCombinedDdaAcGenerationReturnedInFirstGenerateAc, new cvr=%s", mValue.toBinaryString());
	}
	
	private void indicateCdCvmPerformedAndForcedToSuccessful(){
		setBit(0, 2, true);
		mLogger.d("CVR indicateCdCvmPerformedAndForcedToSuccessful, new cvr=%s", mValue.toBinaryString());
	}
	
	/**
	 * Sets the same byte 0 mask 0x04 as a performed CDCVM, plus byte 3 mask 0x10 to mark the
	 * failure.
	 */
	private void indicateCdCvmPerformedAndFailed(){
		setBit(0, 2, true);
		setBit(3, 4, true);
		mLogger.d("CVR indicateCdCvmPerformedAndFailed, new cvr=%s", mValue.toBinaryString());
	}

	/**
	 * Indicates that the CDCVM try limit was exceeded.
	 */
	private void indicateCdCvmTryLimitExceeded(){
		setBit(3, 3, true);
		mLogger.d("CVR indicateCdCvmTryLimitExceeded, new cvr=%s", mValue.toBinaryString());
	}
	/**
	 * ANDs each byte of the CVR with the matching byte of the mask.
	 */
	public void applyMaskAnd(MChipByteArray cvrMaskAnd){
		// Bounded by the CVR length, so the mask needs at least six bytes; any extra bytes are
		// ignored.
		for (int i = 0; i<mValue.getLength(); i++){
			andByte(i, cvrMaskAnd.getByte(i));
		}		
		mLogger.d("CVR applyMaskAnd, new cvr=%s", mValue.toBinaryString());
	}

	/**
	 * Indicates that an ARQC was returned in the first GENERATE AC and no AC
	 * was requested in the second GENERATE AC.
	 */
	public void indicateArqcReturnedInFirstAndAcNotRequestedInSecondGenerateAc(){
		// Shares byte 0 bit 7 with the AAC variant. Adding bit 5 makes byte 0 contain 0xA0.
		setBit(0, 7, true);
		setBit(0, 5, true);
		mLogger.d("CVR indicateArqcReturnedInFirstAndAcNotRequestedInSecondGenerateAc, new cvr=%s", mValue.toBinaryString());
	}
	
	/**
	 * Clears exactly the bits that indicateTerminalErroneouslyConsiderOfflinePinOk and
	 * indicateCvmRequiredNotSatisfied set, and leaves every other bit as it was.
	 */
	public final void setFlagsForApproval(){
		// Clear the "terminal erroneously considers offline PIN OK" bit.
		andByte(3, (byte) 0xfe);
		// Clear the "CVM required not satisfied" bit.
		andByte(5, (byte) 0xf7);
		mLogger.d("CVR setFlagsForApproval, new cvr=%s", mValue.toBinaryString());
	}

	public void indicateCvmRequiredNotSatisfied(){
		setBit(5, 3, true);
		mLogger.d("CVR indicateCvmRequiredNotSatisfied, new cvr=%s", mValue.toBinaryString());
	}
	
	/**
	 * @return true if 'Combined DDA/AC Generation Returned in First GenerateAC'
	 *         is set
	 */
	public boolean isCombinedDdaAcGenerationReturnedInFirstGenerateAc(){
		return getBit(1,6);
	}
	
	/**
	 * Sets the CDCVM related CVR bits for the given CDCVM result.
	 */
	public void setCdCvmInformation(CdCvmResult cdCvmResult, boolean isContactlessTransaction) {
		// A successful CDCVM sets byte 0 masks 0x04 and 0x01 (0x05). A blocked CDCVM counts as try
		// limit exceeded only for contactless. A constant not listed here leaves the CVR
		// unchanged.
		switch (cdCvmResult) {
		case CDCVM_BLOCKED:
			if (isContactlessTransaction) {
				indicateCdCvmTryLimitExceeded();
			} else {
				indicateCdCvmPerformed(false);
			}
			break;
		case CDCVM_FAILED:
			indicateCdCvmPerformedAndFailed();
			break;
		case CDCVM_FORCED_TO_SUCCESSFUL:
			indicateCdCvmPerformedAndForcedToSuccessful();
			break;
		case CDCVM_NOT_PERFORMED:
			indicateCdCvmPerformed(false);
			break;
		case CDCVM_NOT_SUPPORTED:
			indicateCdCvmPerformed(false);			
			break;
		case CDCVM_SUCCESSFUL:
			indicateCdCvmPerformed(true);
			indicateCdCvmPerformedSuccess();
			break;
		}		
	}

  @Override
  public String toString(){
    return "CardVerificationResultsModel";
  }
}
