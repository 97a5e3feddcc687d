/*
 * Holds one CPU and memory usage sample as two floats, together with the cpumemstatus table name
 * and its column names.
 */
package com.ralsalia.endusertest.model;

public class CpuMemStatus {

    public float mCpuRate;
    public float mMemRate;
 
    public static final String TABLE_NAME = "cpumemstatus";

    /**
     * ID and RECORD_TIME are columns with no matching field in this class.
     */
    public static class Column {

        public static final String ID = "_id";
        public static final String MEM_RATE = "mem_rate";
        public static final String CPU_RATE = "cpu_rate";
        public static final String RECORD_TIME = "record_time";

    }
}
