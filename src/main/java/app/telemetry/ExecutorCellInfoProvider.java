package app.telemetry;

import android.annotation.SuppressLint;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Asks the telephony service for a fresh cell list (API 29 on) and waits for its answer on the
 * given executor. No fine location, no answer in time or an error give an empty list.
 */
public final class ExecutorCellInfoProvider implements CellInfoProvider {
    public static final long WAIT_MS = 5000L;

    public final NetworkStateSource permissions;
    public final Executor executor;

    public ExecutorCellInfoProvider(NetworkStateSource permissions, Executor executor) {
        this.permissions = permissions;
        this.executor = executor;
    }

    @SuppressLint({"NewApi", "MissingPermission"})
    @Override
    public final List<CellInfo> getCellInfo(TelephonyManager manager) {
        if (manager == null || !permissions.hasFullAccess()) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        final AtomicReference<List<CellInfo>> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        try {
            manager.requestCellInfoUpdate(executor, new TelephonyManager.CellInfoCallback() {
                @Override
                public void onCellInfo(List<CellInfo> cellInfo) {
                    result.set(cellInfo);
                    done.countDown();
                }

                @Override
                public void onError(int errorCode, Throwable detail) {
                    done.countDown();
                }
            });
            done.await(WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (SecurityException | InterruptedException e) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        List<CellInfo> cells = result.get();
        return cells != null ? cells : kotlin.collections.CollectionsKt.<CellInfo>emptyList();
    }
}
