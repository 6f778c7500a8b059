/*
 * Caches the device's visible cells and turns the serving cell into a CellTower record.
 * getCellInfos returns the stored list while it is younger than the timeout; otherwise it calls
 * fetchCellInfos and stores the result through setCachedCellInfos, which also stamps the fetch
 * time. fetchCellInfos reads TelephonyManager.getAllCellInfo when the access gate allows it, and
 * may replace that list with cells from an executor-backed provider. getRegisteredCell reads
 * through the cache, picks the first registered cell and maps it by radio type. The cached list
 * and timestamp are guarded by this object's monitor.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class CellInfoCache {

    /**
     * Gates the TD-SCDMA and NR mappings, the WCDMA mapping, which access level the telephony read
     * needs, and whether the provider stage runs.
     */
    public final ConnectivityInfo featureFlags;

    /**
     * Only its supportsQ flag is consulted, as one condition for the provider stage in
     * fetchCellInfos.
     */
    public final DeviceInfo cellRepository;

    /**
     * Decides whether getAllCellInfo may be called: full access is required when modern cell types
     * are supported, basic access otherwise.
     */
    public final NetworkStateSource networkGate;

    /**
     * Supplies the context, scheduler, executor store and settings used to build the provider in
     * fetchCellInfos.
     */
    public final SdkComponents executorProvider;

    public final ElapsedClock clock;

    /**
     * Compared against a difference of System.currentTimeMillis values, so it acts as a
     * millisecond age limit.
     */
    public final long cacheTimeout;

    /**
     * Starts empty and is only ever replaced by a non-null list in setCachedCellInfos.
     */
    public List<? extends CellInfo> cachedCellInfos;

    /**
     * Zero until the first store, which makes the first getCellInfos call always fetch.
     */
    public long lastFetchTime;

    public CellInfoCache(
        ConnectivityInfo flags,
        DeviceInfo repository,
        NetworkStateSource gate,
        SdkComponents provider,
        ElapsedClock elapsedClock,
        TimeoutSettings timeouts
    ) {
        this.featureFlags = flags;
        this.cellRepository = repository;
        this.networkGate = gate;
        this.executorProvider = provider;
        this.clock = elapsedClock;
        // Read once here, so the timeout stays fixed for the life of this cache.
        this.cacheTimeout = timeouts.cellInfoCacheTimeout();
        this.cachedCellInfos = kotlin.collections.CollectionsKt.emptyList();
    }

    public final List<CellInfo> getCellInfos(TelephonyManager telephonyManager) {
        synchronized (this) {
            long currentTime = System.currentTimeMillis();
            // Refresh when nothing was fetched yet or the cached list is older than the timeout.
            boolean isExpired = lastFetchTime <= 0 || currentTime - lastFetchTime >= cacheTimeout;

            // With a 30000 timeout and a fetch at 1000000, a call at 1029999 sees 29999 and
            // returns the cached list, while a call at 1030000 refetches.
            if (!isExpired) {
                return (List<CellInfo>) cachedCellInfos;
            }

            // The fetch runs while the lock is held, so concurrent callers wait for this result
            // instead of fetching again.
            List<CellInfo> freshData = fetchCellInfos(telephonyManager);
            // fetchCellInfos never returns null, so the timestamp is refreshed even for an empty
            // result and that empty list is then served until the timeout passes.
            setCachedCellInfos(freshData);
            return (List<CellInfo>) cachedCellInfos;
        }
    }

    /**
     * Shares the monitor with getCellInfos; a null argument is ignored, keeping both the old list
     * and the old fetch time.
     */
    public final void setCachedCellInfos(List<? extends CellInfo> cellInfos) {
        synchronized (this) {
            Objects.toString(cellInfos);

            if (cellInfos != null) {
                this.cachedCellInfos = cellInfos;
                this.lastFetchTime = System.currentTimeMillis();
            }

            kotlin.Unit voidResult = kotlin.Unit.INSTANCE;
        }
    }

    /**
     * Each getter newer than the minimum API is guarded by an explicit SDK_INT check, with null
     * passed when the device is too old.
     */
    @SuppressLint({ "NewApi" })
    public final CellTower getRegisteredCell(TelephonyManager telephonyManager) {
        // Finds the first cell whose isRegistered is true; an empty list or no registered cell
        // leaves null, which matches no branch below and ends at the final return null.
        CellInfo cellInfo = null;
        Iterator<CellInfo> cellInfoIterator = this.getCellInfos(telephonyManager).iterator();
        do {
            if (!cellInfoIterator.hasNext()) {
                cellInfo = null;
                break;
            }

            CellInfo element = cellInfoIterator.next();
            if (element.isRegistered()) {
                cellInfo = element;
                break;
            }
        } while (true);

        CellInfo registeredCellInfo = cellInfo;
        // TD-SCDMA and NR are mapped only when modern cell types are supported; otherwise such a
        // cell matches none of the later branches and the method returns null.
        if (featureFlags.supportsModernCellTypes() && registeredCellInfo instanceof CellInfoTdscdma) {
            CellIdentityTdscdma tdscdmaCell = ((CellInfoTdscdma) registeredCellInfo).getCellIdentity();
            // Below API 28 every TD-SCDMA field is null, and the channel number additionally needs
            // API 29; there is no physical cell id or bandwidth.
            return new CellTower(
                NetworkTypes.Generation.THREE_G,
                Build.VERSION.SDK_INT >= 28 ? tdscdmaCell.getMccString() : null,
                Build.VERSION.SDK_INT >= 28 ? tdscdmaCell.getMncString() : null,
                Build.VERSION.SDK_INT >= 28 ? Integer.valueOf(tdscdmaCell.getLac()) : null,
                null,
                Build.VERSION.SDK_INT >= 28 ? Long.valueOf(tdscdmaCell.getCid()) : null,
                null,
                Build.VERSION.SDK_INT >= 29 ? Integer.valueOf(tdscdmaCell.getUarfcn()) : null
            );
        } else if (featureFlags.supportsModernCellTypes() && registeredCellInfo instanceof CellInfoNr) {
            // getCellIdentity on an NR cell returns the base identity type, so it is cast; every
            // field needs API 29, and the NCI is already a long.
            CellIdentityNr cellIdentityNr = (CellIdentityNr) ((CellInfoNr) registeredCellInfo).getCellIdentity();
            return new CellTower(
                NetworkTypes.Generation.FIVE_G,
                Build.VERSION.SDK_INT >= 29 ? cellIdentityNr.getMccString() : null,
                Build.VERSION.SDK_INT >= 29 ? cellIdentityNr.getMncString() : null,
                Build.VERSION.SDK_INT >= 29 ? Integer.valueOf(cellIdentityNr.getTac()) : null,
                Build.VERSION.SDK_INT >= 29 ? Integer.valueOf(cellIdentityNr.getPci()) : null,
                Build.VERSION.SDK_INT >= 29 ? Long.valueOf(cellIdentityNr.getNci()) : null,
                null,
                Build.VERSION.SDK_INT >= 29 ? Integer.valueOf(cellIdentityNr.getNrarfcn()) : null
            );
        } else if (registeredCellInfo instanceof CellInfoLte) {
            CellInfoLte cellInfoLte = (CellInfoLte) registeredCellInfo;
            // From API 28 the MCC and MNC come as strings; below that the integer getters are
            // turned into text, so 310 becomes "310". The int cell id is widened to long, and the
            // bandwidth needs API 28.
            return new CellTower(
                NetworkTypes.Generation.FOUR_G,
                Build.VERSION.SDK_INT >= 28
                    ? cellInfoLte.getCellIdentity().getMccString()
                    : String.valueOf(cellInfoLte.getCellIdentity().getMcc()),
                Build.VERSION.SDK_INT >= 28
                    ? cellInfoLte.getCellIdentity().getMncString()
                    : String.valueOf(cellInfoLte.getCellIdentity().getMnc()),
                cellInfoLte.getCellIdentity().getTac(),
                cellInfoLte.getCellIdentity().getPci(),
                (long) cellInfoLte.getCellIdentity().getCi(),
                Build.VERSION.SDK_INT >= 28 ? Integer.valueOf(cellInfoLte.getCellIdentity().getBandwidth()) : null,
                Build.VERSION.SDK_INT >= 24 ? Integer.valueOf(cellInfoLte.getCellIdentity().getEarfcn()) : null
            );
        } else if (featureFlags.supportsWcdma() && registeredCellInfo instanceof CellInfoWcdma) {
            // A registered WCDMA cell yields null unless supportsWcdma is set; its scrambling code
            // takes the slot LTE uses for the physical cell id, and there is no bandwidth.
            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) registeredCellInfo;
            return new CellTower(
                NetworkTypes.Generation.THREE_G,
                Build.VERSION.SDK_INT >= 28
                    ? cellInfoWcdma.getCellIdentity().getMccString()
                    : String.valueOf(cellInfoWcdma.getCellIdentity().getMcc()),
                Build.VERSION.SDK_INT >= 28
                    ? cellInfoWcdma.getCellIdentity().getMncString()
                    : String.valueOf(cellInfoWcdma.getCellIdentity().getMnc()),
                cellInfoWcdma.getCellIdentity().getLac(),
                cellInfoWcdma.getCellIdentity().getPsc(),
                (long) cellInfoWcdma.getCellIdentity().getCid(),
                null,
                Build.VERSION.SDK_INT >= 24 ? Integer.valueOf(cellInfoWcdma.getCellIdentity().getUarfcn()) : null
            );
        } else if (registeredCellInfo instanceof CellInfoGsm) {
            // GSM fills no physical cell id or bandwidth, and its ARFCN is reported only from API
            // 24.
            CellInfoGsm cellInfoGsm = (CellInfoGsm) registeredCellInfo;
            return new CellTower(
                NetworkTypes.Generation.TWO_G,
                Build.VERSION.SDK_INT >= 28
                    ? cellInfoGsm.getCellIdentity().getMccString()
                    : String.valueOf(cellInfoGsm.getCellIdentity().getMcc()),
                Build.VERSION.SDK_INT >= 28
                    ? cellInfoGsm.getCellIdentity().getMncString()
                    : String.valueOf(cellInfoGsm.getCellIdentity().getMnc()),
                cellInfoGsm.getCellIdentity().getLac(),
                null,
                (long) cellInfoGsm.getCellIdentity().getCid(),
                null,
                Build.VERSION.SDK_INT >= 24 ? Integer.valueOf(cellInfoGsm.getCellIdentity().getArfcn()) : null
            );
        } else if (registeredCellInfo instanceof CellInfoCdma) {
            // CDMA has no MCC: the system id goes in the MNC slot as text, the network id in the
            // area slot and the base station id in the cell id slot.
            CellInfoCdma cellInfoCdma = (CellInfoCdma) registeredCellInfo;
            return new CellTower(
                NetworkTypes.Generation.TWO_G,
                null,
                String.valueOf(cellInfoCdma.getCellIdentity().getSystemId()),
                cellInfoCdma.getCellIdentity().getNetworkId(),
                null,
                (long) cellInfoCdma.getCellIdentity().getBasestationId(),
                null,
                null
            );
        } else {
            return null;
        }
    }

    /**
     * Builds the list in two stages: a direct telephony read, then an optional provider read that
     * replaces it only when the provider finds cells.
     */
    public final List<CellInfo> fetchCellInfos(TelephonyManager telephonyManager) {
        List<? extends CellInfo> cellInfoList;
        // A null manager, a null result and a SecurityException all become an empty list, as does
        // a denied access check.
        if (featureFlags.supportsModernCellTypes() ? this.networkGate.hasFullAccess() : this.networkGate.hasBasicAccess()) {
            try {
                cellInfoList = telephonyManager != null ? telephonyManager.getAllCellInfo() : null;
                if (cellInfoList == null) {
                    cellInfoList = kotlin.collections.CollectionsKt.emptyList();
                }
            } catch (SecurityException e) {
                cellInfoList = kotlin.collections.CollectionsKt.emptyList();
            }
        } else {
            cellInfoList = kotlin.collections.CollectionsKt.emptyList();
        }

        // The provider stage runs only when modern cell types are supported, supportsQ is set and
        // full access is granted.
        if (featureFlags.supportsModernCellTypes() && this.cellRepository.supportsQ && this.networkGate.hasFullAccess()) {
            CellInfoProvider cellInfoProvider;
            SdkComponents sdkComponents = this.executorProvider;
            // An updater method of 0, or a scheduler without modern cell support, selects the
            // provider that supplies no cells.
            if (!sdkComponents.scheduler.supportsModernCellTypes() || (sdkComponents.context.getCellInfoUpdaterMethod() == 0)) {
                cellInfoProvider = new EmptyCellInfoProvider();
            } else {
                Executor executor;
                // Method 2 selects the secondary executor; 1 and any other nonzero value, such as
                // 3, select the primary one.
                int sdkLevel = sdkComponents.context.getCellInfoUpdaterMethod();
                ExecutorStore store = sdkComponents.store;
                if (sdkLevel != 1) {
                    if (sdkLevel != 2) {
                        executor = store.primary;
                    } else {
                        executor = store.secondary;
                    }
                } else {
                    executor = store.primary;
                }

                cellInfoProvider = new ExecutorCellInfoProvider(sdkComponents.settings, executor);
            }

            List<CellInfo> cellInfos = cellInfoProvider.getCellInfo(telephonyManager);
            if (!(!cellInfos.isEmpty())) {
                cellInfos = kotlin.collections.CollectionsKt.emptyList();
            }

            // The provider's result replaces the telephony list only when it found cells.
            if (!cellInfos.isEmpty()) {
                cellInfoList = cellInfos;
            }
        }

        // The result is never null: every path leaves either the telephony list, an empty list or
        // a non-empty provider list.
        return (List<CellInfo>) cellInfoList;
    }
}
