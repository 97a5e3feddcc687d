/*
 * Creates and migrates the app's local SQLite database, which holds user issue reports, phone
 * status snapshots, CPU and memory samples, comments, quick votes and media file records. Android
 * opens it through this SQLiteOpenHelper: a missing file gets the full current schema from
 * onCreate, while an older stored version is brought forward by onUpgrade, which adds tables and
 * columns one version step at a time. Both paths create mediainfo through createTableMediaInfo,
 * and getInstance hands every caller the same helper.
 */
package com.ralsalia.endusertest.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final static String DB_NAME = "endusertest.db";
    /**
     * Raising this number makes Android call onUpgrade with the stored version, so a schema change
     * belongs both in onCreate, for fresh installs, and in a new oldVersion step in onUpgrade, for
     * existing ones.
     */
    private final static int DB_VERSION = 19;

    /**
     * Kept for the life of the process once created; getInstance is synchronized so two threads
     * cannot both build it.
     */
    private static DatabaseHelper sDatabaseHelper;

    /**
     * The Context given on the first call is the one kept; contexts passed on later calls are
     * ignored because the instance already exists.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sDatabaseHelper == null) {
            sDatabaseHelper = new DatabaseHelper(context);
        }
        return sDatabaseHelper;
    }

    /**
     * Public, so code can still build its own helper apart from the shared instance.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when no database file exists yet and builds every table at its version-19 shape
     * directly, so none of the onUpgrade steps run on a fresh install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create userinput table
        db.execSQL("CREATE TABLE userinput (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "issue_id TEXT,"
                + "description TEXT," + "reproduce TEXT," + "email TEXT," + "phone_status_id INTEGER,"
                + "category INTEGER," + "tag INTEGER," + "status SMALLINT," + "issue_status INTEGER,"
                + "root_dir TEXT," + "client_id TEXT," + "issus_fixed_version TEXT," + "bug_id TEXT,"
                + "app_name TEXT," + "app_package_name TEXT," + "app_version_name TEXT," + "issue_time TEXT,"
                + "frequency INTEGER," + "send_log INTEGER," + "modify_time TIMESTAMP,"
                + "create_time TIMESTAMP," + "received INTEGER," + "sub_category INTEGER,"
                + "sd_model TEXT," + "bt_model TEXT," + "zip_file_size INTEGER," + "upload_size INTEGER,"
                + "battery_temperature INTEGER," + "media_file_path TEXT" + ")");

        // These indexes let lookups of userinput by phone_status_id and by issue_id avoid scanning
        // the whole table.
        db.execSQL("CREATE INDEX userinput_index_phonestatus_id ON userinput (phone_status_id);");

        db.execSQL("CREATE INDEX userinput_index_issue_id ON userinput (issue_id);");

        // create phonestatus table
        String PHONE_STATUS = "CREATE TABLE phonestatus ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "sw TEXT," + "perso TEXT," + "cu_ref TEXT,"
                + "complete_apk_list TEXT," + "network_status TEXT," + "network_signal INTEGER,"
                + "bt_status SMALLINT," + "wifi_status SMALLINT," + "gps_status SMALLINT,"
                + "light_sensor_status SMALLINT," + "infrared_status SMALLINT," + "running_apk_list TEXT,"
                + "mobile_log_path TEXT," + "network_log_path TEXT," + "modem_log_path TEXT," + "hw TEXT,"
                + "send_date TEXT," + "phone_number TEXT," + "description TEXT," + "frequency TEXT,"
                + "reproduce TEXT," + "app_name TEXT," + "app_package TEXT," + "issue_time TEXT,"
                + "category TEXT," + "sub_category TEXT," + "battery_temperature INTEGER," + "email TEXT,"
                + "feedback_type TEXT," + "crash_type TEXT," + "sd_model TEXT," + "bt_model TEXT,"
                + "client_id TEXT," + "create_time TIEMSTAMP " + ")";
        db.execSQL(PHONE_STATUS);

        // create cpu memory status table
        String CPU_MEM_STATUS = "CREATE TABLE cpumemstatus ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "cpu_rate FLOAT," + "mem_rate FLOAT,"
                + "record_time DATETIME DEFAULT CURRENT_TIMESTAMP " + ")";
        // record_time falls back to the current time when an insert leaves it out, so a sample
        // needs only its two rates.
        db.execSQL(CPU_MEM_STATUS);

        // create usercomment status table
        String USER_COMMENT = "CREATE TABLE usercomment ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "issue_id INTEGER," + "status INTEGER,"
                + "content TEXT," + "send_status INTEGER," + "log_status INTEGER," + "append_type INTEGER,"
                + "input_id INTEGER," + "client_id TEXT," + "user_name TEXT," + "file_path TEXT,"
                + "extra_name TEXT," + "extra_thumbnail TEXT," + "extra_size INTEGER,"
                + "extra_id INTEGER," + "extra_id_str TEXT," + "time TIMESTAMP,"
                + "update_time TIMESTAMP," + "zip_file TEXT," + "visibility INTEGER,"
                + "src_file_path TEXT," + "src_file TEXT," + "upload_process INTEGER" + ")";
        db.execSQL(USER_COMMENT);

        // create quickvote status table
        String QUICK_VOTE = "CREATE TABLE quickvote ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "type INTEGER," + "email TEXT,"
                + "option_id INTEGER," + "options TEXT," + "question_id INTEGER," + "question TEXT,"
                + "questions TEXT," + "salt TEXT," + "user_id TEXT," + "status INTEGER,"
                + "sent_time INTEGER," + "modify_time TIMESTAMP," + "vk TEXT " + ")";
        // This quickvote has the same columns an upgraded database reaches after the version 10,
        // 12, 17 and 18 steps.
        db.execSQL(QUICK_VOTE);

        // create mediainfo table
        createTableMediaInfo(db);
    }

    /**
     * Steps are cumulative and run in ascending order: a database stored at version 14 runs the
     * steps for below 15, 16, 17, 18 and 19, adding media_file_path, src_file_path, visibility,
     * the later quickvote columns and then mediainfo.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step catches its own exception and only prints it, so one failing step does not
        // stop the later ones; ALTER TABLE ADD on a column that already exists is one such
        // failure.
        if (oldVersion < 2) {
            try {
                db.execSQL("ALTER TABLE usercomment ADD log_status INTEGER");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 3) {
            try {
                db.execSQL("ALTER TABLE usercomment ADD append_type INTEGER");
                db.execSQL("ALTER TABLE userinput ADD app_package_name TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 4) {
            try {
                db.execSQL("ALTER TABLE phonestatus ADD app_package TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 5) {
            try {
                db.execSQL("ALTER TABLE userinput ADD sub_category INTEGER");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 6) {
            try {
                db.execSQL("ALTER TABLE userinput ADD received INTEGER");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 7) {
            try {
                db.execSQL("ALTER TABLE phonestatus ADD sub_category TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 8) {
            try {
                db.execSQL("ALTER TABLE userinput ADD battery_temperature INTEGER");
                db.execSQL("ALTER TABLE phonestatus ADD battery_temperature INTEGER");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 9) {
            try {
                db.execSQL("ALTER TABLE userinput ADD issue_time TEXT");
                db.execSQL("ALTER TABLE userinput ADD app_version_name TEXT");
                db.execSQL("ALTER TABLE phonestatus ADD issue_time TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Version 10 creates quickvote without user_id, type, questions and modify_time; those are
        // added by the steps that follow.
        if (oldVersion < 10) {
            try {
                // create quickvote status table
                String QUICK_VOTE = "CREATE TABLE quickvote ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "email TEXT," + "option_id INTEGER,"
                        + "options TEXT," + "question_id INTEGER," + "question TEXT," + "salt TEXT,"
                        + "status INTEGER," + "sent_time INTEGER," + "vk TEXT " + ")";
                db.execSQL(QUICK_VOTE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // No step is keyed to version 11, so a database stored at 11 resumes here.
        if (oldVersion < 12) {
            try {
                db.execSQL("ALTER TABLE quickvote ADD user_id TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 13) {
            try {
                db.execSQL("ALTER TABLE usercomment ADD src_file TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 14) {
            try {
                db.execSQL("ALTER TABLE userinput ADD sd_model TEXT");
                db.execSQL("ALTER TABLE userinput ADD bt_model TEXT");
                db.execSQL("ALTER TABLE userinput ADD zip_file_size INTEGER");
                db.execSQL("ALTER TABLE userinput ADD upload_size INTEGER");
                db.execSQL("ALTER TABLE phonestatus ADD sd_model TEXT");
                db.execSQL("ALTER TABLE phonestatus ADD bt_model TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 15) {
            try {
                db.execSQL("ALTER TABLE userinput ADD media_file_path TEXT");
                db.execSQL("ALTER TABLE usercomment ADD src_file_path TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 16) {
            try {
                db.execSQL("ALTER TABLE usercomment ADD visibility INTEGER");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 17) {
            try {
                db.execSQL("ALTER TABLE quickvote ADD type INTEGER");
                db.execSQL("ALTER TABLE quickvote ADD questions TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (oldVersion < 18) {
            try {
                db.execSQL("ALTER TABLE quickvote ADD modify_time TIMESTAMP");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // mediainfo is new at version 19; onCreate calls the same method, so fresh and upgraded
        // databases share one table definition.
        if (oldVersion < 19) {
            try {
                createTableMediaInfo(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A plain CREATE TABLE fails when mediainfo already exists, so this suits only a database
     * without that table; onUpgrade wraps its call in a try/catch for that reason.
     */
    public void createTableMediaInfo(SQLiteDatabase db) {
        // create mediainfo table
        String MEDIA_INFO = "CREATE TABLE mediainfo (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "duration INTEGER," + "name TEXT," + "path TEXT," + "size INTEGER,"
                + "com_id INTEGER," + "thumbnail TEXT," + "type TEXT " + ")";
        db.execSQL(MEDIA_INFO);
    }

}
