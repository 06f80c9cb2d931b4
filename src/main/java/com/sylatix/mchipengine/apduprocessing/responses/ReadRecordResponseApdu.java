/*
 * Builds a Read Record reply. The profile tags supplied through set are wrapped in a record
 * template 70, with CDOL (8C) and UDOL (9F69) entries added when their item lists were given, and
 * status word 9000 is attached through the base setValue. set must run before build, because build
 * writes into the stored tag map. toString sends the fields to the debug log and returns just the
 * class name.
 */
package com.sylatix.mchipengine.apduprocessing.responses;

import com.sylatix.mchipengine.apduprocessing.ResponseApdu;
import com.sylatix.mchipengine.emvtags.EmvOutputTagManager;
import com.sylatix.mchipengine.emvtags.TlvObject;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidInputException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidLengthException;
import com.sylatix.mchipengine.emvtags.exceptions.InvalidTagException;
import com.sylatix.mchipengine.exceptionmanagement.ExtendedReasonCode;
import com.sylatix.mchipengine.exceptionmanagement.MChipContactlessTransactionErrorException;
import com.sylatix.mchipengine.exceptionmanagement.MChipEngineException;
import com.sylatix.mchipengine.utils.ByteUtils;
import com.sylatix.mchipengine.utils.MChipByteArray;
import com.sylatix.mchipengine.utils.MChipLogger;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;
import com.sylatix.mchipengine.utils.StringUtils;
import com.sylatix.mchipengine.walletinterface.walletdatatypes.DolEntry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ReadRecordResponseApdu extends ResponseApdu {

    private static final MChipByteArray       RECORD_TAG              = MChipByteArray.of((byte) 0x70);
    private static final MChipByteArray       UDOL_TAG                = MChipByteArray.of(new byte[]{(byte) 0x9F, (byte) 0x69});
    private static final MChipByteArray       CDOL_TAG                = MChipByteArray.of((byte) 0x8C);

    private static final int                  MAX_LEN                 = 255;

    private List<DolEntry> mUdolItemsList;
    private List<DolEntry> mCdolItemsList;

    /**
     * Holds the caller's map itself rather than a copy, so the CDOL and UDOL entries that build
     * puts here are also visible to whoever passed the map in. set only accepts a LinkedHashMap,
     * so values come out in insertion order.
     */
    private HashMap<MChipByteArray, TlvObject> mProfileRecordTags;

    /**
     * Setter of fields
     * @param profileRecordTags The Profile Related Data to be sent in READ RECORDS Response
     * @param udolItemsList The UDOL Items List as returned by the application.
     *                      Will be null if UDOL has not been requested
     * @param cdolItemsList The CDOL Items List as returned by the application.
     *                      Will be null if CDOL has not be requested
     */
    public void set(LinkedHashMap<MChipByteArray, TlvObject> profileRecordTags,
                    List<DolEntry> udolItemsList,
                    List<DolEntry> cdolItemsList){

        mProfileRecordTags = profileRecordTags;
        mCdolItemsList = cdolItemsList;
        mUdolItemsList = udolItemsList;
    }

    @Override
    public void build(EmvOutputTagManager emvOutputTagManager) throws MChipEngineException {

        try{
            MChipByteArray cdolAsBytes;
            MChipByteArray udolAsBytes;

            // Add CDOL tag to records, if any
            if(mCdolItemsList != null){
                // The DOL entries are turned into bytes by ByteUtils and stored under their tag.
                // put replaces an existing CDOL entry in place, so calling build twice does not
                // duplicate it.
                cdolAsBytes = ByteUtils.convertToBytes(mCdolItemsList);
                mProfileRecordTags.put(CDOL_TAG, new TlvObject(CDOL_TAG, cdolAsBytes));
            }

            // Add UDOL tag to records, if any
            if(mUdolItemsList != null){
                // Works the same way as the CDOL branch. A new UDOL key goes after the CDOL and
                // all profile tags: for example, profile tags A and B give the children A, B, 8C,
                // 9F69 when both lists are set.
                udolAsBytes = ByteUtils.convertToBytes(mUdolItemsList);
                mProfileRecordTags.put(UDOL_TAG, new TlvObject(UDOL_TAG, udolAsBytes));
            }

            // The record template's children follow the map's iteration order.
            TlvObject recordTlv = new TlvObject(RECORD_TAG, mProfileRecordTags.values());
            setValue(recordTlv, MAX_LEN,  '\u9000');
        }
        catch (InvalidLengthException | InvalidInputException | InvalidTagException e){
            // The TLV error is logged and turned into a transaction error with UNEXPECTED_ERROR,
            // so callers see a single exception type.
            MChipLoggerInstance.getInstance().e(e, "Cannot parse TLV Object while building Read Records Response");
            throw new MChipContactlessTransactionErrorException(ExtendedReasonCode.UNEXPECTED_ERROR);
        }
    }

    @Override
    public String toString() {

        final MChipLogger mChipLogger = MChipLoggerInstance.getInstance();

        mChipLogger.d("%s:", getClass().getSimpleName());
        mChipLogger.d("[mUdolItemsList=%s", mUdolItemsList != null ? StringUtils.join(mUdolItemsList, ",") : "");
        mChipLogger.d("mCdolItemsList=%s", mCdolItemsList != null ? StringUtils.join(mCdolItemsList, ",") : "");
        // The closing bracket is appended in both branches, so the logged block is closed even
        // when the map is null.
        mChipLogger.d("mProfileRecordTags=%s", mProfileRecordTags != null ? StringUtils.join(mProfileRecordTags.values(), ",") + "]" : "]");

        return "ReadRecordResponseApdu";
    }

}
