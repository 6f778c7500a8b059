/*
 * Converts in both directions between stored database rows (StoredResult) and typed job results
 * (JobResultBase). In convert, the row's jobType name is mapped to a TestType, and the payload
 * string is decoded by codec.convertBack and cast to that type's result class. The decoded result
 * is then rebuilt with the row's id in place of its own. In convertBack, codec.convert encodes a
 * result, and the encoded string is packed with the result's id, time, task name, job type and the
 * current wall-clock time into a new StoredResult. Both directions share the one codec field.
 */
package app.telemetry;

import kotlin.NoWhenBranchMatchedException;

/**
 * Converter2 is used raw here, so both methods take and return Object. Callers pass a StoredResult
 * to convert and a JobResultBase to convertBack, and a wrong argument type throws
 * ClassCastException.
 */
public final class ResultConverter implements Converter2 {
    /**
     * Read only in convertBack, and only dereferenced there; the stored timestamp itself comes
     * from System.currentTimeMillis.
     */
    public final ElapsedClock clock;
    /**
     * Shared by both directions: convert encodes a result to a String, and convertBack decodes a
     * payload String back to a result.
     */
    public final Converter2<JobResultBase, String> codec;

    public ResultConverter(ElapsedClock clock, Converter2<JobResultBase, String> codec) {
        this.clock = clock;
        this.codec = codec;
    }

