package app.telemetry;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Reads radio and SIM details from Android system properties through reflection. Every lookup
 * falls back to a default rather than throwing to the caller.
 */
public final class PhoneProperties {
   // -1 = not checked yet, 0 = single SIM, 1 = multi SIM
   public static int multiSimCache = -1;
   public static int simStateCache = -1;

   /**
    * Returns 0 for a negative slot, for any read failure, and for an unrecognised tech. When
    * combined is true, the property must hold exactly two comma-separated entries, one per slot.
    * For example, "LTE,GSM" with slot 1 parses "GSM". Otherwise slot 0 reads the base key and any
    * other slot reads the key with "2" appended.
    */
   public static int getNetworkType(int slot, boolean combined) {
      int result;
      int length;
      if(slot < 0) {
         result = 0;
      } else {
         try {
            String networkType = getSystemProperty("gsm.network.type");
            if(combined) {
               if(networkType.contains(",")) {
                  String[] parts = networkType.split(",");
                  length = parts.length;
                  result = 0;
                  // A slot index of 2 or more throws here; the catch below turns that into 0.
                  if(length == 2) {
                     // Only the text before the first colon names the radio tech.
                     if(parts[slot].contains(":")) {
                        result = parseRadioTech(parts[slot].split(":")[0]);
                     } else {
                        result = parseRadioTech(parts[slot]);
                     }
                  }
               } else {
                  result = 0;
               }
            } else {
               if(slot != 0) {
                  StringBuilder key = new StringBuilder();
                  key.append("gsm.network.type");
                  key.append(2);
                  networkType = getSystemProperty(key.toString());
               }

               if(networkType.contains(":")) {
                  result = parseRadioTech(networkType.split(":")[0]);
               } else {
                  result = parseRadioTech(networkType);
               }
            }
         } catch (Exception e) {
            Diagnostics.logMessage(LogLevel.INFO.low, "TUPhoneProperty", "Exception in get properties #4", e);
            result = 0;
         }
      }

      return result;
   }

   /**
    * Matching is case-insensitive substring matching. NOT_READY must be tested before READY,
    * because "NOT_READY" also contains "READY". Unknown text gives 0.
    */
   public static int parseSimState(String state) {
      byte code;
      if(state.toUpperCase().contains("ABSENT")) {
         code = 1;
      } else if(state.toUpperCase().contains("PIN_REQUIRED")) {
         code = 2;
      } else if(state.toUpperCase().contains("PUK_REQUIRED")) {
         code = 3;
      } else if(state.toUpperCase().contains("NETWORK_LOCKED")) {
         code = 4;
      } else if(state.toUpperCase().contains("NOT_READY")) {
         code = 6;
      } else if(state.toUpperCase().contains("READY")) {
         code = 5;
      } else if(state.toUpperCase().contains("LOADED")) {
         code = 5;
      } else {
         code = 0;
      }

      return code;
   }

   /**
    * The result is cached in multiSimCache after the first successful check. A read failure
    * returns false without caching, so the check runs again on the next call. Any one matching
    * property is enough to count the phone as multi-SIM.
    */
   public static boolean isMultiSim() {
      int cached = multiSimCache;
      if(cached != 0) {
         if(cached != 1) {
            try {
               if(getSystemProperty("ro.multisim.simslotcount").equals("2") || getSystemProperty("ro.telephony.sim.count").equals("2")
                     || !getSystemProperty("persist.radio.multisim.config").equals("") || getSystemProperty("persist.gemini.sim_num").equals("2")
                     || getSystemProperty("gsm.sim.state").contains(",") || getSystemProperty("ro.hw.dualsim").equals("true")
                     || !getSystemProperty("gsm.current.phone-type2").equals("")) {
                  multiSimCache = 1;
                  return true;
               }
            } catch (Exception e) {
               Diagnostics.logMessage(LogLevel.ERROR.low, "TUPhoneProperty", "Error trying to define pre API22 multi SIM phone.", e);
               return false;
            }

            multiSimCache = 0;
            return false;
         }

         return true;
      }

      return false;
   }

