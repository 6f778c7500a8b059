/*
 * Maps the database error codes 1 to 9 to fixed names, such as DB_DISK_FULL and NOT_DB_ERROR. The
 * codes are private constants used only by the switch.
 */
package app.telemetry;

public final class DbErrorCodes {

    /**
     * For example, 4 gives DB_LOCKED and 9 gives NOT_DB_ERROR, while 0 or 10 reach the default
     * branch.
     */
    public static String dbErrorName(int dbErrorCode) {
        switch (dbErrorCode) {
            case DB_ERROR_CODE_DISK_FULL:
                return "DB_DISK_FULL";
            case DB_ERROR_CODE_DISK_MALFORMED:
                return "DB_DISK_MALFORMED";
            case DB_ERROR_CODE_DISK_IO_ERROR:
                return "DB_DISK_IO_ERROR";
            case DB_ERROR_CODE_LOCKED:
                return "DB_LOCKED";
            case DB_ERROR_CODE_CANTOPEN:
                return "DB_CANTOPEN";
            case DB_ERROR_CODE_READ_ONLY:
                return "DB_READ_ONLY";
            case DB_ERROR_CODE_SQL_EXCEPTION:
                return "DB_SQL_EXCEPTION";
            case DB_ERROR_CODE_SQL_CONSTRAINT_EXCEPTION:
                return "DB_SQL_CONSTRAINT_EXCEPTION";
            case DB_ERROR_CODE_NOT_DB_ERROR:
                return "NOT_DB_ERROR";
            default:
                // Unknown codes fail with a NullPointerException.
                throw null;
        }
    }

    /**
     * The values must stay distinct, since two equal case labels in the switch will not compile.
     */
    private static final int DB_ERROR_CODE_DISK_FULL                  = 1;
    private static final int DB_ERROR_CODE_DISK_MALFORMED             = 2;
    private static final int DB_ERROR_CODE_DISK_IO_ERROR             = 3;
    private static final int DB_ERROR_CODE_LOCKED                    = 4;
    private static final int DB_ERROR_CODE_CANTOPEN                  = 5;
    private static final int DB_ERROR_CODE_READ_ONLY                 = 6;
    private static final int DB_ERROR_CODE_SQL_EXCEPTION             = 7;
    private static final int DB_ERROR_CODE_SQL_CONSTRAINT_EXCEPTION   = 8;
    private static final int DB_ERROR_CODE_NOT_DB_ERROR              = 9;
}