    @Override
    public final Object convert(Object obj) {
        // Starts null so that every path that breaks out of the switch below ends by returning
        // null.
        JobResultBase jobResultBase = null;
        // This cast is outside every try block, so a non-StoredResult argument throws
        // ClassCastException to the caller instead of giving null.
        StoredResult storedResult = (StoredResult) obj;
        if (storedResult == null) {
            return null;
        }
        // The job type is looked up by its stored name; a null from the lookup ends the conversion
        // with null on the next check.
        TestType testType = TestType.Companion.fromName(storedResult.jobType);
        if (testType == null) {
            return null;
        }
        // A result that fails to decode or copy is dropped and null is returned.
        switch (testType) {
            // If the payload decodes to a different result class, the cast throws
            // ClassCastException. The catch below turns that into a null return.
            case PUBLIC_IP:
                try {
                    PublicIpResult publicIpResult = (PublicIpResult) this.codec.convertBack(storedResult.payload);
                    // The id comes from the row, not from the payload. For a row with id 42, the
                    // rebuilt result carries 42 whatever id was encoded in the payload.
                    long id = storedResult.id;
                    if (publicIpResult != null) {
                        jobResultBase = new PublicIpResult(id, publicIpResult.taskId, publicIpResult.taskName, publicIpResult.jobType, publicIpResult.dataEndpoint, publicIpResult.timeOfResult, publicIpResult.publicIp);
                    }
                    // Still null here when the codec returned null, so a null decode also yields
                    // null.
                    return jobResultBase;
                } catch (Exception e) {
                    // Leaves the switch, and the method then returns the still-null jobResultBase.
                    break;
                }
            case TRACEROUTE:
                try {
                    TracerouteResult tracerouteResult = (TracerouteResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (tracerouteResult != null) {
                        jobResultBase = new TracerouteResult(id, tracerouteResult.taskId, tracerouteResult.taskName, tracerouteResult.jobType, tracerouteResult.dataEndpoint, tracerouteResult.timeOfResult, tracerouteResult.traceroute, tracerouteResult.events, tracerouteResult.endpoint, tracerouteResult.ipAddress);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case VIDEO:
                try {
                    VideoResult videoResult = (VideoResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (videoResult != null) {
                        // copy(id) replaces the constructor call used in the other cases; the row
                        // id again replaces the decoded one.
                        jobResultBase = videoResult.copy(id);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            // None of the job types from here through REFLECTION has a decoding branch. A row of
            // any of them breaks out, and convert returns null.
            case UPDATE_CONFIG:
            case VALID_LOCATION:
            case OPTIONAL_LOCATION:
            case MANDATORY_LOCATION:
            case FRESH_LOCATION_OR_WIFI_IP:
            case SEND_RESULTS:
            case SEND_DAILY_RESULTS:
            case SEND_SINGLE_TASK_RESULT:
            case TRIM_DATABASE_TABLES:
            case LOW_DATA_TRANSFER:
            case SEND_MLVIS_LOGS:
            case REFLECTION:
                break;
            case LATENCY:
                try {
                    // Same pattern as the other cases: decode, cast, then copy with the row id;
                    // any exception inside the try ends in null.
                    LatencyResult latencyResult = (LatencyResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (latencyResult != null) {
                        jobResultBase = new LatencyResult(id, latencyResult.taskId, latencyResult.taskName, latencyResult.jobType, latencyResult.dataEndpoint, latencyResult.timeOfResult, latencyResult.packetsSent, latencyResult.packetsReceived, latencyResult.measurements, latencyResult.server);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case CORE:
                try {
                    CoreResult coreResult = (CoreResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (coreResult != null) {
                        jobResultBase = new CoreResult(id, coreResult.taskId, coreResult.taskName, coreResult.jobType, coreResult.dataEndpoint, coreResult.timeOfResult, coreResult.items);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case DAILY:
                try {
                    DailyResult dailyResult = (DailyResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (dailyResult != null) {
                        // The constructor arguments are positional and must stay in the
                        // constructor's order. A field added to DailyResult but left out here
                        // would not survive the conversion.
                        jobResultBase = new DailyResult(id, dailyResult.taskId, dailyResult.taskName, dailyResult.jobType, dailyResult.dataEndpoint, dailyResult.timeOfResult, dailyResult.appVersionCode, dailyResult.dcVersionCode, dailyResult.dbVersionCode, dailyResult.androidVersion, dailyResult.androidSdk, dailyResult.clientVersionCode, dailyResult.cohortId, dailyResult.reportConfigRevision, dailyResult.reportConfigId, dailyResult.configHash, dailyResult.networkRoaming, dailyResult.hasReadPhoneState, dailyResult.hasReadBasicPhoneState, dailyResult.hasFineLocation, dailyResult.hasCoarseLocation, dailyResult.hasBackgroundLocation, dailyResult.exoplayerVersion, dailyResult.exoplayerDashAvailable, dailyResult.exoplayerDashInferredVersion, dailyResult.exoplayerHlsAvailable, dailyResult.exoplayerHlsInferredVersion, dailyResult.kotlinVersion, dailyResult.androidMinSdk, dailyResult.appStandbyBucket, dailyResult.sdkDataUsageInfo, dailyResult.connectionInfo, dailyResult.accessPointName, dailyResult.simCarrierId);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case UDP:
                try {
                    UdpResult udpResult = (UdpResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (udpResult != null) {
                        // Every field is kept from udpResult except the id, taken from the row.
                        jobResultBase = new UdpResult(id, udpResult.taskId, udpResult.taskName, udpResult.jobType, udpResult.dataEndpoint, udpResult.timeOfResult, udpResult.echoFactor, udpResult.events, udpResult.host, udpResult.ip, udpResult.networkChanged, udpResult.packetsSent, udpResult.payloadSize, udpResult.receivedTimes, udpResult.sentTimes, udpResult.targetSendKbps, udpResult.testName);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case DOWNLOAD_SPEED:
                try {
                    DownloadSpeedResult downloadSpeedResult = (DownloadSpeedResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (downloadSpeedResult != null) {
                        // A static copy helper that takes the decoded result and the new id, and
                        // is used in place of the full constructor.
                        jobResultBase = DownloadSpeedResult.copy(downloadSpeedResult, id);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case UPLOAD_SPEED:
                try {
                    UploadSpeedResult uploadSpeedResult = (UploadSpeedResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (uploadSpeedResult != null) {
                        jobResultBase = new UploadSpeedResult(id, uploadSpeedResult.taskId, uploadSpeedResult.taskName, uploadSpeedResult.jobType, uploadSpeedResult.dataEndpoint, uploadSpeedResult.timeOfResult, uploadSpeedResult.tts, uploadSpeedResult.speed, uploadSpeedResult.speedTrimmed, uploadSpeedResult.size, uploadSpeedResult.time, uploadSpeedResult.fileSizes, uploadSpeedResult.times, uploadSpeedResult.ip, uploadSpeedResult.host, uploadSpeedResult.threads, uploadSpeedResult.cdn, uploadSpeedResult.unreliable, uploadSpeedResult.events, uploadSpeedResult.monitorType, uploadSpeedResult.speedBuff, uploadSpeedResult.speedTrimmedBuff);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case THROUGHPUT_DOWNLOAD:
                try {
                    ThroughputDownloadResult2 throughputDownloadResult = (ThroughputDownloadResult2) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (throughputDownloadResult != null) {
                        // This constructor takes timeOfResult, then dataEndpoint, then jobType,
                        // which differs from the taskName, jobType, dataEndpoint, timeOfResult
                        // order used for PublicIpResult. Swapping them would compile only where
                        // the types line up, so keep this order.
                        jobResultBase = new ThroughputDownloadResult2(id, throughputDownloadResult.getTaskId(), throughputDownloadResult.getTaskName(), throughputDownloadResult.getTimeOfResult(), throughputDownloadResult.getDataEndpoint(), throughputDownloadResult.getJobType(), throughputDownloadResult.downloadSpeed, throughputDownloadResult.downloadSpeedTestBytesOnly, throughputDownloadResult.testServer, throughputDownloadResult.awsDiagnostic, throughputDownloadResult.testSize, throughputDownloadResult.testStatus, throughputDownloadResult.dnsLookupTime, throughputDownloadResult.ttfa, throughputDownloadResult.ttfb, throughputDownloadResult.awsEdgeLocation, throughputDownloadResult.awsXCache, throughputDownloadResult.times, throughputDownloadResult.cumulativeBytes, throughputDownloadResult.events, throughputDownloadResult.metadata);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case THROUGHPUT_UPLOAD:
                try {
                    ThroughputUploadResult throughputUploadResult = (ThroughputUploadResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (throughputUploadResult != null) {
                        // Static copy helper with the row id, as for DownloadSpeedResult.
                        jobResultBase = ThroughputUploadResult.copy(throughputUploadResult, id);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case THROUGHPUT_SERVER_RESPONSE:
                try {
                    ServerResponseResult serverResponseResult = (ServerResponseResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (serverResponseResult != null) {
                        // The same timeOfResult, dataEndpoint, jobType order as
                        // ThroughputDownloadResult2, read through getters for the base fields.
                        jobResultBase = new ServerResponseResult(id, serverResponseResult.getTaskId(), serverResponseResult.getTaskName(), serverResponseResult.getTimeOfResult(), serverResponseResult.getDataEndpoint(), serverResponseResult.getJobType(), serverResponseResult.packetLoss, serverResponseResult.jitter, serverResponseResult.medianLatency, serverResponseResult.maxLatency, serverResponseResult.minLatency, serverResponseResult.averageLatency, serverResponseResult.packetsSent, serverResponseResult.duplicatePackets, serverResponseResult.receiveDuration, serverResponseResult.packetsReceived, serverResponseResult.sendDuration, serverResponseResult.hosts, serverResponseResult.packetCount, serverResponseResult.packetSize, serverResponseResult.packetInterval, serverResponseResult.status, serverResponseResult.dnsLookupTime, serverResponseResult.sendLog, serverResponseResult.receiveLog, serverResponseResult.errorLog, serverResponseResult.metadata);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case THROUGHPUT_ICMP:
                try {
                    IcmpThroughputResult icmpThroughputResult = (IcmpThroughputResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (icmpThroughputResult != null) {
                        jobResultBase = new IcmpThroughputResult(id, icmpThroughputResult.taskId, icmpThroughputResult.taskName, icmpThroughputResult.jobType, icmpThroughputResult.dataEndpoint, icmpThroughputResult.timeOfResult, icmpThroughputResult.packetCount, icmpThroughputResult.packetSize, icmpThroughputResult.packetDelay, icmpThroughputResult.arguments, icmpThroughputResult.maxLatency, icmpThroughputResult.minLatency, icmpThroughputResult.avgLatency, icmpThroughputResult.packetsSent, icmpThroughputResult.packetsLost, icmpThroughputResult.packetsLostPercentage, icmpThroughputResult.bytesSent, icmpThroughputResult.testStatus, icmpThroughputResult.testServer, icmpThroughputResult.tracerouteTestStatus, icmpThroughputResult.tracerouteNodeInfo, icmpThroughputResult.tracerouteTtl, icmpThroughputResult.events, icmpThroughputResult.tracerouteConfigPacketDelay, icmpThroughputResult.tracerouteConfigPacketCount, icmpThroughputResult.tracerouteConfigMaxHopCount, icmpThroughputResult.tracerouteConfigMaxNodeTimeout, icmpThroughputResult.tracerouteConfigIpMaskCount);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case SCHEDULER_INFO:
                try {
                    SchedulerInfoResult schedulerInfoResult = (SchedulerInfoResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (schedulerInfoResult != null) {
                        // Base fields are read through getters here, in the taskId, taskName,
                        // jobType, dataEndpoint, timeOfResult order.
                        jobResultBase = new SchedulerInfoResult(id, schedulerInfoResult.getTaskId(), schedulerInfoResult.getTaskName(), schedulerInfoResult.getJobType(), schedulerInfoResult.getDataEndpoint(), schedulerInfoResult.getTimeOfResult(), schedulerInfoResult.triggerType);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case FLUSH_CONNECTION_INFO:
                try {
                    FlushConnectionEntry flushConnectionResult = (FlushConnectionEntry) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (flushConnectionResult != null) {
                        // Every decoded field is passed through unchanged; only the first
                        // argument, the id, comes from the row.
                        jobResultBase = new FlushConnectionEntry(id, flushConnectionResult.taskId, flushConnectionResult.taskName, flushConnectionResult.jobType, flushConnectionResult.dataEndpoint, flushConnectionResult.timeOfResult, flushConnectionResult.appVrsCode, flushConnectionResult.dcVrsCode, flushConnectionResult.dbVrsCode, flushConnectionResult.androidVrs, flushConnectionResult.androidSdk, flushConnectionResult.clientVrsCode, flushConnectionResult.cohortId, flushConnectionResult.reportConfigRevision, flushConnectionResult.reportConfigId, flushConnectionResult.configHash, flushConnectionResult.connectionId, flushConnectionResult.deviceConnectionType, flushConnectionResult.deviceConnectionMobileSubtype, flushConnectionResult.connectionStartTime, flushConnectionResult.connectionEndTime, flushConnectionResult.cellTower, flushConnectionResult.wifiBssid, flushConnectionResult.deviceConnectionIsRoaming, flushConnectionResult.location, flushConnectionResult.networkIdSim, flushConnectionResult.networkNameSim, flushConnectionResult.nrState, flushConnectionResult.lastTaskTime);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case WIFI_SCAN:
                try {
                    WifiScanResult wifiScanResult = (WifiScanResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (wifiScanResult != null) {
                        jobResultBase = new WifiScanResult(id, wifiScanResult.taskId, wifiScanResult.taskName, wifiScanResult.jobType, wifiScanResult.dataEndpoint, wifiScanResult.timeOfResult, wifiScanResult.scanResults);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case CONNECTIVITY_ASSISTANT:
                try {
                    AssistantJobResult assistantJobResult = (AssistantJobResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (assistantJobResult != null) {
                        jobResultBase = new AssistantJobResult(id, assistantJobResult.getTaskId(), assistantJobResult.getTaskName(), assistantJobResult.getJobType(), assistantJobResult.getDataEndpoint(), assistantJobResult.getTimeOfResult(), assistantJobResult.assistantResults, assistantJobResult.entityId);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case WIFI_INFORMATION_ELEMENTS:
                try {
                    WifiInformation wifiInformation = (WifiInformation) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (wifiInformation != null) {
                        // This constructor puts timeOfResult before jobType and dataEndpoint,
                        // unlike WifiScanResult just above.
                        jobResultBase = new WifiInformation(id, wifiInformation.taskId, wifiInformation.taskName, wifiInformation.timeOfResult, wifiInformation.jobType, wifiInformation.dataEndpoint, wifiInformation.informationElements);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case HTTP_HEAD_LATENCY:
                try {
                    HttpHeadLatencyJobResult httpHeadLatencyJobResult = (HttpHeadLatencyJobResult) this.codec.convertBack(storedResult.payload);
                    long id = storedResult.id;
                    if (httpHeadLatencyJobResult != null) {
                        // As with UdpResult, only the id is taken from the row.
                        jobResultBase = httpHeadLatencyJobResult.copy(id, httpHeadLatencyJobResult.getTaskId(), httpHeadLatencyJobResult.getTaskName(), httpHeadLatencyJobResult.getJobType(), httpHeadLatencyJobResult.getDataEndpoint(), httpHeadLatencyJobResult.getTimeOfResult(), httpHeadLatencyJobResult.latencyList);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            // Reached only for a TestType constant that no case lists. The throw is outside every
            // try block, so it reaches the caller instead of becoming null.
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Reached only after a break, with jobResultBase still null.
        return jobResultBase;
    }

    /**
     * Returns null for a null input or when the codec yields no string; otherwise returns a new
     * StoredResult.
     */
    @Override
    public final Object convertBack(Object obj) {
        String entity;
        JobResultBase jobResultBase = (JobResultBase) obj;
        // The assignment inside the condition runs the codec only for a non-null result, and keeps
        // the encoded string for the payload.
        if (jobResultBase == null || (entity = this.codec.convert(jobResultBase)) == null) {
            return null;
        }
        // The result's own id becomes the row id, so a result converted from a row by convert
        // keeps that row's key when written back.
        long jobId = jobResultBase.getResultId();
        long timeOfResult = jobResultBase.getTimeOfResult();
        String taskName = jobResultBase.getTaskName();
        String jobType = jobResultBase.getJobType();
        // The return value is unused; the call only dereferences clock, so a null clock throws
        // NullPointerException here.
        this.clock.getClass();
        // The fifth argument is the wall-clock time of this conversion in milliseconds, separate
        // from the result's own timeOfResult. The encoded payload goes last.
        return new StoredResult(jobId, timeOfResult, taskName, jobType, System.currentTimeMillis(), entity);
    }
}
