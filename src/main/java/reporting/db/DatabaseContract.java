/*
 * Central names for the tables, columns and indexes of the reporting database, with one nested
 * class per table. The entity classes use these constants in their @Table and @Column annotations,
 * so changing a value here changes which table or column the ORM maps. Each table's id column is
 * named "id". Several tables share column names such as timestamp, start_time, end_time and
 * status, which are told apart only by their table.
 */
package reporting.db;

public class DatabaseContract {
    /**
     * PersistentContext repeats "key" and "value" as literals rather than using these constants,
     * so both places must change together.
     */
    public static class PersistentContextTable {
        public static final String TABLE_NAME = "persistent_context";

        public static final String KEY = "key";
        public static final String VALUE = "value";

        public static class PersistentContextKeyIndex {
            /**
             * Index name kept under the persistent context table's class.
             */
            public static final String INDEX_NAME = "persistent_context_key_index";
        }
    }

    public static class UsageTable {

        /**
         * The app_id column here has the same name as in the installation event and usage stat
         * tables.
         */
        public static final String TABLE_NAME = "usage";
        public static final String ID = "id";
        public static final String APP_ID = "app_id";
        public static final String TIMESTAMP = "timestamp";
        public static final String TIME_ZONE_OFFSET = "time_zone_offset";
        public static final String USAGE_CATEGORY = "usage_category";
        public static final String INGRESS_USAGE = "ingress_usage";
        public static final String EGRESS_USAGE = "egress_usage";
        public static final String FLAGS = "flags";
        public static final String BACKFILL_PERIOD = "backfill_period";

        public static class UsageIndex {
            public static final String INDEX_NAME = "usage_index";
        }
    }

    public static class ReporterCheckInTable {

        /**
         * Check-in rows keep status as text from SendStatus (Pending or Sent), unlike the int
         * status columns of the report and server tables.
         */
        public static final String TABLE_NAME = "reporter_check_in";
        public static final String ID = "id";
        public static final String TIMESTAMP = "timestamp";
        public static final String REASON = "reason";
        public static final String STATUS = "status";

    }

    public static class AppInstallationEventTable {

        public static final String TABLE_NAME = "app_installation_event";
        /**
         * Each prefix form is the table name followed by "_".
         */
        public static final String TABLE_NAME_PREFIX = "app_installation_event_";
        public static final String ID = "id";
        public static final String APP_ID = "app_id";
        public static final String TIMESTAMP = "timestamp";
        public static final String EVENT_TYPE = "event_type";

    }

    public static class AppTable {

        /**
         * AppEntity maps every column here, and market_type holds an AppMarketType code.
         */
        public static final String TABLE_NAME = "app";
        public static final String TABLE_NAME_PREFIX = "app_";
        public static final String ID = "id";
        public static final String PACKAGE_NAME = "package_name";
        public static final String UID = "uid";
        public static final String IS_LAUNCHER = "is_launcher";
        public static final String VERSION_STRING = "version_string";
        public static final String MARKET_TYPE = "market_type";
        public static final String INSTALLER_PACKAGE = "installer_package";

    }

    public static class UsageStatTable {

        /**
         * Unlike the other tables, usage_stat declares no id column.
         */
        public static final String TABLE_NAME = "usage_stat";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String APP_ID = "app_id";

        public static class UsageStatIndex {
            public static final String INDEX_NAME = "usagestat_index";
        }

    }

    public static class ReportingServerTable {

        /**
         * The status column holds ReportingServer's STATUS_NONE, STATUS_ENABLED or STATUS_DISABLED
         * codes.
         */
        public static final String TABLE_NAME = "reporting_server";
        public static final String ID = "id";
        public static final String DOMAIN = "domain";
        public static final String STATUS = "status";

    }

    public static class ReportTable {

        /**
         * The status column holds Report.STATUS_PENDING or STATUS_SENT, and type holds
         * TYPE_DEFAULT or TYPE_ALTERNATE.
         */
        public static final String TABLE_NAME = "report";
        public static final String ID = "id";
        public static final String FILENAME = "filename";
        public static final String TYPE = "type";
        public static final String START_TIME = "start_time";
        public static final String END_TIME = "end_time";
        public static final String UPLOAD_FAILURE_COUNT = "upload_failure_count";
        public static final String STATUS = "status";

    }

    public static class RuntimeTable {

        /**
         * RuntimeRecord maps every column here.
         */
        public static final String TABLE_NAME = "runtime";
        public static final String ID = "id";
        public static final String START_TIME = "start_time";
        public static final String TOTAL_DURATION = "total_duration";
        public static final String INIT_DURATION = "init_duration";
        public static final String COLLECT_DURATION = "collect_duration";
        public static final String REPORT_DURATION = "report_duration";
        public static final String STATUS = "status";
        public static final String REPORTS_DISCARDED = "reports_discarded";
        public static final String REPORTS_FAILED = "reports_failed";
        public static final String REPORTS_SENT = "reports_sent";
    }

    public static class SimTable {
        public static final String TABLE_NAME = "sim";
        public static final String ID = "id";
        /**
         * mcc and mnc are stored as text; SimRecord uses "-1" for an unknown value.
         */
        public static final String MCC = "mcc";
        public static final String MNC = "mnc";
    }

    /**
     * Declared at contract level rather than inside a table class.
     */
    public static final String FORMATTED_TIMESTAMP = "formatted_timestamp";
}
