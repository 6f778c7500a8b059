package app.telemetry;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.telephony.CellInfo;

import com.cyleren.sdk.framework.SdkState;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;

/** The cells a passive snapshot lists, per technology, with identities outside their range dropped. */
@RunWith(RobolectricTestRunner.class)
public class CellParsingTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SdkState.appContext = context;
        QoSSettings.instance = null;
        SdkState.collector = null;
    }

    @Test
    public void nrWcdmaAndGsmCellsAreListedWithTheirOwnIdentities() {
        List<CellInfo> cells = Arrays.asList(
                CellInfoNrBuilder.newBuilder().setRegistered(true)
                        .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("234").setMnc("15")
                                .setNci(68719476735L).setTac(300).setPci(1007).setNrarfcn(620000).build()).build(),
                CellInfoWcdmaBuilder.newBuilder().setRegistered(false)
                        .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setMcc("234").setMnc("15")
                                .setCid(20000).setLac(400).setPsc(600).setUarfcn(10700).build()).build(),
                CellInfoGsmBuilder.newBuilder().setRegistered(false)
                        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("234").setMnc("15")
                                .setCid(3000).setLac(500).setBsic(63).setArfcn(60).build()).build());

        List<CellInfoRecord> records = ConnectionInformation.getCellInfoList(context, NetworkType.NR_5G, null, cells);

        assertEquals(3, records.size());
        CellInfoRecord nr = records.get(0);
        assertEquals(TechnologyGroup._5G, nr.technology);
        assertEquals(68719476735L, nr.cellId);
        assertEquals(1007, nr.pci);
        assertEquals(620000, nr.arfcn);
        CellInfoRecord wcdma = records.get(1);
        assertEquals(TechnologyGroup._3G, wcdma.technology);
        assertEquals(20000L, wcdma.cellId);
        // A primary scrambling code is 0..511.
        assertEquals(-32768, wcdma.psc);
        assertEquals(10700, wcdma.arfcn);
        CellInfoRecord gsm = records.get(2);
        assertEquals(TechnologyGroup._2G, gsm.technology);
        assertEquals(3000L, gsm.cellId);
        assertEquals(63, gsm.bsic);
        assertEquals(60, gsm.arfcn);
    }
}