   /**
    * Caches its answer in simStateCache. A comma in the SIM state means 0 is cached and true is
    * returned. No comma means 1 is cached and false is returned. A failure returns true without
    * caching.
    */
   public static boolean isSimInfoUnavailable() {
      int cached = simStateCache;
      if(cached != 0) {
         if(cached != 1) {
            try {
               if(getSystemProperty("gsm.sim.state").contains(",")) {
                  simStateCache = 0;
                  return true;
               }

               simStateCache = 1;
               return false;
            } catch (Exception e) {
               return true;
            }
         }

         return false;
      }

      return true;
   }

   /**
    * Returns the states for two SIMs as parseSimState codes, or 0 for unknown. In combined mode,
    * any entry count other than two leaves both states at 0.
    */
   public static int[] getSimStates(boolean combined) {
      int firstState = 0;
      int secondState;

      try {
         String simState = getSystemProperty("gsm.sim.state");
         if(combined) {
            String[] parts = simState.split(",");
            if(parts.length != 2) {
               secondState = 0;
            } else {
               firstState = parseSimState(parts[0]);
               secondState = parseSimState(parts[1]);
            }
         } else {
            firstState = parseSimState(simState);
            secondState = parseSimState(getSystemProperty("gsm.sim.state" + String.valueOf(2)));
         }
      } catch (Exception e) {
         Diagnostics.logMessage(LogLevel.ERROR.low, "TUPhoneProperty", "Error trying to getSimState.", e);
         secondState = 0;
      }

      return new int[]{firstState, secondState};
   }

   /**
    * Returns {mcc1, mnc1, mcc2, mnc2}. Each slot stays "-32768" unless its numeric value is 4 to 6
    * characters long. For example, "310260" splits into "310" and "260".
    */
   public static String[] getSimOperatorCodes(boolean combined, int[] simStates) {
      Defaults defaults = Defaults.INSTANCE;
      String firstMcc = "-32768";
      String firstMnc = "-32768";
      String secondMcc = "-32768";
      String secondMnc = "-32768";

      try {
         String first = getSystemProperty("gsm.sim.operator.numeric");
         String second;
         if(combined) {
            second = null;
            if(!first.contains(",")) {
               // a single value belongs to the only SIM that is not absent (state 1)
               int firstState = simStates[0];
               // If both SIMs, or neither, are absent, the single value cannot be assigned, so
               // both slots stay null.
               String onlyFirst = firstState != 1 && simStates[1] == 1 ? first : null;
               if(firstState == 1 && simStates[1] != 1) {
                  second = first;
                  first = null;
               } else {
                  first = onlyFirst;
               }
            } else {
               String[] parts = first.split(",");
               if(parts.length == 2) {
                  first = parts[0];
                  second = parts[1];
               } else {
                  first = null;
               }
            }
         } else {
            second = getSystemProperty("gsm.sim.operator.numeric" + String.valueOf(2));
         }

         if(first != null && first.length() > 3 && first.length() < 7 && !first.contains(",")) {
            firstMcc = first.substring(0, 3);
            firstMnc = first.substring(3);
         }

         if(second != null && second.length() > 3 && second.length() < 7 && !second.contains(",")) {
            secondMcc = second.substring(0, 3);
            secondMnc = second.substring(3);
         }
      } catch (Exception e) {
         Diagnostics.logMessage(LogLevel.INFO.low, "TUPhoneProperty", "Exception in get properties #1", e);
      }

      return new String[]{firstMcc, firstMnc, secondMcc, secondMnc};
   }

