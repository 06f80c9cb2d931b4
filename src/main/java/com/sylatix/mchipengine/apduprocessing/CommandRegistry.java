package com.sylatix.mchipengine.apduprocessing;

import com.sylatix.mchipengine.errors.EngineCodeException;
import com.sylatix.mchipengine.errors.EngineException;
import com.sylatix.mchipengine.errors.EngineRuntimeException;
import com.sylatix.mchipengine.errors.ErrorCode;
import com.sylatix.mchipengine.utils.MChipLoggerInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * Maintains list of registered APDU commands.
 */
public final class CommandRegistry {

  /**
   * The only value of this registry's value set.
   */
    public static final int ENABLED = 0x01;

  /**
   * All values of this registry's value set.
   */
    private static final int[] enabledFlags = {ENABLED};

  /**
   * Map of instruction codes (INS codes) to command implementations.
   */
  private static Map<Byte, Class<? extends ApduCommandHandler>> commandClasses = new HashMap<>();

  /**
   * Registers a command class with a specific instruction code.
   * Registering the same instruction code twice throws an exception.
   * @param ins Instruction code.
   * @param handler Implementation class for command.
   */
  public static void register(byte ins, Class<? extends ApduCommandHandler> handler) {
    // Each INS maps to exactly one handler, and a second registration fails instead of replacing
    // the first.
    if (commandClasses.containsKey(ins)) {
      throw new EngineRuntimeException(String.format("INS %02X already registered in sSupportedCommands", ins));
    }
    commandClasses.put(ins, handler);
  }

  /**
   * Creates the command that will handle the incoming APDU, then parses the APDU.
   * @param apdu The incoming APDU.
   * @param passed Data passed from caller to the command.
   * @return The command handler, if can be located.
   * @throws EngineException Unknown instruction code, failed instantiation or parse error.
   */
  public static ApduCommandHandler create(byte[] apdu, ResponseContext passed) throws EngineException {
    ApduCommandHandler helper;
    try {
      // A null APDU, one too short to hold INS, or an unregistered INS (get returns null) all end
      // here as NullPointerException or an index error. Each becomes
      // INSTRUCTION_CODE_NOT_SUPPORTED. Handlers need an accessible no-argument constructor.
      helper = commandClasses.get(apdu[Iso7816.INS_OFFSET]).newInstance();
    } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
      throw new EngineCodeException(ErrorCode.INSTRUCTION_CODE_NOT_SUPPORTED);
    } catch (InstantiationException | IllegalAccessException e) {
      MChipLoggerInstance.getInstance();
      throw new EngineCodeException(ErrorCode.UNEXPECTED_ERROR);
    }
    try {
      // An index error while parsing means the data is shorter than the header claims, so it is
      // reported as a bad Lc.
      helper.process(apdu, passed);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new EngineCodeException(ErrorCode.INVALID_LC_BYTE);
    }
    return helper;
  }
}
