/*
 * Owns the SQLite database "TNData" at schema version 17 and offers static helpers that insert,
 * batch-insert, update or delete rows, or copy the database file, under one shared lock. Inserts
 * first check that the open database is at version 17 and no upgrade is running. Otherwise they
 * return -2 and queue an upgrade on ThreadPool, which closes the shared helper, reopens the
 * database and restarts the SDK if the reopen succeeds.
 */
package app.telemetry;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SdkState;

import java.io.File;
import java.util.List;

public final class TnDatabaseHelper extends SQLiteOpenHelper {

   public static Object instanceLock = new Object();
   public static Object lock = new Object();
   public static volatile TnDatabaseHelper instance;

   /**
    * True from when an upgrade is queued until its task ends, whatever the outcome; inserts return
    * -2 meanwhile.
    */
   public static volatile boolean upgrading = false;
   public static volatile boolean upgradeSucceeded = false;

   /**
    * This 17 must match the 17 checked in insertRow and insertBatch, or inserts see a mismatch and
    * return -2.
    */
   public TnDatabaseHelper( Context context) {
      // null is the default cursor factory.
      super(context, "TNData", null, 17);
   }

   /**
    * Returns the new row id, -1 on any error, or -2 when the schema is not at version 17 or an
    * upgrade is running.
    */
   public static long insertRow( ContentValues contentValues,  String tableName,  String SOURCE_NAME,  SQLiteDatabase sqLiteDatabase) {
      long ret_row = -1; // Error

      try {
         if (sqLiteDatabase.getVersion() != 17 || upgrading) {
            scheduleUpgrade(); // does not block
            ret_row = -2;
         } else {
            // isDatabaseEmpty results -1 and -2 mean the tables could not be read, so nothing is
            // inserted and -1 is returned.
            int result = DatabaseUtils.isDatabaseEmpty(sqLiteDatabase);
            if (result != -2 && result != -1) {
               ret_row = sqLiteDatabase.insertOrThrow(tableName, null, contentValues);
               if (ret_row == -1L) {
                  Logger.error(SOURCE_NAME, "Error inserting row in DB table - (db.insertOrThrow)");
               }
            } else {
               Logger.error(SOURCE_NAME, "Error during obtaining DB tables! isEmpty = " + String.valueOf(result));
            }
         }
      } catch (SQLException sqlExp) {
         // Exceptions are logged and swallowed, leaving -1.
         Logger.logException(SOURCE_NAME, "Exception during inserting row in DB table1 " + SOURCE_NAME, sqlExp);
      } catch (Exception exp) {
         Logger.logException(SOURCE_NAME, "Exception during inserting row in DB table2 " + SOURCE_NAME, exp);
      }

      return ret_row;
   }

   


   // operation: 1 insert, 2 update, 3 delete, 4 copy database file, 5 batch insert
   public static long runOperation( ContentValues contentValues, String tableName,  String SOURCE_NAME,  String whereCondition, int operation,  File[] files,  List<ContentValues> contentValuesList) {
      // Stays -1 when SdkState has no database or the operation code is not 1 to 5; lock
      // serialises every call.
      long ret_row = -1;

      synchronized (lock) {
         SQLiteDatabase db = SdkState.getDatabase();

         if (db != null) {
            switch (operation) {
               case 1:
                  ret_row = insertRow(contentValues, tableName, SOURCE_NAME, db);
                  break;
               case 2:
                  // These return the affected row count, a null whereCondition matches every row,
                  // and their exceptions reach the caller.
                  ret_row = db.update(tableName, contentValues, whereCondition, null);
                  break;
               case 3:
                  ret_row = db.delete(tableName, whereCondition, null);
                  break;
               case 4:
                  // Needs at least two files; a failed copy leaves -1.
                  boolean status = UtilityFunctions.copyFile(files[0], files[1]);

                  if (status) {
                     ret_row = 1;
                  }

                  break;
               case 5:
                  ret_row = insertBatch(contentValuesList, tableName, SOURCE_NAME, db);
                  break;
            }
         }
      }

      return ret_row;
   }