   /**
    * Returns {mcc, mnc} for the SIM's slot, or "-32768" entries when the slot is negative, the
    * value is shorter than 4 characters, or it is "null".
    */
   public static String[] getOperatorCode(SimConfig simConfig, boolean combined) {
      Defaults defaults = Defaults.INSTANCE;
      String[] codes = new String[]{"-32768", "-32768"};
      if(simConfig.slotId < 0) {
         return codes;
      }

      try {
         String operator = getSystemProperty("gsm.operator.numeric");
         if(combined) {
            if(operator.contains(",")) {
               String[] parts = operator.split(",");
               int length = parts.length;
               int slot = simConfig.slotId;
               // A combined list that is too short yields an empty string, which the length check
               // below rejects.
               if(length >= slot + 1) {
                  operator = parts[slot];
               } else {
                  operator = "";
               }
            }
         } else if(simConfig.slotId != 0) {
            operator = getSystemProperty("gsm.operator.numeric" + String.valueOf(2));
         }

         if(operator == null || operator.length() < 4 || operator.equals("null")) {
            return codes;
         }

         String mcc = operator.substring(0, 3);
         String mnc = operator.substring(3);
         // Codes are kept only if the MCC differs from the SIM's, or both MCC and MNC match. A
         // same-MCC, different-MNC result is left as "-32768".
         if(!mcc.equals(simConfig.mcc) || mcc.equals(simConfig.mcc) && mnc.equals(simConfig.mnc)) {
            codes[0] = mcc;
            codes[1] = mnc;
         }
      } catch (Exception e) {
         Diagnostics.logMessage(LogLevel.INFO.low, "TUPhoneProperty", "Exception in get properties #5", e);
      }

      return codes;
   }

   /**
    * Calls the hidden SystemProperties.get(String) by reflection. A null result becomes an empty
    * string. Reflection failures propagate as exceptions to the caller.
    */
   public static String getSystemProperty(String key) throws Exception {
      Class propertiesClass = Class.forName("android.os.SystemProperties");
      Method getter = propertiesClass.getMethod("get", new Class[]{String.class});
      Object[] args = new Object[]{key};
      String value = "";
      if(getter != null) {
         Object result = getter.invoke(propertiesClass, args);
         if(result != null) {
            value = result.toString();
         }
      }

      return value;
   }

   /**
    * Maps a radio-tech name, case-insensitively, to an int code; unknown names give 0.
    */
   public static int parseRadioTech(String radioTech) {
      String upper = radioTech.toUpperCase();
      int sdkVersion = Build.VERSION.SDK_INT;
      int index = 19;
      // On API 25 and above, these names are resolved first and return directly. Otherwise they
      // fall through to the older table.
      if(sdkVersion >= 25) {
         switch(upper) {
         case "LTE_CA":
            return 19;
         case "TD_SCDMA":
            return 17;
         case "NR":
         case "NR_SA":
            return 20;
         case "GSM":
            return 16;
         case "IWLAN":
            return 18;
         default:
            break;
         }
      }

      switch(upper) {
      case "EVDO-REV.0":
         index = 0;
         break;
      case "EVDO-REV.A":
         index = 1;
         break;
      case "EVDO-REV.B":
         index = 2;
         break;
      case "LTE":
         index = 3;
         break;
      case "CDMA":
         index = 4;
         break;
      case "EDGE":
         index = 5;
         break;
      case "GPRS":
         index = 6;
         break;
      case "HSPA":
         index = 7;
         break;
      case "IDEN":
         index = 8;
         break;
      case "UMTS":
         index = 9;
         break;
      case "XRTT":
         index = 10;
         break;
      case "1XRTT":
         index = 11;
         break;
      case "EHRPD":
         index = 12;
         break;
      case "HSDPA":
         index = 13;
         break;
      case "HSPAP":
         index = 14;
         break;
      case "HSUPA":
         index = 15;
         break;
      case "CDMA-IS95A":
         index = 16;
         break;
      case "CDMA-IS95B":
         index = 17;
         break;
      case "EVDO_0":
         index = 18;
         break;
      // EVDO_A leaves index at its starting value of 19, which maps to 6, the same code as
      // EVDO-REV.A.
      case "EVDO_A":
         break;
      case "EVDO_B":
         index = 20;
         break;
      default:
         index = -1;
         break;
      }

      // Translates the table index into the final code. Indices with no case here, including -1,
      // give 0.
      switch(index) {
      case 0:
      case 18:
         return 5;
      case 1:
      case 19:
         return 6;
      case 2:
      case 20:
         return 12;
      case 3:
         return 13;
      case 4:
      case 16:
      case 17:
         return 4;
      case 5:
         return 2;
      case 6:
         return 1;
      case 7:
         return 10;
      case 8:
         return 11;
      case 9:
         return 3;
      case 10:
      case 11:
         return 7;
      case 12:
         return 14;
      case 13:
         return 8;
      case 14:
         return 15;
      case 15:
         return 9;
      default:
         return 0;
      }
   }
}
