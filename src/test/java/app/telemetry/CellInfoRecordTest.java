package app.telemetry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellInfoRecordTest {
    @Test
    public void identitiesOutsideTheirTechnologysRangeAreMarkedFailed() {
        CellInfoRecord lte = new CellInfoRecord(TechnologyGroup._4G, 268435455L, 65535, "234", "15", 1);
        assertEquals(268435455L, lte.cellId);
        assertEquals(65535, lte.areaCode);
        assertEquals("234", lte.mcc);
        assertEquals("15", lte.mnc);

        // An NR cell id needs 36 bits and a tracking area code 24; both are too large for LTE.
        CellInfoRecord tooLarge = new CellInfoRecord(TechnologyGroup._4G, 68719476735L, 16777215, "23", "1", 0);
        assertEquals(-32768L, tooLarge.cellId);
        assertEquals(-32768, tooLarge.areaCode);
        assertEquals("-32768", tooLarge.mcc);
        assertEquals("-32768", tooLarge.mnc);

        CellInfoRecord nr = new CellInfoRecord(TechnologyGroup._5G, 68719476735L, 16777215, "310", "260", 1);
        assertEquals(68719476735L, nr.cellId);
        assertEquals(16777215, nr.areaCode);

        // The platform reports an unknown id as Integer.MAX_VALUE.
        CellInfoRecord gsm = new CellInfoRecord(TechnologyGroup._2G, Integer.MAX_VALUE, -1, "262", "01", 0);
        assertEquals(-32768L, gsm.cellId);
        assertEquals(-32768, gsm.areaCode);
    }

    @Test
    public void signalSettersKeepOnlyTheirRanges() {
        CellInfoRecord cell = new CellInfoRecord(TechnologyGroup._3G, 1L, 1, "234", "15", 1);
        cell.setAsuLevel(99);
        cell.setRscp(-121);
        cell.setLevel(5);
        cell.setCsgIdentity(Integer.MAX_VALUE);
        cell.setHomeNodebName("");
        assertEquals(99, cell.asuLevel);
        assertEquals(-32768, cell.rscp);
        assertEquals(0, cell.level);
        assertEquals(-32768, cell.csgIdentity);
        assertEquals("-32768", cell.homeNodebName);
    }
}
