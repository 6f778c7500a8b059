package app.telemetry;

import errors.UnexpectedBranchException;
import jobs.TestType;

public final class ResultConverter implements Converter2 {
    public final ElapsedClock clock;
    public final Converter2<JobResultBase, String> codec;

    public ResultConverter(ElapsedClock clock, Converter2<JobResultBase, String> codec) {
        this.clock = clock;
        this.codec = codec;
    }

    @Override
    public final Object toEntity(Object obj) {
        JobResultBase jobResultBase = null;
        StoredResult storedResult = (StoredResult) obj;
        if (storedResult == null) {
            return null;
        }
        // The job type name is the only thing that picks the branch, so a name that no longer
        // matches a TestType yields null rather than an exception.
        TestType testType = TestType.Companion.fromName(storedResult.jobType);
        if (testType == null) {
            return null;
        }
        // A result that fails to decode or copy is dropped and null is returned.
        switch (testType) {
            case PUBLIC_IP:
                try {
                    // The decoded payload carries whatever id it had when it was encoded; the copy
                    // below puts the row's own id on the returned object.
                    PublicIpResult publicIpResult = (PublicIpResult) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (publicIpResult != null) {
                        jobResultBase = new PublicIpResult(id, publicIpResult.taskId, publicIpResult.taskName, publicIpResult.jobType, publicIpResult.dataEndpoint, publicIpResult.timeOfResult, publicIpResult.publicIp);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case TRACEROUTE:
                try {
                    TracerouteResult tracerouteResult = (TracerouteResult) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (tracerouteResult != null) {
                        jobResultBase = new TracerouteResult(id, tracerouteResult.taskId, tracerouteResult.taskName, tracerouteResult.jobType, tracerouteResult.dataEndpoint, tracerouteResult.timeOfResult, tracerouteResult.hops, tracerouteResult.hopDetails, tracerouteResult.destinationHost, tracerouteResult.destinationIp);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case VIDEO:
                try {
                    VideoResult videoResult = (VideoResult) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (videoResult != null) {
                        jobResultBase = videoResult.copy(id);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            // These job types have no stored result form, so their rows fall through to return
            // null without touching the payload.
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
                    LatencyResult latencyResult = (LatencyResult) this.codec.toStored(storedResult.payload);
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
                    CoreResult coreResult = (CoreResult) this.codec.toStored(storedResult.payload);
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
                    DailyResult dailyResult = (DailyResult) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (dailyResult != null) {
                        jobResultBase = DailyResult.copy(dailyResult, id);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case UDP:
                try {
                    UdpResult udpResult = (UdpResult) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (udpResult != null) {
                        // The constant passed to copy$default is a bit mask of parameters to keep
                        // from udpResult; only the id argument is used in place of the existing
                        // value.
                        jobResultBase = UdpResult.copy$default(udpResult, id, null, 524286);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case DOWNLOAD_SPEED:
                try {
                    DownloadSpeedResult downloadSpeedResult = (DownloadSpeedResult) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (downloadSpeedResult != null) {
                        jobResultBase = DownloadSpeedResult.copy(downloadSpeedResult, id);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case UPLOAD_SPEED:
                try {
                    UploadSpeedResult uploadSpeedResult = (UploadSpeedResult) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (uploadSpeedResult != null) {
                        jobResultBase = UploadSpeedResult.copy(uploadSpeedResult, id);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case THROUGHPUT_DOWNLOAD:
                try {
                    ThroughputDownloadResult2 throughputDownloadResult = (ThroughputDownloadResult2) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (throughputDownloadResult != null) {
                        jobResultBase = ThroughputDownloadResult2.copy(throughputDownloadResult, id);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case THROUGHPUT_UPLOAD:
                try {
                    ThroughputUploadResult throughputUploadResult = (ThroughputUploadResult) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (throughputUploadResult != null) {
                        jobResultBase = ThroughputUploadResult.copy(throughputUploadResult, id);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case THROUGHPUT_SERVER_RESPONSE:
                try {
                    ServerResponseResult serverResponseResult = (ServerResponseResult) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (serverResponseResult != null) {
                        jobResultBase = ServerResponseResult.copy(serverResponseResult, id);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case THROUGHPUT_ICMP:
                try {
                    IcmpThroughputResult icmpThroughputResult = (IcmpThroughputResult) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (icmpThroughputResult != null) {
                        jobResultBase = IcmpThroughputResult.copy(icmpThroughputResult, id);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case SCHEDULER_INFO:
                try {
                    SchedulerInfoResult schedulerInfoResult = (SchedulerInfoResult) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (schedulerInfoResult != null) {
                        jobResultBase = new SchedulerInfoResult(id, schedulerInfoResult.taskId, schedulerInfoResult.taskName, schedulerInfoResult.jobType, schedulerInfoResult.dataEndpoint, schedulerInfoResult.timeOfResult, schedulerInfoResult.schedulerInfo);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case FLUSH_CONNECTION_INFO:
                try {
                    FlushConnectionResult flushConnectionResult = (FlushConnectionResult) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (flushConnectionResult != null) {
                        jobResultBase = new FlushConnectionResult(id, flushConnectionResult.taskId, flushConnectionResult.taskName, flushConnectionResult.jobType, flushConnectionResult.dataEndpoint, flushConnectionResult.timeOfResult, flushConnectionResult.connections);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case WIFI_SCAN:
                try {
                    WifiScanResult wifiScanResult = (WifiScanResult) this.codec.toStored(storedResult.payload);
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
                    AssistantJobResult assistantJobResult = (AssistantJobResult) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (assistantJobResult != null) {
                        jobResultBase = new AssistantJobResult(id, assistantJobResult.taskId, assistantJobResult.taskName, assistantJobResult.jobType, assistantJobResult.dataEndpoint, assistantJobResult.timeOfResult, assistantJobResult.results, assistantJobResult.status);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case WIFI_INFORMATION_ELEMENTS:
                try {
                    WifiInformation wifiInformation = (WifiInformation) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (wifiInformation != null) {
                        jobResultBase = new WifiInformation(id, wifiInformation.taskId, wifiInformation.taskName, wifiInformation.timeOfResult, wifiInformation.jobType, wifiInformation.dataEndpoint, wifiInformation.informationElements);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            case HTTP_HEAD_LATENCY:
                try {
                    HttpHeadLatencyJobResult httpHeadLatencyJobResult = (HttpHeadLatencyJobResult) this.codec.toStored(storedResult.payload);
                    long id = storedResult.id;
                    if (httpHeadLatencyJobResult != null) {
                        // As with UdpResult, the mask selects which copied fields keep their
                        // current value, and only the id is taken from the row.
                        jobResultBase = HttpHeadLatencyJobResult.copy$default(httpHeadLatencyJobResult, id, null, 126);
                    }
                    return jobResultBase;
                } catch (Exception e) {
                    break;
                }
            // Every TestType constant known here has a case, so this branch is reached only by a
            // constant added to the enum without one.
            default:
                throw new UnexpectedBranchException();
        }
        // Reached only through a break: either a caught exception or a job type with no stored
        // result form. In both cases the value is null.
        return jobResultBase;
    }

    @Override
    public final Object toStored(Object obj) {
        String entity;
        JobResultBase jobResultBase = (JobResultBase) obj;
        if (jobResultBase == null || (entity = this.codec.toEntity(jobResultBase)) == null) {
            return null;
        }
        // getJobId() goes into the row's first field, which toEntity later reads back as
        // storedResult.id and puts on the rebuilt result.
        long jobId = jobResultBase.getJobId();
        long timeOfResult = jobResultBase.getTimeOfResult();
        String taskName = jobResultBase.getTaskName();
        String jobType = jobResultBase.getJobType();
        // Only acts as a null check on clock, so a missing clock fails here with a
        // NullPointerException.
        this.clock.getClass();
        // The insertion time comes from the system wall clock, not from the clock field, and is
        // separate from the result's own timeOfResult.
        return new StoredResult(jobId, timeOfResult, taskName, jobType, System.currentTimeMillis(), entity);
    }
}