   /**
    * Inserts all rows in one transaction and returns 1, -1 or -2 under the same rules as
    * insertRow.
    */
   public static long insertBatch( List<ContentValues> contentValuesList,  String tableName,  String SOURCE_NAME,  SQLiteDatabase db) {
      long ret_row = -1; // Error

      try {
         if (db.getVersion() != 17 || upgrading) {
            scheduleUpgrade(); // does not block
            ret_row = -2;
         } else {
            int result = DatabaseUtils.isDatabaseEmpty(db);
            if (result == -2 || result == -1) {
               Logger.error(SOURCE_NAME, "Error during obtaining DB tables insertBatch !isEmpty = " + String.valueOf(result));
               return -1;
            }

            db.beginTransaction();
            for (int index = 0; index < contentValuesList.size(); ++index) {
               // insert returns -1 for a row it cannot write rather than throwing, so the batch
               // still reports 1; an empty list also returns 1.
               db.insert(tableName, null, contentValuesList.get(index));
            }
            db.setTransactionSuccessful();
            ret_row = 1; //success
         }
      } catch (SQLException sqlExp) {
         Logger.logException(SOURCE_NAME, "Exception during insertBatch row in DB table1 " + SOURCE_NAME, sqlExp);
         ret_row = -1;
      } catch (Exception exp) {
         Logger.logException(SOURCE_NAME, "Exception during insertBatch row in DB table2 " + SOURCE_NAME, exp);
         ret_row = -1;
      } finally {
         // Commits if setTransactionSuccessful was reached and rolls back otherwise, e.g. after an
         // exception mid-loop.
         if (db.inTransaction()) {
            db.endTransaction();
         }
      }

      return ret_row;
   }

   /**
    * Returns true when nothing is open or close succeeds; if close throws, false is returned and
    * instance stays set.
    */
   public static boolean closeInstance() {
      try {
         if (instance != null) {
            instance.close();
            instance = null;
         }

         return true;
      } catch (Exception e) {
         Logger.errorDetail("TNAT_DB_Helper", "DB ERROR:", e.getMessage());
         return false;
      }
   }

   public static boolean setUpgradeSucceeded(boolean res) {
      upgradeSucceeded = res;
      return res;
   }

   /**
    * Does nothing while an upgrade is queued or after one has succeeded; otherwise returns at once
    * while the work runs on ThreadPool.
    */
   public static void scheduleUpgrade() {
      if (!upgrading && !upgradeSucceeded) {
         upgrading = true;

         ThreadPool.execute( new Runnable() {
            @Override
            public void run() {
               try {
                  AutomatedCollection.stop(false, false, false, true);
                  SdkState.telemetryRecorder = null;
                  SdkState.database = null;
                  closeInstance();
                  // Reopening runs the upgrade; a failed reopen leaves upgradeSucceeded false, so a
                  // later write can schedule another try.
                  setUpgradeSucceeded(ConfigReader.openDatabase(true));
                  upgrading = false;
                  if (upgradeSucceeded) {
                     AutomatedCollection.startSdk(false);
                  }

                  Logger.info("TNAT_DB_Helper", "DB UPGRADE COMPLETED WITH RESULT: " + upgradeSucceeded);
               } catch (Exception e) {
                  // upgradeSucceeded keeps its old value here, so a later insert may queue another
                  // attempt.
                  Logger.logException("TNAT_DB_Helper", "DB UPGRADE FAILED.", e);
                  upgrading = false;
               }

            }
         });
      }

   }

   @Override
   public void onCreate( SQLiteDatabase database) {
      DbTables.createTables(database);
   }

   /**
    * The RuntimeException makes opening the database fail rather than continue on an unupgraded
    * schema.
    */
   @Override
   public void onUpgrade( SQLiteDatabase database, int oldVersion, int newVersion) {
      Logger.info("TNAT_DB_Helper", "DB HELPER attempt to upgrade");

      try {
         AutomatedCollection.checkVersionUpdate(true, database);
      } catch (Exception e) {
         Logger.logException("TNAT_DB_Helper", "Failure to upgrade.", e);
         throw new RuntimeException(e);
      }

   }

   @Override
   public void onOpen( SQLiteDatabase db) {
      Logger.info("TNAT_DB_Helper", "SQLITE DB opened");
   }

   /**
    * Overriding replaces SQLiteOpenHelper's default of throwing on a version above 17; unlike
    * onUpgrade, failures are only logged.
    */
   @Override
   public void onDowngrade( SQLiteDatabase db, int oldVersion, int newVersion) {
      Logger.info("TNAT_DB_Helper", "SQLITE DB downgraded");

      try {
         AutomatedCollection.checkVersionUpdate(true, db);
      } catch (Exception e) {
         Logger.logException("TNAT_DB_Helper", "Failure to downgrade.", e);
      }

   }
}
