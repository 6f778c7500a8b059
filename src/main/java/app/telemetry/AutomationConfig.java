/*
 * Persists and reads the SDK's automation settings as key/value preferences, one static setter and
 * getter per setting. Every call goes through PreferenceStore and reads SdkState.appContext at the
 * moment of the call. Getters return a built-in default when a key was never written. Several
 * foreground getters fall back to a matching non-foreground getter, so an unset foreground value
 * follows that other setting. Video tests, dynamic tests and ICMP servers are kept as JSON text
 * and parsed on each read, falling back to Defaults or an empty list when parsing fails. A setter
 * and its getter are linked only by using the identical key string.
 */
package app.telemetry;

import com.cyleren.sdk.framework.SdkState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; every value lives in the preference store, so changing a key literal
 * here leaves values written under the old key out of reach of these methods.
 */
public final class AutomationConfig {

  /**
   * Writes "v_test3", the key isVideoTestOverWifiEnabled reads with default false.
   */
  public static void setVideoTestOverWifiEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"v_test3",value);
  }

  /**
   * Reads "wv_0", which setCollectingInformationElements writes; false until written.
   */
  public static boolean isCollectingInformationElements(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"wv_0",false);
  }

  /**
   * Shares its key with isThroughputTestOverCellularEnabled, which returns false until this is
   * called.
   */
  public static void setThroughputTestOverCellularEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled()",value);
  }

  /**
   * When unset, returns Defaults.exportLogsWithDataDefault; setExportErrorLogsWithData writes the
   * same key.
   */
  public static boolean isExportErrorLogsWithData(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isExportingLogsWithData()",Defaults.exportLogsWithDataDefault);
  }

  /**
   * Reads "diag_0", defaulting to false.
   */
  public static boolean getDiagnostics(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"diag_0",false);
  }

  /**
   * Shares "tut_test_1" with setPeriodicServerResponseTestRandomizationFactor; 0 when unset.
   */
  public static int getPeriodicServerResponseTestRandomizationFactor(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"tut_test_1", 0);
  }

  /**
   * The default of 86400 applies only until setTimestampRoundToSeconds writes "t_test4".
   */
  public static int getTimestampRoundToSeconds(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"t_test4", 86400);
  }

  /**
   * Returns the raw text stored by setIcmpTestArguments unchanged, or an empty string when unset.
   */
  public static String getIcmpTestArguments(){
    return PreferenceStore.getPreferenceString(SdkState.appContext,"i_test6","");
  }

  /**
   * Returns 5 until setIcmpTracerouteNodeTimeout writes "i_test10".
   */
  public static int getIcmpTracerouteNodeTimeout(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"i_test10",5);
  }

  /**
   * The double is stored as its String.valueOf text, so 0.5 becomes "0.5".
   * getUnfavourableAppStandbyBucketDeltaFactor parses it back with Double.valueOf.
   */
  public static void setUnfavourableAppStandbyBucketDeltaFactor(double adaptiveSampling2){
    PreferenceStore.setStringPreference(SdkState.appContext,"asb_2", String.valueOf(adaptiveSampling2));
  }

  /**
   * Read by getForegroundMinVideoWiFiTestDelta. Until this is written, that getter returns
   * getMinVideoWiFiTestDelta instead.
   */
  public static void setForegroundMinVideoWiFiTestDelta(int frequency){
    PreferenceStore.setIntPreference(SdkState.appContext,"f_test11", frequency);
  }

  /**
   * Writes "i_test13", which getIcmpTracerouteTestTimeout reads with default 60.
   */
  public static void setIcmpTracerouteTestTimeout(int timeout){
    PreferenceStore.setIntPreference(SdkState.appContext,"i_test13",timeout);
  }

  /**
   * Paired with getPeriodicThroughputTestRandomizationFactor through "tut_test_0", which reads 0
   * when unset.
   */
  public static void setPeriodicThroughputTestRandomizationFactor(int timer){
    PreferenceStore.setIntPreference(SdkState.appContext,"tut_test_0", timer);
  }

  /**
   * Writes "v_test15". getConnectivityVideoTestDelta returns this value, and
   * getForegroundConnectivityVideoTestDelta uses it as its fallback.
   */
  public static void setConnectivityVideoTestDelta(int timeout){
    PreferenceStore.setIntPreference(SdkState.appContext,"v_test15",timeout);
  }

  /**
   * getVideoTests reads "v_test11" back through PreferenceStore.getStringList and
   * UtilityFunctions.stringListToIntegers as the global network-type filter for video tests.
   */
  public static void setVideoNetworkTypeFilter(String userAgent){
    PreferenceStore.setStringPreference(SdkState.appContext,"v_test11",userAgent);
  }

  /**
   * Writes the key isHistoricalsEnabled reads; that getter returns false until this is called.
   */
  public static void setHistoricalsEnabled(boolean frequency){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"t_test1",frequency);
  }

  /**
   * Cellular counterpart of isServerResponseTestOverWifiEnabled; both return false until their
   * setters run.
   */
  public static boolean isServerResponseTestOverCellularEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isServerResponseTestOverCellularEnabled()",false);
  }

  /**
   * Long-valued. getForegroundMinResponseTestDelta reads "f_test7" and falls back to
   * getMinResponseTestDelta while it is unset.
   */
  public static void setForegroundMinResponseTestDelta(long frequency){
    PreferenceStore.setLongPreference(SdkState.appContext,"f_test7", frequency);
  }

  /**
   * Paired with isThroughputTestOverWifiEnabled, which defaults to false.
   */
  public static void setThroughputTestOverWifiEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isThroughputOverWifiEnabled()",value);
  }

  /**
   * When unset, returns Defaults.exportOnCellularDefault; setExportOnCellular writes the same key.
   */
  public static boolean isExportOnCellular(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isExportingOnCellular()",Defaults.exportOnCellularDefault);
  }

  /**
   * Returns 3 until setIcmpTracerouteTestCount writes "i_test14".
   */
  public static int getIcmpTracerouteTestCount(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"i_test14",3);
  }

  /**
   * Takes a boxed Boolean. isExportOnWifi reads the same key and falls back to
   * Defaults.exportOnWifiDefault.
   */
  public static void setExportOnWifi(Boolean shouldExport){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isExportingOnWifi()",shouldExport);
  }

  /**
   * Written by setTurnOffBackgroundCollection through "qos_0"; false when unset.
   */
  public static boolean isBackgroundCollectionTurnedOff(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"qos_0",false);
  }

  /**
   * Returns 5 until setIcmpTestCount writes "i_test3".
   */
  public static int getIcmpTestCount(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"i_test3",5);
  }

  /**
   * getPeriodicThroughputTestFrequency reads this key and returns 300 while it is unset.
   */
  public static void setPeriodicThroughputTestFrequency(int value){
    PreferenceStore.setIntPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.getPeriodicThroughputTestFrequency()",value);
  }

  /**
   * Stores the raw text. getIcmpTestServers later parses it as a JSON array of objects carrying
   * "icmpTestUrl", and text that fails that parse yields an empty server list there.
   */
  public static void setIcmpTestServers(String icmpTest7){
    PreferenceStore.setStringPreference(SdkState.appContext,"i_test7", icmpTest7);
  }

  /**
   * Long default of 104857600L until setTransceivedBytesRoundToBytes writes "t_test6".
   */
  public static long getTransceivedBytesRoundToBytes(){
    return PreferenceStore.getLongPreference(SdkState.appContext,"t_test6",104857600L);
  }

  /**
   * getInclusiveFavourableAppStandbyBucket reads "asb_1" and returns 30 while it is unset.
   */
  public static void setInclusiveFavourableAppStandbyBucket(int adaptiveSampling1){
    PreferenceStore.setIntPreference(SdkState.appContext,"asb_1",adaptiveSampling1);
  }

  /**
   * Returns false until setServerResponseTestOverWifiEnabled writes the key.
   */
  public static boolean isServerResponseTestOverWifiEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isServerResponseTestOverWifiEnabled()",false);
  }

  /**
   * Stored with setStringList under its own key. This key is separate from "v_test10", which
   * getVideoTests reads as the video MCC filter.
   */
  public static void setMccTestFilter(ArrayList<String> filter){
    PreferenceStore.setStringList(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.getMCCCountryTestFilter()",filter);
  }

  /**
   * setFavourableAppStandbyBucketDeltaFactor stores the value as text. When unset, the default
   * "1.0" parses to 1.0. Stored text that is not a number makes Double.valueOf throw
   * NumberFormatException to the caller.
   */
  public static double getFavourableAppStandbyBucketDeltaFactor(){
    return Double.valueOf(PreferenceStore.getPreferenceString(SdkState.appContext,"asb_3", String.valueOf(1.0)));
  }

  /**
   * isIcmpTestWithServerResponseTestEnabled defaults to true, so writing false here is how that
   * flag is turned off.
   */
  public static void setIcmpTestWithServerResponseTestEnabled(boolean frequency){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"i_test1",frequency);
  }

  /**
   * Returns 200 until setIcmpTracerouteTestPeriod writes "i_test12".
   */
  public static int getIcmpTracerouteTestPeriod(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"i_test12",200);
  }

  /**
   * isEthernetAsWifiEnabled reads "qos_2" and returns false while it is unset.
   */
  public static void setEthernetAsWifiEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"qos_2",value);
  }

  /**
   * Read by getForegroundMinWiFiThroughputTestDelta, which falls back to
   * getMinWiFiThroughputTestDelta until this is written.
   */
  public static void setForegroundMinWiFiThroughputTestDelta(int frequency){
    PreferenceStore.setIntPreference(SdkState.appContext,"f_test9", frequency);
  }

  /**
   * When unset, returns Defaults.exportOnWifiDefault.
   */
  public static boolean isExportOnWifi(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isExportingOnWifi()",Defaults.exportOnWifiDefault);
  }

  /**
   * Uses the same key, "tut_test_1", as getPeriodicServerResponseTestRandomizationFactor.
   */
  public static void setPeriodicServerResponseTestRandomizationFactor(int timer){
    PreferenceStore.setIntPreference(SdkState.appContext,"tut_test_1", timer);
  }

  /**
   * setCollectingServiceStateCellular writes "qos_6"; false when unset.
   */
  public static boolean isCollectingServiceStateCellular(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"qos_6",false);
  }

  /**
   * Written as a single string. getVideoTests reads "v_test8" through getStringList as the global
   * SSID filter for video tests.
   */
  public static void setVideoSsidTestFilter(String icmpTest8){
    PreferenceStore.setStringPreference(SdkState.appContext,"v_test8", icmpTest8);
  }

  /**
   * Key "i_test5_1", default 1000; setIcmpTestPeriod writes the same key.
   */
  public static int getIcmpTestPeriod(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"i_test5_1", 1000);
  }

  /**
   * Shares its key with setThroughputTestOverCellularEnabled.
   */
  public static boolean isThroughputTestOverCellularEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled()",false);
  }

  /**
   * Returns 86400 until setPeriodicVideoTestFrequency writes "v_test13".
   */
  public static int getPeriodicVideoTestFrequency(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"v_test13",86400);
  }

  /**
   * isDltpDiagnosticEnabled reads "qos_3" and returns false while it is unset.
   */
  public static void setDltpDiagnosticEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"qos_3",value);
  }

  /**
   * getInformationElementsByteLimit returns 0 until this is written.
   */
  public static void setInformationElementsByteLimit(int value){
    PreferenceStore.setIntPreference(SdkState.appContext,"wv_2",value);
  }

  /**
   * Returns 60 until setIcmpTracerouteTestTimeout writes "i_test13".
   */
  public static int getIcmpTracerouteTestTimeout(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"i_test13",60);
  }

  public static void setDownloadMonitorCollectionRate(int timer){
    PreferenceStore.setIntPreference(SdkState.appContext,"tut_test_11", timer);
  }

  /**
   * Returns false until setCollectingSecondaryCellChangeTrigger writes "tut_test_9".
   */
  public static boolean isCollectingSecondaryCellChangeTrigger(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"tut_test_9", false);
  }

  /**
   * Writes the passive-mode key. isPassiveTestEnabled falls back to Defaults.passiveModeDefault
   * while this key is unset.
   */
  public static void setPassiveTestEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled()",value);
  }

  /**
   * Replaces the 86400 that getPeriodicVideoTestFrequency otherwise returns.
   */
  public static void setPeriodicVideoTestFrequency(int timeout){
    PreferenceStore.setIntPreference(SdkState.appContext,"v_test13",timeout);
  }

  /**
   * Long-valued; getIcmpTimeout returns 10L until this is written.
   */
  public static void setIcmpTimeout(long icmpTest8){
    PreferenceStore.setLongPreference(SdkState.appContext,"i_test8", icmpTest8);
  }

  /**
   * Default chain: the stored "f_test1" if present, else the stored "qos_1", else 0. With only
   * setConnectivityQoSTestDelta(120) called, this returns 120. After
   * setForegroundConnectivityQoSTestDelta(30), it returns 30 whatever "qos_1" holds. The fallback
   * getter runs on every call because it is evaluated as an argument.
   */
  public static int getForegroundConnectivityQoSTestDelta(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"f_test1", getConnectivityQoSTestDelta());
  }

  /**
   * Defaults to true, unlike most flags here.
   */
  public static boolean isIcmpTestWithServerResponseTestEnabled() {
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"i_test1", true);
  }

  public static boolean isThroughputTestOverWifiEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isThroughputOverWifiEnabled()",false);
  }

  /**
   * getIcmpTestArguments returns this text unchanged.
   */
  public static void setIcmpTestArguments(String icmpTest6){
    PreferenceStore.setStringPreference(SdkState.appContext,"i_test6",icmpTest6);
  }

  public static void setIcmpTestCount(int pingTestForks){
    PreferenceStore.setIntPreference(SdkState.appContext,"i_test3", pingTestForks);
  }

  public static String getIcmpTestUrl(){
    return PreferenceStore.getPreferenceString(SdkState.appContext,"i_test2", "www.google.com");
  }

  /**
   * Returns 30 until setInclusiveFavourableAppStandbyBucket writes "asb_1".
   */
  public static int getInclusiveFavourableAppStandbyBucket(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"asb_1", 30);
  }

  /**
   * Stored with setStringList under the MCCMNC key. This key is separate from "v_test9", which
   * getVideoTests reads for video tests.
   */
  public static void setMccmncTestFilter(ArrayList<String> filter){
    PreferenceStore.setStringList(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.getMCCMNCTestFilter()",filter);
  }

  /**
   * Stores the raw JSON text that getVideoTests parses on every read. Text that fails to parse
   * makes getVideoTests log the error and return Defaults.videoDefault.
   */
  public static void setVideoTests(String value){
    PreferenceStore.setStringPreference(SdkState.appContext,"v_test6",value);
  }

  /**
   * getInformationElementsCount returns 0 until this is written.
   */
  public static void setInformationElementsCount(int value){
    PreferenceStore.setIntPreference(SdkState.appContext,"wv_1",value);
  }

  /**
   * getHistoricalSamplingPeriod returns 30 until this is written.
   */
  public static void setHistoricalSamplingPeriod(int frequency){
    PreferenceStore.setIntPreference(SdkState.appContext,"t_test2",frequency);
  }

  /**
   * isPeriodicExportEnabled defaults to true, so writing false is what turns periodic export off.
   */
  public static void setPeriodicExportEnabled(boolean isPeriodicExport){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isPeriodicExportEnabled()",isPeriodicExport);
  }

  public static void setExportOnCellular(boolean shouldExport){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isExportingOnCellular()",shouldExport);
  }

  /**
   * isPeriodicPassiveTestEnabled reads "p_test1" and returns false while it is unset.
   */
  public static void setPeriodicPassiveTestEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"p_test1",value);
  }

  /**
   * Returns false until setTracerouteWithServerResponseTestEnabled writes "i_test9".
   */
  public static boolean isTracerouteWithServerResponseTestEnabled() {
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"i_test9",false);
  }

  /**
   * setCollectingServiceStateWifi writes "qos_5"; false when unset.
   */
  public static boolean isCollectingServiceStateWifi(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"qos_5",false);
  }

  /**
   * Parsed the same way as the favourable factor. The stored "asb_2" text, or "1.0" when unset,
   * goes through Double.valueOf, and non-numeric text throws NumberFormatException.
   */
  public static double getUnfavourableAppStandbyBucketDeltaFactor(){
    return Double.valueOf(PreferenceStore.getPreferenceString(SdkState.appContext,"asb_2", String.valueOf(1.0)));
  }

  public static boolean isPassiveTestEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled()",Defaults.passiveModeDefault);
  }

  /**
   * Returns 0 when setInformationElementsByteLimit has not run.
   */
  public static int getInformationElementsByteLimit(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"wv_2",0);
  }

  public static int getHistoricalSamplingPeriod(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"t_test2", 30);
  }

  /**
   * Same default chain as getForegroundConnectivityQoSTestDelta: "f_test2" if stored, else
   * "v_test15", else 0.
   */
  public static int getForegroundConnectivityVideoTestDelta(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"f_test2", getConnectivityVideoTestDelta());
  }

  /**
   * Returns 56 until setIcmpTestSize writes "i_test4".
   */
  public static int getIcmpTestSize(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"i_test4", 56);
  }

  /**
   * getSrPostDelay reads "tut_test_4" and returns 0 while it is unset.
   */
  public static void setSrPostDelay(int timer){
    PreferenceStore.setIntPreference(SdkState.appContext,"tut_test_4", timer);
  }

  /**
   * getDltpPostDelay reads "tut_test_2" and returns 0 while it is unset.
   */
  public static void setDltpPostDelay(int timer){
    PreferenceStore.setIntPreference(SdkState.appContext,"tut_test_2", timer);
  }

  public static void setIcmpTestPeriod(int timeout){
    PreferenceStore.setIntPreference(SdkState.appContext,"i_test5_1",timeout);
  }

  /**
   * Also the fallback for getForegroundMinCellularThroughputTestDelta while "f_test8" is unset.
   */
  public static void setMinCellularThroughputTestDelta(int timer){
    PreferenceStore.setIntPreference(SdkState.appContext,"tut_test_5", timer);
  }

  public static boolean isDltpDiagnosticEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"qos_3",false);
  }

  /**
   * Long-valued. Feeds getMinPassiveTestDelta and, through it, the fallback of
   * getForegroundMinPassiveTestDelta.
   */
  public static void setMinPassiveTestDelta(long value){
    PreferenceStore.setLongPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.getMinPassiveTestDelta()",value);
  }

  /**
   * isAppStandbyBucketDeltaFactorEnabled reads "asb_0" and returns false while it is unset.
   */
  public static void setAppStandbyBucketDeltaFactorEnabled(boolean adaptiveSampling0){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"asb_0",adaptiveSampling0);
  }

  /**
   * isQoSTestOnLocationChangeEnabled falls back to Defaults.qosOnLocationChangeDefault until this
   * is written.
   */
  public static void setQoSTestOnLocationChangeEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange()",value);
  }

  public static int getInformationElementsCount(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"wv_1",0);
  }

  public static void setIcmpTestUrl(String icmpTest2){
    PreferenceStore.setStringPreference(SdkState.appContext,"i_test2",icmpTest2);
  }

  /**
   * Returns 0 until setUltpPostDelay writes "tut_test_3".
   */
  public static int getUltpPostDelay(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"tut_test_3", 0);
  }

  /**
   * Defaults to true when setPeriodicExportEnabled has not run.
   */
  public static boolean isPeriodicExportEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isPeriodicExportEnabled()",true);
  }

  /**
   * getPeriodicServerResponseTestFrequency returns 60 until this is written.
   */
  public static void setPeriodicServerResponseTestFrequency(int responseFrequency){
    PreferenceStore.setIntPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency()", responseFrequency);
  }

  /**
   * Stores the text of ArrayList.toString, so a list of "a" and "b" is saved as "[a, b]". That
   * text is neither a JSON array of quoted strings nor a setStringList value. A null list throws
   * NullPointerException.
   */
  public static void setNetworkTypeFilter(ArrayList<String> filter){
    PreferenceStore.setStringPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.nTYpe",filter.toString());
  }

  /**
   * Default chain: "f_test8" if stored, else "tut_test_5", else 0.
   */
  public static int getForegroundMinCellularThroughputTestDelta(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"f_test8", getMinCellularThroughputTestDelta());
  }

  /**
   * Returns false until setVideoTestOverCellularEnabled writes "v_test4".
   */
  public static boolean isVideoTestOverCellularEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"v_test4", false);
  }

  /**
   * isPeriodicServerResponseTestEnabled defaults to true, so writing false disables it.
   */
  public static void setPeriodicServerResponseTestEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled()",value);
  }

  public static void setIcmpTestSize(int packetSize){
    PreferenceStore.setIntPreference(SdkState.appContext,"i_test4", packetSize);
  }

  public static int getMinCellularThroughputTestDelta(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"tut_test_5", 0);
  }

  /**
   * Returns false until setUltpDiagnosticEnabled writes "qos_4".
   */
  public static boolean isUltpDiagnosticEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"qos_4",false);
  }

  public static void setCollectingInformationElements(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"wv_0",value);
  }

  public static void setTimestampRoundToSeconds(int frequency){
    PreferenceStore.setIntPreference(SdkState.appContext,"t_test4",frequency);
  }

  /**
   * Defaults to true, unlike the other "sci_" flags.
   */
  public static boolean isAllowNullCellIdentifierInserts(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"sci_3", true);
  }

  /**
   * Expands the stored video-test JSON into CellStateInput objects. It passes along global filters
   * read from "v_test10", "v_test9", "v_test8", "v_test11" and "v_test7", plus the "v_test14"
   * value (default 10), which parseVideoTests receives as its timeout.
   */
  public static List<CellStateInput> getVideoTests(){
    // When "v_test6" is unset, the text of Defaults.videoDefault.toString() goes through the same
    // parsing and checks as stored text.
    String videoTests = PreferenceStore.getPreferenceString(SdkState.appContext,"v_test6", Defaults.videoDefault.toString());
    try {
      JSONArray jArray = new JSONArray(videoTests);
      // An empty array returns Defaults.videoDefault rather than an empty list, so storing "[]"
      // brings the defaults back.
      if (jArray.length() == 0){
        return Defaults.videoDefault;
      }
      // The filters are read once per call. Any exception, from reading them or from
      // parseVideoTests, ends in the catch. An empty list from parseVideoTests, when every entry
      // was skipped, is returned as is.
      return parseVideoTests(jArray,
          PreferenceStore.getStringList(SdkState.appContext,"v_test10",Defaults.mccCountryFilterDefault),
          PreferenceStore.getStringList(SdkState.appContext,"v_test9",Defaults.mccMncFilterDefault),
          PreferenceStore.getStringList(SdkState.appContext,"v_test8",Defaults.ssidFilterDefault),
          UtilityFunctions.stringListToIntegers(PreferenceStore.getStringList(SdkState.appContext,"v_test11",Defaults.typeFilterDefault)),
          PreferenceStore.getArrayListPreference(SdkState.appContext,"v_test7",Defaults.videoFilterDefault),PreferenceStore.getIntPreference(SdkState.appContext,"v_test14",10)
      );
    } catch (Exception e) {
      // The exception is logged and swallowed; control then reaches the default return below.
      Logger.logException("TNAT_SDK_AutomationConfiguration","Error retrieving video tests.",e);
    }
    return Defaults.videoDefault;
  }

  public static boolean isVideoTestOnConnectivityChangeEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"v_test2", false);
  }

  public static int getConnectivityQoSTestDelta(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"qos_1", 0);
  }

  /**
   * Long default chain: "f_test6" if stored, else the stored passive delta, else 0L.
   */
  public static long getForegroundMinPassiveTestDelta(){
    return PreferenceStore.getLongPreference(SdkState.appContext,"f_test6",getMinPassiveTestDelta());
  }

  public static void setDownloadThroughputRoundToKbps(int frequency){
    PreferenceStore.setIntPreference(SdkState.appContext,"t_test5",frequency);
  }

  public static void setIcmpTracerouteFirstHopCellular(int value){
    PreferenceStore.setIntPreference(SdkState.appContext,"i_test16",value);
  }

  public static long getIcmpTimeout(){
    return PreferenceStore.getLongPreference(SdkState.appContext,"i_test8", 10L);
  }

  public static long getMinPassiveTestDelta(){
    return PreferenceStore.getLongPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.getMinPassiveTestDelta()", 0L);
  }

  public static void setMinVideoCellularTestDelta(int timeout){
    PreferenceStore.setIntPreference(SdkState.appContext,"tut_test_7", timeout);
  }

  public static void setUploadMonitorCollectionRate(int timer){
    PreferenceStore.setIntPreference(SdkState.appContext,"tut_test_12",timer);
  }

  public static void setMinResponseTestDelta(long value){
    PreferenceStore.setLongPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.getMinResponseTestDelta()",value);
  }

  public static void setCollectingSCIOnPassive(boolean frequency){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"sci_0",frequency);
  }

  public static void setAllowNullCellIdentifierInserts(boolean frequency){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"sci_3",frequency);
  }

  public static boolean isVideoTestOverWifiEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"v_test3", false);
  }

  public static void setIcmpTracerouteIPv4Mask(String destinationAddress){
    PreferenceStore.setStringPreference(SdkState.appContext,"i_test18",destinationAddress);
  }

  public static boolean isAppStandbyBucketDeltaFactorEnabled(){
    return  PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"asb_0", false);
  }

  public static boolean isPeriodicPassiveTestEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"p_test1", false);
  }

  public static long getMinResponseTestDelta(){
    return PreferenceStore.getLongPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.getMinResponseTestDelta()",0L);
  }

  public static void setSsidTestFilter(ArrayList<String> filter){
    PreferenceStore.setStringList(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.getSSIDTestFilter()",filter);
  }

  /**
   * Long default chain: "f_test7" if stored, else the stored response delta, else 0L.
   */
  public static long getForegroundMinResponseTestDelta(){
    return PreferenceStore.getLongPreference(SdkState.appContext,"f_test7",getMinResponseTestDelta());
  }

  public static int getIcmpTracerouteFirstHopCellular(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"i_test16",1);
  }

  public static void setUltpPostDelay(int timer){
    PreferenceStore.setIntPreference(SdkState.appContext,"tut_test_3", timer);
  }

  public static void setPeriodicThroughputTestEnabled(boolean periodicEnabled){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled()",periodicEnabled);
  }

  public static void setIcmpTracerouteFirstHopWifi(int timeout){
    PreferenceStore.setIntPreference(SdkState.appContext,"i_test17",timeout);
  }

  public static void setMinVideoWiFiTestDelta(int timeout){
    PreferenceStore.setIntPreference(SdkState.appContext,"tut_test_8", timeout);
  }

  /**
   * The stored int is used as an index into the array from IndexCodec.valuesOf(3). When unset, the
   * index is IndexCodec.indexOf(1). A stored index outside that array throws
   * ArrayIndexOutOfBoundsException. isDataCollectionAllowed compares the result with 3.
   */
  public static int getConnectionState(){
    int index = PreferenceStore.getIntPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.wasCollectionConsentGiven", IndexCodec.indexOf(1));
    return IndexCodec.valuesOf(3)[index];
  }

  public static boolean isCollectOnlyRegisteredCells(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"sci_2", false);
  }

  public static void setCollectingServiceStateCellular(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"qos_6",value);
  }

  public static void setCollectOnlyRegisteredCells(boolean frequency){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"sci_2",frequency);
  }

  /**
   * Returns 86400 until setMinVideoCellularTestDelta writes "tut_test_7". This value is also the
   * fallback for getForegroundMinVideoCellularTestDelta.
   */
  public static int getMinVideoCellularTestDelta(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"tut_test_7", 86400);
  }

  public static int getConnectivityVideoTestDelta(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"v_test15",0);
  }

  /**
   * Defaults to true; setCollectingSecondaryCellInfo writes the same key.
   */
  public static boolean isCollectingSecondaryCellInfo(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.scInfo", true);
  }

  public static boolean isPeriodicServerResponseTestEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled()", true);
  }

  public static void setUploadThroughputTestUrlSuffixRange(int timer){
    PreferenceStore.setIntPreference(SdkState.appContext,"tut_test_10", timer);
  }

  public static void setForegroundConnectivityQoSTestDelta(int frequency){
    PreferenceStore.setIntPreference(SdkState.appContext,"f_test1", frequency);
  }

  /**
   * Default chain: "f_test10" if stored, else "tut_test_7", else 86400.
   */
  public static int getForegroundMinVideoCellularTestDelta(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"f_test10", getMinVideoCellularTestDelta());
  }

  public static int getIcmpTracerouteFirstHopWifi(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"i_test17",1);
  }

  /**
   * Returns 86400 until setMinVideoWiFiTestDelta writes "tut_test_8".
   */
  public static int getMinVideoWiFiTestDelta(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"tut_test_8", 86400);
  }

  public static void setSecondaryCellTimeDelta(long frequency){
    PreferenceStore.setLongPreference(SdkState.appContext,"sci_1",frequency);
  }

  public static void setIcmpTracerouteIPMaskCount(int timeout){
    PreferenceStore.setIntPreference(SdkState.appContext,"i_test20",timeout);
  }

  public static void setMinWiFiThroughputTestDelta(int timer){
    PreferenceStore.setIntPreference(SdkState.appContext,"tut_test_6", timer);
  }

  public static void setVideoStreamErrorLimit(int timeout){
    PreferenceStore.setIntPreference(SdkState.appContext,"v_test14",timeout);
  }

  public static void setIcmpTracerouteIPv6Mask(String sourceAddressToBind){
    PreferenceStore.setStringPreference(SdkState.appContext,"i_test19",sourceAddressToBind);
  }

  public static void setCollectingSecondaryCellInfo(boolean scInfo){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.scInfo",scInfo);
  }

  public static void setTracerouteWithServerResponseTestEnabled(boolean icmpTest9){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"i_test9",icmpTest9);
  }

  public static int getMinWiFiThroughputTestDelta(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"tut_test_6", 0);
  }

  public static void setQoSTestOnConnectivityChangeEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled()",value);
  }

  public static boolean isCollectingSCIOnPassive(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"sci_0", false);
  }

  /**
   * Defaults to true, so setPeriodicThroughputTestEnabled(false) is needed to turn it off.
   */
  public static boolean isPeriodicThroughputTestEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled()", true);
  }

  /**
   * Returns 2 until setHistoricalEntriesPerTechnology writes "t_test3".
   */
  public static int getHistoricalEntriesPerTechnology(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"t_test3", 2);
  }

  public static long getSecondaryCellTimeDelta(){
    return PreferenceStore.getLongPreference(SdkState.appContext,"sci_1",0L);
  }

  /**
   * Default chain: "f_test11" if stored, else "tut_test_8", else 86400.
   */
  public static int getForegroundMinVideoWiFiTestDelta(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"f_test11", getMinVideoWiFiTestDelta());
  }

  public static int getIcmpTracerouteIPMaskCount(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"i_test20",0);
  }

  /**
   * Returns 1440 until setExportFrequency writes the key.
   */
  public static int getExportFrequency(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency()",1440);
  }

  public static int getDltpPostDelay(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"tut_test_2", 0);
  }

  public static void setIcmpTracerouteMaxHopCount(int maxTtl){
    PreferenceStore.setIntPreference(SdkState.appContext,"i_test11", maxTtl);
  }

  public static void setHistoricalEntriesPerTechnology(int frequency){
    PreferenceStore.setIntPreference(SdkState.appContext,"t_test3",frequency);
  }

  /**
   * Returns 30 until setPeriodicPassiveTestFrequency writes "p_test2".
   */
  public static int getPeriodicPassiveTestFrequency(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"p_test2", 30);
  }

  public static void setForegroundConnectivityVideoTestDelta(int frequency){
    PreferenceStore.setIntPreference(SdkState.appContext,"f_test2", frequency);
  }

  public static void setCollectingServiceStateWifi(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"qos_5",value);
  }

  public static void setCollectingSecondaryCellChangeTrigger(boolean enabled){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"tut_test_9",enabled);
  }

  public static int getPeriodicPassiveTestRandomizationFactor(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"p_test3", 0);
  }

  public static void setTransceivedBytesRoundToBytes(long maxDownstream){
    PreferenceStore.setLongPreference(SdkState.appContext,"t_test6",maxDownstream);
  }

  public static boolean isCollectingWifiScans() {
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isCollectingWifiScans()", false);
  }

  public static boolean isPeriodicVideoTestEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"v_test12",false);
  }

  public static int getPeriodicThroughputTestRandomizationFactor(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"tut_test_0", 0);
  }

  public static void setVideoLocationFilter(String value){
    PreferenceStore.setStringPreference(SdkState.appContext,"v_test7",value);
  }

  /**
   * Default chain: "f_test9" if stored, else "tut_test_6", else 0.
   */
  public static int getForegroundMinWiFiThroughputTestDelta(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"f_test9", getMinWiFiThroughputTestDelta());
  }

  public static String getIcmpTracerouteIPv4Mask(){
    return PreferenceStore.getPreferenceString(SdkState.appContext,"i_test18","255.255.255.255");
  }

  /**
   * Returns 300 until setPeriodicThroughputTestFrequency writes the key.
   */
  public static int getPeriodicThroughputTestFrequency(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.getPeriodicThroughputTestFrequency()",300);
  }

  public static void setServerResponseTestOverCellularEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isServerResponseTestOverCellularEnabled()",value);
  }

  public static void setIcmpTracerouteNodeTimeout(int ttl){
    PreferenceStore.setIntPreference(SdkState.appContext,"i_test10", ttl);
  }

  public static void setExportFrequency(int value){
    PreferenceStore.setIntPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency()",value);
  }

  /**
   * Builds one CellStateInput per usable entry, in array order. Entries that lack required keys
   * are skipped silently, but a wrongly typed required field throws out of the method. The timeout
   * argument is passed unchanged to every test built.
   */
  public static List<CellStateInput> parseVideoTests(JSONArray videoURLStrings, ArrayList<String> mccFilters,
                                                     ArrayList<String> mccmncFilters, ArrayList<String> ssidFilters,
                                                     ArrayList<Integer> interfaceFilters, ArrayList<Double[]> locationFilters,int timeout) throws Exception {

    ArrayList<CellStateInput> videoTests = new ArrayList<>();

    for (int i = 0; i < videoURLStrings.length(); i++) {
      // org.json's getJSONObject throws JSONException for an element that is not an object, so one
      // such element aborts the whole parse instead of being skipped.
      JSONObject testDictionary = videoURLStrings.getJSONObject(i);
      // All four keys are required. An entry such as {"videoTestType":1,"videoTestLinkV3":"u"},
      // which lacks timeout and size, is dropped.
      if (testDictionary != null && testDictionary.has("videoTestType") && testDictionary.has("videoTestLinkV3") && testDictionary.has("videoTestTimeout") && testDictionary.has("videoTestSize")) {
        int testType = testDictionary.getInt("videoTestType");
        // Types 1, 2 and 3 additionally require "videoTestIdentifier".
        if ((testType == 1 || testType == 2 || testType == 3) && !testDictionary.has("videoTestIdentifier")) {
          continue;
        }
        // Types that CellStateInput.isVideoType accepts also need "videoPlaybackLength". A type
        // can meet both checks and so need both extra keys.
        if (CellStateInput.isVideoType(testType) && !testDictionary.has("videoPlaybackLength")) {
          continue;
        }
        ArrayList<String[]> decoderParams = new ArrayList<>();
        // Start from the global filters. Tests without an override hold references to the very
        // same list objects, so a change to one of those lists is seen by all such tests.
        ArrayList<String> testMCCFilter = mccFilters;
        ArrayList<String> testMCCMNCFilter = mccmncFilters;
        ArrayList<String> testSSIDFilter = ssidFilters;
        ArrayList<Integer> testInterfaceFilter = interfaceFilters;
        ArrayList<Double[]> testLocationFilter = locationFilters;

        // A per-test filter key, when present, replaces the global filter for this test entirely;
        // the two are not merged.
        if (testDictionary.has("videoMccTestFilter")) {
          testMCCFilter = UtilityFunctions.jsonArrayToStrings(testDictionary.getJSONArray("videoMccTestFilter"));
        }
        if (testDictionary.has("videoMccmncTestFilter")) {
          testMCCMNCFilter = UtilityFunctions.jsonArrayToStrings(testDictionary.getJSONArray("videoMccmncTestFilter"));
        }
        if (testDictionary.has("videoSsidTestFilter")) {
          testSSIDFilter = UtilityFunctions.jsonArrayToStrings(testDictionary.getJSONArray("videoSsidTestFilter"));
        }
        if (testDictionary.has("videoNetworkTypeFilter")) {
          testInterfaceFilter = UtilityFunctions.jsonArrayToIntegers(testDictionary.getJSONArray("videoNetworkTypeFilter"));
        }
        if (testDictionary.has("videoTestLocationFilter")) {
          testLocationFilter = UtilityFunctions.parseLocationFilters(testDictionary.getJSONArray("videoTestLocationFilter"));
        }
        if (testDictionary.has("videoURLDecoderValues")) {
          JSONArray decoderValues = testDictionary.getJSONArray("videoURLDecoderValues");
          // A fresh list per entry, so only this entry's pairs are kept.
          decoderParams = new ArrayList<>();
          if (decoderValues != null) {
            // This inner catch keeps the pairs read before a failure and still lets the test be
            // built, unlike an error in the required fields.
            try {
              // Each entry is a two-element array; other lengths are skipped
              for (int j = 0; j < decoderValues.length(); j++) {
                // An element that is not an array throws here, which stops decoding through the
                // catch below.
                JSONArray pair = decoderValues.getJSONArray(j);
                if (pair.length() == 2) {
                  // For [["a","b"],["c"]], only ("a","b") is added.
                  decoderParams.add(new String[]{pair.getString(0), pair.getString(1)});
                }
              }
            } catch (Exception e) {
              Logger.logException("TUUtilityFunctions", " JSONException getting Decoder Params: ", e);
            }
          }
        }
        // Stays null when the entry has no cookie key.
        String cookie = null;
        if (testDictionary.has("videoTestCookie")) {
          cookie = testDictionary.getString("videoTestCookie");
        }
        // Stays null when the key is absent. Otherwise the value is read with getString and
        // reparsed into a JSONObject; text that is not a JSON object throws out of this method.
        Map<String,String> adaptiveDefaults = null;
        if (testDictionary.has("adaptiveDefaults")){
          String adaptiveDefaultsDictionaryString = testDictionary.getString("adaptiveDefaults");
          if (adaptiveDefaultsDictionaryString != null){
            JSONObject adaptiveDefaultsJSON = new JSONObject(adaptiveDefaultsDictionaryString);
            adaptiveDefaults = ConfigurationContainer.jsonToMap(adaptiveDefaultsJSON);
          }
        }

        // Create video test
        CellStateInput test = new CellStateInput(testType, testDictionary.getString("videoTestLinkV3"), testDictionary.getInt("videoTestTimeout"),
            testDictionary.getLong("videoTestSize"), testDictionary.optInt("videoTestConsecutiveMax", 0), testDictionary.optString("videoTestIdentifier"),
            testMCCFilter, testMCCMNCFilter, testSSIDFilter, testInterfaceFilter, testLocationFilter,
            testDictionary.optString("videoTestUserAgent"), testDictionary.optString("videoTestPattern"),
            testDictionary.optInt("videoPlaybackLength", 0), decoderParams,timeout,cookie,adaptiveDefaults);
        // The constructor above reads optional fields with opt*. Consecutive max and playback
        // length default to 0, and the identifier, user agent and pattern default to org.json's
        // empty string.
        videoTests.add(test);
      }
    }
    // This list may be empty when every entry was skipped.
    return videoTests;
  }

  public static int getSrPostDelay(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"tut_test_4", 0);
  }

  public static void setUltpDiagnosticEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"qos_4",value);
  }

  public static void setVideoTestOverCellularEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"v_test4",value);
  }

  /**
   * Parses "d_test_0" into DynamicTest objects. Each one is built by
   * ConfigurationContainer.parseQoSConfig against the given referenceTest.
   */
  public static List<DynamicTest> getDynamicTests(DynamicTest referenceTest){
    String dynamicTestsPreference = PreferenceStore.getPreferenceString(SdkState.appContext,"d_test_0",Defaults.dynamicTestConfigDefault.toString());
    try{
      // An empty stored string or an empty array falls through to
      // Defaults.dynamicTestConfigDefault.
      if (dynamicTestsPreference.length() > 0){
        JSONArray jArray = new JSONArray(dynamicTestsPreference);
        if (jArray.length() > 0){
          ArrayList<DynamicTest> dynamicTests = new ArrayList<>();
          for (int i = 0; i < jArray.length();i++){
            JSONObject spec = jArray.getJSONObject(i);
            // The identifier is the hashCode of the entry's JSON text. Identical specs therefore
            // get identical identifiers, and any change to a spec's text changes its identifier.
            DynamicTest test = ConfigurationContainer.parseQoSConfig(spec,String.valueOf(spec.toString().hashCode()),referenceTest);
            // Specs for which parseQoSConfig returns null are dropped. If every spec is dropped,
            // an empty list is returned, not the defaults.
            if (test != null) {
              dynamicTests.add(test);
            }
          }
          return dynamicTests;
        }
      }
    }catch (Exception e){
      // Any exception discards the tests parsed so far; the method then returns the defaults.
      Logger.logException("DynamicTest","Error parsing dynamic configuration in list",e);
    }
    return Defaults.dynamicTestConfigDefault;
  }

  /**
   * Returns 200 until setDownloadThroughputRoundToKbps writes "t_test5".
   */
  public static int getDownloadThroughputRoundToKbps(){
    return PreferenceStore.getIntPreference(SdkState.appContext,"t_test5", 200);
  }

  public static boolean isEthernetAsWifiEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"qos_2",false);
  }

  /**
   * Defaults to true when setQoSTestOnConnectivityChangeEnabled has not run.
   */
  public static boolean isQoSTestOnConnectivityChangeEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled()",true);
  }

  /**
   * Stored as text; getFavourableAppStandbyBucketDeltaFactor parses it back with Double.valueOf.
   */
  public static void setFavourableAppStandbyBucketDeltaFactor(double adaptiveSampling3){
    PreferenceStore.setStringPreference(SdkState.appContext,"asb_3", String.valueOf(adaptiveSampling3));
  }

  public static void setForegroundMinCellularThroughputTestDelta(int frequency){
    PreferenceStore.setIntPreference(SdkState.appContext,"f_test8", frequency);
  }

  public static void setIcmpTracerouteTestCount(int timeout){
    PreferenceStore.setIntPreference(SdkState.appContext,"i_test14",timeout);
  }

  /**
   * Returns "/128" until setIcmpTracerouteIPv6Mask writes "i_test19".
   */
  public static String getIcmpTracerouteIPv6Mask(){
    return PreferenceStore.getPreferenceString(SdkState.appContext,"i_test19","/128");
  }

  /**
   * Base value of the fallback used by getForegroundConnectivityQoSTestDelta.
   */
  public static void setConnectivityQoSTestDelta(int timer){
    PreferenceStore.setIntPreference(SdkState.appContext,"qos_1",timer);
  }

  /**
   * Written as one string. getVideoTests reads "v_test10" through getStringList as the global MCC
   * filter for video tests.
   */
  public static void setVideoMccTestFilter(String value){
    PreferenceStore.setStringPreference(SdkState.appContext,"v_test10",value);
  }

  public static void setPeriodicVideoTestEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"v_test12",value);
  }

  /**
   * getPeriodicPassiveTestFrequency returns 30 until this is written.
   */
  public static void setPeriodicPassiveTestFrequency(int frequency){
    PreferenceStore.setIntPreference(SdkState.appContext,"p_test2",frequency);
  }

  /**
   * Long-valued. While unset, getForegroundMinPassiveTestDelta returns getMinPassiveTestDelta
   * instead.
   */
  public static void setForegroundMinPassiveTestDelta(long frequency){
    PreferenceStore.setLongPreference(SdkState.appContext,"f_test6", frequency);
  }

  public static void setServerResponseTestOverWifiEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isServerResponseTestOverWifiEnabled()",value);
  }

  public static boolean isHistoricalsEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"t_test1", false);
  }

  public static void setVideoTestOnConnectivityChangeEnabled(boolean frequency){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"v_test2",frequency);
  }

  /**
   * Takes a boxed Boolean, like setExportOnWifi.
   */
  public static void setExportErrorLogsWithData(Boolean shouldExport) {
    PreferenceStore.setBooleanPreference(SdkState.appContext, "TNAT_SDK_AutomationConfiguration.isExportingLogsWithData()", shouldExport);
  }

  /**
   * Returns 60 until setPeriodicServerResponseTestFrequency writes the key.
   */
  public static int getPeriodicServerResponseTestFrequency() {
    return PreferenceStore.getIntPreference(SdkState.appContext, "TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency()", 60);
  }

  /**
   * With reset set, the stored configuration expiry goes back to 0, so the next check downloads
   * the configuration again.
   */
  public static void resetUpdateCheck(boolean reset){
    if (reset) {
      // Written through SdkPreferences with a null second argument, not through PreferenceStore as
      // elsewhere in this class.
      SdkPreferences.setStringPref(SdkState.appContext, null, "LastDSCExpiryTime", "0");
    }
  }

  public static void setDynamicConfigEnabled(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled()",value);
  }

  /**
   * Falls back to Defaults.dynamicConfigDefault when setDynamicConfigEnabled has not run.
   */
  public static boolean getDynamicConfigEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled()",Defaults.dynamicConfigDefault);
  }

  public static boolean isQoSTestOnLocationChangeEnabled(){
    return PreferenceStore.getBooleanPreferenceWithDefault(SdkState.appContext,"TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange()",Defaults.qosOnLocationChangeDefault);
  }

  /**
   * Stores the raw text that getDynamicTests parses on each call. Writing "" makes getDynamicTests
   * return the defaults.
   */
  public static void setDynamicTestConfig(String dynamicTestConfiguration){
    PreferenceStore.setStringPreference(SdkState.appContext,"d_test_0",dynamicTestConfiguration);
  }

  /**
   * Returns the text unparsed, with the same default as getDynamicTests.
   */
  public static String getDynamicTestConfig(){
    return PreferenceStore.getPreferenceString(SdkState.appContext,"d_test_0",Defaults.dynamicTestConfigDefault.toString());
  }

  /**
   * Turns the JSON stored by setIcmpTestServers into a list of "icmpTestUrl" values, in array
   * order.
   */
  public static List<String> getIcmpTestServers(){
    String icmpTestUrls = PreferenceStore.getPreferenceString(SdkState.appContext,"i_test7", "");
    // When the value is unset or empty, returns a fresh empty list without parsing.
    if (icmpTestUrls.length() != 0){
      try {
        JSONArray jArray = new JSONArray(icmpTestUrls);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0;i<jArray.length(); i++){
          JSONObject test = jArray.getJSONObject(i);
          // Objects without "icmpTestUrl" are skipped. A non-object element throws and lands in
          // the catch.
          if (test != null && test.has("icmpTestUrl")){
            list.add(test.getString("icmpTestUrl"));
          }
        }
        // A new list is built on every call.
        return list;
      }catch (Exception e){
        // After logging, control falls through to an empty list, and any servers already parsed
        // are dropped.
        Logger.logException("TNAT_SDK_AutomationConfiguration","Error retrieving icmp server list.",e);
      }
    }
    return new ArrayList<>();
  }

  /**
   * Returns 30 until setIcmpTracerouteMaxHopCount writes "i_test11".
   */
  public static int getIcmpTracerouteMaxHopCount() {
    return PreferenceStore.getIntPreference(SdkState.appContext,"i_test11", 30);
  }

  /**
   * No key is named here; PreferenceStore.setLocationFilter chooses where the filters are stored.
   */
  public static void setLocationFilter(ArrayList<Double[]> locationFilters){
    PreferenceStore.setLocationFilter(SdkState.appContext,locationFilters);
  }

  public static void setForegroundMinVideoCellularTestDelta(int frequency){
    PreferenceStore.setIntPreference(SdkState.appContext,"f_test10", frequency);
  }

  public static void setIcmpTracerouteTestPeriod(int maxWait){
    PreferenceStore.setIntPreference(SdkState.appContext,"i_test12", maxWait);
  }

  /**
   * getPeriodicPassiveTestRandomizationFactor reads "p_test3" and returns 0 while it is unset.
   */
  public static void setPeriodicPassiveTestRandomizationFactor(int maxPassive){
    PreferenceStore.setIntPreference(SdkState.appContext,"p_test3", maxPassive);
  }

  /**
   * isCollectingWifiScans reads the same key and returns false while it is unset.
   */
  public static void setCollectingWifiScans(boolean isScanning){
    PreferenceStore.setBooleanPreference(SdkState.appContext, "TNAT_SDK_AutomationConfiguration.isCollectingWifiScans()",isScanning);
  }

  /**
   * Written as one string. getVideoTests reads "v_test9" through getStringList as the global
   * MCCMNC filter.
   */
  public static void setVideoMccmncTestFilter(String value){
    PreferenceStore.setStringPreference(SdkState.appContext,"v_test9",value);
  }

  /**
   * isBackgroundCollectionTurnedOff reads "qos_0" and returns false while it is unset.
   */
  public static void setTurnOffBackgroundCollection(boolean value){
    PreferenceStore.setBooleanPreference(SdkState.appContext,"qos_0",value);
  }

  /**
   * App standby buckets are reported from API 28 on.
   */
  public static boolean isAppStandbyBucketAvailable(){
    return android.os.Build.VERSION.SDK_INT >= 28;
  }

  /**
   * Collection is allowed unless the consent state is the one that always pauses it (3).
   */
  public static boolean isDataCollectionAllowed(){
    return getConnectionState() != 3;
  }
}
