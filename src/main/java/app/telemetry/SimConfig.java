/*
 * Gathers one SIM slot's identity (mcc, mnc, operator name, carrier and group ids, APN, SIM state,
 * roaming and eSIM type) into public fields, with each constructor using a source that fits its
 * API level. String fields start at "-16384" and are replaced by "-32768" when a lookup fails.
 * Reflection helpers find TelephonyManager methods that take a slot index, which
 * readOperatorCodes, readOperatorName and lookupGroupId use for per-slot data. matches and
 * toString compare and print the collected values.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public final class SimConfig
{
	/**
	 * readOperatorCodes tries these in order and keeps the first non-empty result; a name is used
	 * only if the runtime TelephonyManager has it with a single int parameter.
	 */
	public static final String[] numericMethodNames = {"getSimOperatorNumericForPhone","getSimOperator","getSimOperatorNumeric"};
	/**
	 * readOperatorName tries these in order in the same way as the numeric names.
	 */
	public static final String[] nameMethodNames = {"getSimOperatorNameForPhone","getSimOperatorNameForSubscription"};
	/**
	 * These "-16384" values remain whenever no constructor path overwrites the field.
	 */
	public String mcc = "-16384",mnc = "-16384",operatorName = "-16384";
	public int groupIdPrimary = -16384, groupIdSecondary = -16384;
	public String subscriberId = "-16384", simSerial = "-16384";
	public String apn = "-16384";
	/**
	 * Stays -1 unless a constructor assigns a slot.
	 */
	public int slotId = -1;
	@SuppressLint("InlinedApi")
	public int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
	public boolean active = false;
	public int simState = TelephonyManager.SIM_STATE_UNKNOWN;
	/**
	 * dataRoaming stays -1 until it is read from SubscriptionInfo; simType holds a SimType value
	 * as a plain int.
	 */
	public int serviceType = 0, dataRoaming = -1, simType = 0;
	
	public enum SimType
	{
//		Order and value dependent.
		SIM_TYPE_UNKNOWN(0),
		SIM_TYPE_NOT_PERFORMED(1),
		SIM_TYPE_ERROR(2),
		SIM_TYPE_PHYSICAL(3),
		SIM_TYPE_ESIM(4);
		
		
		/**
		 * The stored number is what ends up in simType through getValue, so renumbering changes
		 * the recorded values.
		 */
		private int value;
		
		SimType(int  value)
		{
			this.value = value;
		}
		public final int getValue()
		{
			return value;
		}
	}
	
	/**
	 * This method will be used to retrieve the apn stringValue for a sim slot.
	 * @return "-16384" if the query is not performed, "-32768" if unable to find the apn value
	 */
	public final String queryApn(Context con,int subId, int ss)
	{
		// Above API Q, or for an absent or unknown SIM state, no query runs and "-16384" comes
		// back.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) return "-16384";
		
		if(!isUsableSlot(ss)) return "-16384";
		
		String apn = "-32768";
		Cursor c = null;
		String subPathAppend = subId >= 0? String.format(Locale.ENGLISH, "subId/%d", subId) : "";
		try
		{
			c = con.getContentResolver().query(Uri.withAppendedPath(Uri.parse("content://telephony/carriers/preferapn"), subPathAppend), new String[] { "apn" }, null, null, null);
			if(c != null && c.moveToFirst())
			{
				int index = c.getColumnIndex("apn");
				String apnValue = c.getString(index);
				// A null or empty column keeps "-32768", and so does any exception, since the
				// catch block leaves apn untouched.
				if(apnValue != null && !"".equals(apnValue)) apn = apnValue;
			}
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			DatabaseUtils.closeQuietly(c);
		}
		
		return apn;
	}
	
	public SimConfig()
	{
	}
	
	public SimConfig(int ss) 
	{ 
		// Every other field keeps its default.
		this.simState = ss;
	}
	
	/**
	 * Determines SIM Card Mobile Country Code.
	 */
	public final String getMcc()
	{
		return mcc;
	}
	
	/**
	 * Determines SIM Card Mobile Network Code.
	 */
	public final String getMnc()
	{
		return mnc;
	}
	
	public final int getSlotId()
	{
		return slotId;
	}
	
	/**
	 * Builds the configuration of slot 0 from the default TelephonyManager.
	 */
	@SuppressLint("MissingPermission")
	public SimConfig(Context c, boolean active)
	{
		TelephonyManager tm = null;
		try
		{
			// If the service lookup throws, tm stays null and is passed to each
			// ConnectionInformation helper as is, and simState stays unknown.
			tm = AppServices.getInstance().getTelephonyManager();
		}
		catch(ServiceException e)
		{
			tm = null;
		}
		String tempMcc = "-16384", tempMnc = "-16384";
		// Element 0 is the mcc and element 1 the mnc; both are passed through sanitizeVersion.
		String[] mccmnc = ConnectionInformation.getSimMccMnc(c, tm);
		tempMcc = mccmnc[0];
		tempMnc = mccmnc[1];
		mcc = UtilityFunctions.sanitizeVersion(tempMcc);
		mnc = UtilityFunctions.sanitizeVersion(tempMnc);
		operatorName = ConnectionInformation.getSimCarrierName(tm);
		
		this.active = active;
		groupIdPrimary = ConnectionInformation.getSimCarrierId(tm, false, Build.VERSION_CODES.P);
		groupIdSecondary = ConnectionInformation.getSimCarrierId(tm, true, Build.VERSION_CODES.Q);
		subscriberId = ConnectionInformation.getSimSpecificCarrierName(tm);
		simSerial = ConnectionInformation.getSimGroupId(tm, active);
		
		// This constructor always describes slot 0. simType stays NOT_PERFORMED unless the API P
		// branch below reads the subscription.
		slotId = 0;
		simType = SimType.SIM_TYPE_NOT_PERFORMED.getValue();
		if(tm != null) simState = tm.getSimState();
		
		// subId is still the invalid subscription id here, which is negative, so the base
		// preferapn URI is queried.
		apn = queryApn(c,subId,simState);
		serviceType = 7;
		
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
		{
			try
			{
				if(UtilityFunctions.hasPhoneStatePermissionCheck(c))
				{
					SubscriptionManager sm = (SubscriptionManager) c.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
					// Returning here leaves dataRoaming at -1 and simType at NOT_PERFORMED.
					if(sm == null) return;
					SubscriptionInfo si = sm.getActiveSubscriptionInfoForSimSlotIndex(0);
					if(si != null){
						this.dataRoaming = si.getDataRoaming();
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
						{
							// isEmbedded needs API P, so on older versions roaming is read but
							// simType is not changed.
							simType = si.isEmbedded() ? SimType.SIM_TYPE_ESIM.getValue() : SimType.SIM_TYPE_PHYSICAL.getValue();
						}
					}
				}
			}
			catch (Exception e2)
			{
				Diagnostics.logMessage(LogLevel.WARNING.high, "TU_SIM_Config", "Ex getting r_data.",e2);
			}
		}
	}
	
	/**
	 * Checks whether the SIM's mobile network code is a non-negative number.
	 */
	public final boolean hasValidMnc()
	{
		// "-16384" and "-32768" parse to negative numbers and give false; an mnc that is not an
		// integer makes parseInt throw NumberFormatException.
		return Integer.parseInt(mnc) >= 0;
	}
	/**
	 * Returns the human readable SIM Card carrier name with commas replaced by underscores.
	 */
	public final String getSanitizedName()
	{
		// replaceAll treats "," as a pattern matching a literal comma, so "A,B" becomes "A_B".
		return operatorName.replaceAll(",", "_");
	}
	
	public final boolean isUsableSlot(int simState)
	{
		// Only absent and unknown are rejected; every other state, locked ones included, counts as
		// usable.
		return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
	}
	
	/**
	 * Intended for use with API level>=28
	 */
	@TargetApi(Build.VERSION_CODES.P)
	public SimConfig(Context c, boolean active, TelephonyManager tm, SubscriptionInfo si, int slotId, int subId, int ss, int serviceType)
	{
		this.slotId = slotId;
		this.subId = subId;
		this.active = active;
		this.simState = ss;
		this.serviceType = serviceType;
		// The APN is queried with the passed state, before loadFromTelephony can overwrite
		// simState.
		this.apn = queryApn(c,subId,simState);
		
		// A manager scoped to this subscription; the carrier fields below read from it.
		TelephonyManager subTelephonyManager = tm.createForSubscriptionId(subId);
		
		// mcc and mnc come from the subscription, then the carrier fields are taken again from the
		// subscription-scoped manager when it exists.
		if(active && si != null) // In use.
		{
			try
			{
				loadFromSubscription(si);
				if(subTelephonyManager != null){
					this.operatorName = ConnectionInformation.getSimCarrierName(subTelephonyManager);
					groupIdPrimary = ConnectionInformation.getSimCarrierId(subTelephonyManager, false, Build.VERSION_CODES.P);
					groupIdSecondary = ConnectionInformation.getSimCarrierId(subTelephonyManager, true, Build.VERSION_CODES.Q);
					subscriberId = ConnectionInformation.getSimSpecificCarrierName(subTelephonyManager);
					simSerial = ConnectionInformation.getSimGroupId(subTelephonyManager, active);
				}
				
				if(operatorName.equals("-32768")) {
					// When the carrier-name lookup gave "-32768", the subscription's display name
					// is used instead.
					operatorName = String.valueOf(si.getDisplayName());
				}
				dataRoaming = si.getDataRoaming();
				simType = si.isEmbedded() ? SimType.SIM_TYPE_ESIM.getValue() : SimType.SIM_TYPE_PHYSICAL.getValue();
			}
			catch(Exception e)
			{
				// Fields assigned before the exception keep their values; only mcc, mnc and the
				// name are set to "-32768".
				Diagnostics.logMessage(LogLevel.ERROR.low, "TU_SIM_Config", "Error trying to retrieve SIM information from SlotID:" + slotId,e);
				this.mcc = "-32768";
				this.mnc = "-32768";
				this.operatorName = "-32768";
			}
		}
		else if(subTelephonyManager != null)
		{
			// Without an active subscription, loadFromTelephony fills the fields and also replaces
			// active, simState and serviceType.
			this.loadFromTelephony(subTelephonyManager,active,serviceType);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	public SimConfig(Context c, TelephonyManager tm, SubscriptionInfo si, int slotId, int subId, int ss, int serviceType,
					 boolean active)
	{
		this.slotId = slotId;
		this.active = active;
		this.simState = ss;
		this.serviceType = serviceType;
		this.subId = subId;
		this.apn = queryApn(c,subId,simState);
		// No later line in this constructor changes simType, so it stays NOT_PERFORMED.
		simType = SimType.SIM_TYPE_NOT_PERFORMED.getValue();
		if(isUsableSlot(ss) && active)
		{
			// The group id is read by reflection only for an active slot in a usable state;
			// otherwise simSerial keeps "-16384".
			simSerial  = lookupGroupId(tm,slotId);
		}
		
		if(active && si != null)
		{
			try
			{
				loadFromSubscription(si);
				// Here the display name always replaces any carrier name.
				this.operatorName = String.valueOf(si.getDisplayName());
				this.dataRoaming = si.getDataRoaming();
			}
			catch(Exception e)
			{
				Diagnostics.logMessage(LogLevel.ERROR.low, "TU_SIM_Config", "Error trying to retrieve SIM information from SlotID:" + slotId,e);
				this.mcc = "-32768";
				this.mnc = "-32768";
				this.operatorName = "-32768";
			}
		}
		else if(isUsableSlot(ss))
		{
			// Inactive but usable slots fall back to the per-slot reflective lookups; unusable
			// inactive slots keep the "-16384" defaults.
			String[] mccmnc = readOperatorCodes(tm, slotId);
			this.mcc = UtilityFunctions.sanitizeVersion(mccmnc[0]);
			this.mnc = UtilityFunctions.sanitizeVersion(mccmnc[1]);
			this.operatorName = readOperatorName(tm, slotId);
		}
	}
	
	public SimConfig(String operatorName, String mcc, String mnc, int slotId, int ss, int serviceType)
	{
		this.slotId = slotId;
		this.simState = ss;
		this.serviceType = serviceType;
		this.mcc = UtilityFunctions.sanitizeVersion(mcc);
		this.mnc = UtilityFunctions.sanitizeVersion(mnc);
		this.operatorName = operatorName;
		// The APN is set to "-32768" without a query; active and subId keep their defaults.
		this.apn = "-32768";
	}
	
	/**
	 * Retrieves the group level 1 identifier for a SIM card.
	 */
	public final String lookupGroupId(TelephonyManager tm,int slotId)
	{
		String sim_group_id = "-32768";
		if(tm != null)
		{
			try
			{
				// Calls getGroupIdLevel1(slotId) through invokeStringMethod, which returns null
				// when that method is absent or fails.
				sim_group_id = invokeStringMethod(tm, "getGroupIdLevel1", slotId);
			}
			catch(Exception e)
			{
				Diagnostics.logMessage(LogLevel.ERROR.low, "TU_SIM_Config", "Error#3 while obtaining SIM config for Slot:" + slotId,e);
				// A null tm skips the lookup and also yields "-32768".
				return "-32768";
			}
			sim_group_id = ConnectionInformation.defaultIfEmpty(sim_group_id);
		}
		
		return sim_group_id;
	}
	
	/**
	 * Call resultant methodName through reflection to fetch string data from TelephonyManager.
	 * @return the result as a string, or null if the method is missing or fails
	 */
	public static String invokeStringMethod(TelephonyManager tm, String methodName, int index) {
		Method method;
		Object[] params;
		String classname = null, name = null;
		
		try
		{
			// A null tm throws here; the catch block logs it, name stays null and the method
			// returns null.
			classname = tm.getClass().getName();
			// 1. Check whether a method exists with the name of methodName in TelephonyManager. If so match against criteria aka takes 1 int parameter.
			for(Method m : Class.forName(classname).getMethods())
			{
				String method_name_from_telManMethods = m.getName();
				// The loop does not break, so if several matching methods exist the last one found
				// wins; overloads with other parameters are skipped.
				if(method_name_from_telManMethods.equals(methodName))
				{
					// 2. check to see if it takes one int parameter.
					Class[] types = m.getParameterTypes();
					if(types.length == 1 && types[0].getName().equals("int"))
					{
						name = method_name_from_telManMethods;
					}
				}
			}
		}
		catch (Exception e)
		{
			Diagnostics.logMessage(LogLevel.WARNING.low,"TU_SIM_Config", "Error in reflection method getOutput.",e);
		}
		// 3. call the discovered method if we can find one.
		if (name != null)
		{
			try
			{
				Class telTypen[] = {int.class};
				// The method is looked up again by exact signature, taking a single primitive int.
				method = Class.forName(classname).getMethod(name, telTypen);
				params = new Object[] { index };
				if (method != null)
				{
					Object result = method.invoke(tm, params);
					if (result != null) {
						// Non-string results are turned into text with toString; a null result
						// falls through to return null.
						return result.toString();
					}
				}
			}
			catch (Exception e)
			{
				Diagnostics.logMessage(LogLevel.WARNING.low,"TU_SIM_Config", "Error in reflection method getOpByReflection.",e);
			}
		}
		return null;
	}
	
	/**
	 * Invokes a no-argument method reflectively and returns its int result, or -1 on failure.
	 */
	public static int invokeIntMethod(Class<?> clazz, String method_name, Object instance)
	{
		Method m;
		try
		{
			m = clazz.getMethod(method_name);
			// A null result fails when unboxed and a non-Integer result fails the cast; both land
			// in the final catch and give -1, which cannot be told apart from a real -1.
			return (Integer)m.invoke(instance);
		}
		catch (NoSuchMethodException e)
		{
			Diagnostics.logMessage(LogLevel.WARNING.low, "TU_SIM_Config", "NoSuchMethodException in " + method_name + " Reflection method.",e);
		}
		catch (IllegalAccessException e)
		{
			Diagnostics.logMessage(LogLevel.WARNING.low, "TU_SIM_Config", "IllegalAccessException in " + method_name + " Reflection method.",e);
		}
		catch (InvocationTargetException e)
		{
			Diagnostics.logMessage(LogLevel.WARNING.low, "TU_SIM_Config", "InvocationTargetException in " + method_name + " Reflection method.",e);
		}
		catch (Exception e)
		{
			Diagnostics.logMessage(LogLevel.WARNING.low, "TU_SIM_Config", "Exception in " + method_name + " Reflection method.",e);
		}
		return -1;
	}
	
	public final String[] readOperatorCodes(TelephonyManager tm, int slotId)
	{
		String mcc, mnc, simOperator = null;
		try
		{
			for(int i = 0; i < numericMethodNames.length; ++i) // order of checking matters a lot here
			{
				simOperator = invokeStringMethod(tm,numericMethodNames[i], slotId);
				// The first name giving a non-empty string stops the search, so a method earlier
				// in the array takes priority.
				if(simOperator != null && simOperator.length() > 0) break;
			}
			// The code must be longer than three characters: "310260" splits into mcc "310" and
			// mnc "260", while a three-character code sets both to "-32768".
			if(simOperator != null && simOperator.length() > 3)
			{
				mcc = simOperator.substring(0,3).toString();
			}
			else
			{
				mcc = "-32768";
			}
			if(simOperator != null && simOperator.length() > 3)
			{
				mnc = simOperator.substring(3).toString();
			}
			else
			{
				mnc = "-32768";
			}
		}
		catch(Exception e)
		{
			Diagnostics.logMessage(LogLevel.ERROR.low, "TU_SIM_Config", "Error#1 while obtaining SIM config for Slot:" + slotId,e);
			mcc = "-32768";
			mnc = "-32768";
		}
		return new String[] { mcc, mnc };
	}
	
	public final String readOperatorName(TelephonyManager tm, int slotId)
	{
		String simOperatorName = null;
		
		try
		{
			for(int i = 0; i < nameMethodNames.length; ++i) // order of checking matters a lot here
			{
				simOperatorName = invokeStringMethod(tm,nameMethodNames[i], slotId);
				if(simOperatorName != null && simOperatorName.length() > 0) break;
			}
			// When every method returned null or empty, the result is "-32768".
			if(simOperatorName != null && !simOperatorName.equals(""))
			{
				return simOperatorName;
			}
			else
			{
				return "-32768";
			}
		}
		catch(Exception e)
		{
			Diagnostics.logMessage(LogLevel.ERROR.low, "TU_SIM_Config", "Error#2 while obtaining SIM config for Slot:" + slotId,e);
			return "-32768";
		}
	}
	
	public final void loadFromSubscription(SubscriptionInfo si)
	{
		// Above API P the string getters are used and sanitized. Otherwise the int getters are
		// converted with String.valueOf, so an mnc of 05 becomes "5".
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
		{
			this.mcc = UtilityFunctions.sanitizeVersion(si.getMccString());
			this.mnc = UtilityFunctions.sanitizeVersion(si.getMncString());
		}
		else
		{
			this.mcc = String.valueOf(si.getMcc());
			this.mnc = String.valueOf(si.getMnc());
		}
	}
	
	/**
	 * Fallback that fills the configuration from the TelephonyManager alone.
	 */
	public final void loadFromTelephony(TelephonyManager tm, boolean active, int serviceState)
	{
		String[] mccmnc = ConnectionInformation.getSimMccMnc(null, tm);
		mcc = UtilityFunctions.sanitizeVersion(mccmnc[0]);
		mnc = UtilityFunctions.sanitizeVersion(mccmnc[1]);
		operatorName = ConnectionInformation.getSimCarrierName(tm);
		groupIdPrimary = ConnectionInformation.getSimCarrierId(tm, false, Build.VERSION_CODES.P);
		groupIdSecondary = ConnectionInformation.getSimCarrierId(tm, true, Build.VERSION_CODES.Q);
		subscriberId = ConnectionInformation.getSimSpecificCarrierName(tm);
		simSerial = ConnectionInformation.getSimGroupId(tm, active);
		this.active = active;
		this.simState = tm.getSimState();
		this.serviceType = serviceState;
		// Being filled from TelephonyManager alone marks an active SIM's type as ERROR and an
		// inactive one's as NOT_PERFORMED.
		this.simType = active ? SimType.SIM_TYPE_ERROR.getValue() : SimType.SIM_TYPE_NOT_PERFORMED.getValue();
	}
	
	/**
	 * Compares mcc, mnc, operator name and SIM state with another configuration.
	 */
	public final boolean matches(SimConfig config)
	{
		// Only the argument's name is sanitized: this name "A_B" matches an argument named "A,B".
		// mcc, mnc and simState must match exactly.
		return this.mcc.equals(config.mcc) && this.mnc.equals(config.mnc) && this.operatorName.equals(config.getSanitizedName()) && this.simState == config.simState;
	}
	
	@Override
	public String toString()
	{
		// For example: "SlotID: 0 SP: Name mcc|mnc: 310|260 SubID: 1 SIM_STATE: 5 SERVICE_TYPE: 7
		// APN: -32768".
		return MessageBuilder.start("SlotID: ")
				.append(slotId)
				.append(" SP: ")
				.append(this.operatorName)
				.append(" mcc|mnc: ")
				.append(mcc)
				.append("|")
				.append(mnc)
				.append(" SubID: ")
				.append(subId)
				.append(" SIM_STATE: ")
				.append(simState)
				.append(" SERVICE_TYPE: ")
				.append(serviceType)
				.append(" APN: ")
				.append(this.apn)
				.toString();

	}
};
