package app.telemetry;

import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;

import java.util.Iterator;

import app.cell.CellType;

/**
 * Reports whether the device currently sees a cell of the configured type.
 */
public final class CellTypeCheck extends StateMatcher {
   public final ScanType cellKind;
   public final CellType cellType;
   public final FiveGStateMonitor telephonyInfo;

   public CellTypeCheck(CellType cellType, FiveGStateMonitor telephonyInfo) {
      super(telephonyInfo);
      this.cellType = cellType;
      this.telephonyInfo = telephonyInfo;
      // Derived once at construction; later changes to the type are not reflected.
      this.cellKind = cellType.toCellKind();
   }

   @Override
   public final ScanType getCurrentState() {
      return this.cellKind;
   }

   /**
    * Returns true as soon as one cell of the requested type is found. It returns false when none
    * is found or when no telephony manager is available. Any type not handled below throws
    * UnknownTestTypeException.
    */
   @Override
   public final boolean isSatisfied(ExecutionContext context) {
      CellType type = this.cellType;
      boolean found = true;
      switch(type) {
         case LTE_CELL: {
            TelephonyManagerWrapper telephony = this.telephonyInfo.telephony;
            if(telephony != null) {
               Iterator<CellInfo> iterator = telephony.getAllCellInfo().iterator();

               // Scans until the first LTE entry; an empty list gives false.
               do {
                  if(!iterator.hasNext()) {
                     return false;
                  }
               } while(!(iterator.next() instanceof CellInfoLte));

               return found;
            }
            break;
         }
         case NR_CELL: {
            TelephonyManagerWrapper telephony = this.telephonyInfo.telephony;
            // NR is judged by the availability flag, not by scanning the cell list.
            if(telephony != null && telephony.isFiveGNetworkAvailable()) {
               return found;
            }
            break;
         }
         case GSM_CELL: {
            TelephonyManagerWrapper telephony = this.telephonyInfo.telephony;
            if(telephony != null) {
               Iterator<CellInfo> iterator = telephony.getAllCellInfo().iterator();

               do {
                  if(!iterator.hasNext()) {
                     return false;
                  }
               } while(!(iterator.next() instanceof CellInfoGsm));

               return found;
            }
            break;
         }
         case CDMA_CELL: {
            TelephonyManagerWrapper telephony = this.telephonyInfo.telephony;
            if(telephony != null) {
               Iterator<CellInfo> iterator = telephony.getAllCellInfo().iterator();

               do {
                  if(!iterator.hasNext()) {
                     return false;
                  }
               } while(!(iterator.next() instanceof CellInfoCdma));

               return found;
            }
            break;
         }
         case WCDMA_CELL: {
            TelephonyManagerWrapper telephony = this.telephonyInfo.telephony;
            if(telephony != null) {
               Iterator<CellInfo> iterator = telephony.getAllCellInfo().iterator();
               CellInfo info;

               // WCDMA also requires the capability check to pass. While it fails, every entry is
               // skipped, so the result is false.
               do {
                  if(!iterator.hasNext()) {
                     return false;
                  }
                  info = iterator.next();
               } while(!telephony.connectivityInfo.supportsWcdma() || !(info instanceof CellInfoWcdma));

               return found;
            }
            break;
         }
         default:
            throw new Errors.UnknownTestTypeException();
      }

      return false;
   }
}
