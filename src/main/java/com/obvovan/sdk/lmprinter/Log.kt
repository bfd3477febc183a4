package com.obvovan.sdk.lmprinter

/**
 * One entry of the SDK log, as the native global logging reports it (see Logging.addCallback).
 */
data class Log(
    val timeStamp: String,
    val level: Level,
    val errorDescription: String,
    val errorCode: Int,
    val whereCause: String,
    val identificationCode: String
) {
    /**
     * The ids are the syslog severities that the native logging receives and reports back; a
     * lower id is more severe.
     */
    enum class Level(val ID: Int) {
        /**
         * Ids must stay distinct: valueOf takes the first level with a matching id, so a duplicate
         * would hide the later one.
         */
        Error(3),
        Warning(4),
        Notice(5);

        companion object {
            /**
             * An id that matches no level gives Notice, the least severe one.
             */
            @JvmStatic
            fun valueOf(id: Int): Level = values().firstOrNull { it.ID == id } ?: Notice
        }
    }

    companion object {
        /**
         * The main log is the first one of the most severe level in the list, or null for an
         * empty list.
         */
        fun pickMainLog(logs: List<Log>): Log? = logs.minByOrNull { it.level.ID }

        /**
         * An empty list gives an empty string, never null, so callers can show the result without
         * a check.
         */
        fun pickMainLogString(logs: List<Log>): String = pickMainLog(logs)?.errorDescription ?: ""
    }
}
