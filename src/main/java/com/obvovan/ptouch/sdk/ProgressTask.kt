package com.obvovan.ptouch.sdk

import com.obvovan.sdk.lmprinter.Log

/**
 * ProgressTask class for managing the process progress
 */
class ProgressTask(private val name: String) {
    /**
     * Error codes
     * @property Success 0: Success
     * @property TaskNotFound -1: Task not found
     * @property InvalidArgument -2: Invalid argument
     */
    enum class ErrorCode(val id: Int) {
        Success(0),
        TaskNotFound(-1),
        InvalidArgument(-2),
    }

    /**
     * Callback interface for progress update
     */
    interface Callback {
        /**
         * Callback function
         * @param name Name of the task
         * @param progressPercentage Progress percentage (0 ~ 100)
         */
        fun onProgress(name: String, progressPercentage: Int)
    }

    /**
     * The native registration happens once at construction; every later call goes through this id.
     */
    var taskId = JNIWrapper.ProgressRegisterTaskJNI(name)
        private set

    // Unregisters the native task when this object is collected
    protected fun finalize() {
        removeTask()
    }

    /**
     * Add callback
     * @param callback Callback function
     */
    fun addCallBack(callback: Callback) {
        val errorLog = "Failed to add callback"
        val ret = JNIWrapper.ProgressAddCallBackJNI(taskId, callback)
        handleResult(ret, errorLog)
    }

    /**
     * Set total value
     * @param total Total value (must not be negative)
     */
    fun setTotal(total: Int) {
        val errorLog = "Failed to set total"
        // Negative totals are rejected here without reaching native code, logged as
        // InvalidArgument.
        if (total < 0) {
            handleResult(ErrorCode.InvalidArgument.id, errorLog)
            return
        }
        val ret = JNIWrapper.ProgressSetTotalJNI(taskId, total)
        handleResult(ret, errorLog)
    }

    /**
     * Get total value
     * @return Total value
     */
    fun getTotal(): Int {
        val errorLog = "Failed to get total"
        val ret = JNIWrapper.ProgressGetTotalJNI(taskId)
        // A negative return is an error code, not a total, so callers get 0 instead.
        if (ret < 0) {
            handleResult(ret, errorLog)
            return 0
        }
        return ret
    }

    /**
     * Update progress
     * @param increment Progress increment
     */
    fun updateProgress(increment: Int) {
        val errorLog = "Failed to update progress"
        val ret = JNIWrapper.ProgressUpdateProgressJNI(taskId, increment)
        handleResult(ret, errorLog)
    }

    private fun removeTask() {
        val errorLog = "Failed to remove task"
        val ret = JNIWrapper.ProgressRemoveTaskJNI(taskId)
        handleResult(ret, errorLog)
    }

    /**
     * Any nonzero code is logged, then the assert fires only when the JVM runs with assertions
     * enabled; otherwise the failure is silent to the caller.
     */
    private fun handleResult(ret: Int, errorLog: String) {
        if (ret == ErrorCode.Success.id) {
            return
        } else {
            val logError = Log.Level.Error
            Logging.sendLogWithLevelV4(
                logError,
                errorLog,
                ErrorCode.Success.id,
                Logging.getCurrentFileName(),
                Logging.getCurrentLine()
            )
        }

        // Codes outside the enum still reach the generic assert message.
        when (ret) {
            ErrorCode.TaskNotFound.id -> assert(false) { "$errorLog: Task not found" }
            ErrorCode.InvalidArgument.id -> assert(false) { "$errorLog: Invalid argument" }
            else -> assert(false) { "$errorLog: ?" }
        }
    }
}
