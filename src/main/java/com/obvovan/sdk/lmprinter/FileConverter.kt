/*
 * Turns a list of PDZ archives into the files they contain by extracting each archive into a work
 * directory, returning the extracted paths, an error code and the collected logs. convertPDZtoPD3
 * walks the input paths in order and hands each file to unzipPDZFile. That method checks existence
 * and extension, creates the work directory if needed, then streams every zip entry to disk. PD3
 * files and files with other extensions pass through as their own path instead of being extracted.
 * The first file that fails ends the whole conversion with an empty path list, carrying the logs
 * gathered so far.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.Logging
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

class FileConverter {

    /**
     * Ids are offsets from baseID: NoError is 30200 and IOError is 30203.
     */
    enum class ErrorCode(val id: Int)
    {
        NoError(0 + baseID),
        FileNotFound(1 + baseID),
        UnexpectedFileFormat(2 + baseID),
        IOError(3 + baseID),
    }

    /**
     * errorDescription comes from the log that Log.pickMainLog selects and is null when it returns
     * null.
     */
    data class Result (
            val filePaths: List<String>,
            val errorCode: ErrorCode,
            val logs: List<Log>,
            val errorDescription: String?)

    companion object {

        private const val BaseID: Int = 30200
        val baseID: Int get() = BaseID

        /**
         * Checks run in a fixed order: existence, pd3 passthrough, other-extension passthrough,
         * directory creation, then extraction; each early return carries only the single log it
         * made.
         */
        private fun unzipPDZFile(pdzFile: File, workPath: String, logCause: String): Result {
            val destDir = File(workPath)
            val logs = mutableListOf<Log>()
            val filePaths: MutableList<String> = mutableListOf()

            if (!pdzFile.exists()) {
                val log = Logging.makeLocalLog(Log.Level.Error,
                        "File not found: ${pdzFile.path}",
                        ErrorCode.FileNotFound.id,
                        logCause,
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine())
                logs.add(log)
                return Result(
                    listOf(),
                    ErrorCode.FileNotFound,
                    logs,
                    Log.pickMainLog(logs)?.errorDescription)
            }

            // A PD3 file needs no extraction, so its own path is returned as the result with
            // NoError and a Notice log.
            if (pdzFile.extension.equals(other = "pd3", ignoreCase = true)) {
                val log = Logging.makeLocalLog(Log.Level.Notice,
                        "Do not convert: ${pdzFile.path}",
                        ErrorCode.FileNotFound.id,
                        logCause,
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine())
                logs.add(log)
                return Result(
                    listOf(pdzFile.path),
                    ErrorCode.NoError,
                    logs,
                    Log.pickMainLog(logs)?.errorDescription)
            }

            // Any extension other than pdz is not treated as a failure: the path is passed through
            // unchanged with NoError, and only a Warning log records it.
            if (!pdzFile.extension.equals(other = "pdz", ignoreCase = true)) {
                val log = Logging.makeLocalLog(Log.Level.Warning,
                        "Not a pdz file: ${pdzFile.path}",
                        ErrorCode.FileNotFound.id,
                        logCause,
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine())
                logs.add(log)
                return Result(
                    listOf(pdzFile.path),
                    ErrorCode.NoError,
                    logs,
                    Log.pickMainLog(logs)?.errorDescription)
            }

            try {
                // The directory is created only when missing; if mkdirs returns false or throws
                // SecurityException, the result is IOError with no paths.
                if (!destDir.exists()) {
                    if (!destDir.mkdirs()) {
                        val log = Logging.makeLocalLog(Log.Level.Error,
                                "Fail to make dir: ${destDir.path}",
                                ErrorCode.FileNotFound.id,
                                logCause,
                                Logging.getCurrentFileName(),
                                Logging.getCurrentLine())
                        logs.add(log)

                        return Result(
                            listOf(),
                            ErrorCode.IOError,
                            logs,
                            Log.pickMainLog(logs)?.errorDescription)
                    }
                }
            } catch (se: SecurityException) {
                val log = Logging.makeLocalLog(Log.Level.Error,
                        "Fail to make dir: ${destDir.path} : ${se.message}",
                        ErrorCode.FileNotFound.id,
                        logCause,
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine())
                logs.add(log)
                return Result(
                    listOf(),
                    ErrorCode.IOError,
                    logs,
                    Log.pickMainLog(logs)?.errorDescription)
            }

            try {
                // Reads the archive entry by entry; nextEntry returns null after the last one,
                // which ends the loop.
                val zis = ZipInputStream(BufferedInputStream(FileInputStream(pdzFile)))
                var ze = zis.nextEntry
                while (ze != null) {
                    // Reject entries that would be extracted outside the destination directory
                    val canonicalPath = destDir.canonicalPath
                    val file = File(workPath, ze.name)
                    val destFilePath = file.canonicalPath
                    // The separator is appended so that a sibling prefix cannot match. With
                    // workPath /tmp/w, an entry ../x resolves to /tmp/x and an entry leading to
                    // /tmp/wx/a resolves outside as well; neither starts with /tmp/w/, so both
                    // throw.
                    if (!destFilePath.startsWith(canonicalPath.trimEnd(File.separatorChar) + File.separator)) {
                        // The thrown Exception is not an IOException, so the catch below does not
                        // handle it and it leaves this method.
                        throw Exception(String.format("Found Zip Path Traversal Vulnerability with %s", destFilePath))
                    }
                    // The written path is built from workPath and the raw entry name rather than
                    // the canonical path checked above.
                    val destFile = workPath + "/" + ze.name // Path to destination file
                    val out = BufferedOutputStream(FileOutputStream(destFile))
                    // Copies one byte per read until read returns -1 at the end of the current
                    // entry.
                    var c = zis.read()
                    while (c != -1) {
                        out.write(c)
                        c = zis.read()
                    }
                    // The entry is closed and the output flushed by close before its path is
                    // recorded, so only fully written files reach filePaths.
                    zis.closeEntry()
                    out.close()
                    filePaths.add(destFile)
                    ze = zis.nextEntry
                }
                zis.close()

            } catch (e: IOException) {
                // Any read or write failure discards the paths collected so far and returns
                // IOError. Files already written stay in the work directory.
                val log = Logging.makeLocalLog(Log.Level.Error,
                        "IOError : ${e.message}",
                        ErrorCode.FileNotFound.id,
                        logCause,
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine())
                logs.add(log)
                return  Result(
                    listOf(),
                    ErrorCode.IOError,
                    logs,
                    Log.pickMainLog(logs)?.errorDescription)
            }

            return Result(
                filePaths,
                ErrorCode.NoError,
                logs,
                Log.pickMainLog(logs)?.errorDescription)
        }

        /**
         * Convert PDZ file to PD3 file.
         *
         * @param pdzFilePaths a list of PDZ file paths to convert
         * @param workPath directory the files are extracted to
         * @return the result holding the extracted file paths
         */
        fun convertPDZtoPD3(pdzFilePaths: List<String>, workPath: String): Result {

            // Log related stuff
            val allLogs = mutableListOf<Log>()

            // Accumulates the extracted paths of every archive in input order.
            val pd3FilePaths = mutableListOf<String>()

            for (pdzFilePath in pdzFilePaths)
            {
                val pdzFile = File(pdzFilePath)
                val result: Result = unzipPDZFile(pdzFile, workPath, Logging.getCurrentMethodName())
                // Stops at the first failing file. Archives extracted earlier stay on disk, but
                // their paths are dropped from the returned result.
                if (result.errorCode != ErrorCode.NoError)
                {
                    allLogs.addAll(result.logs)
                    return Result(
                        listOf(),
                        result.errorCode,
                        allLogs,
                        Log.pickMainLog(allLogs)?.errorDescription)
                }

                // Logs of successful files, such as pass-through notices, are kept too, so the
                // final description can come from them.
                pd3FilePaths.addAll(result.filePaths)
                allLogs.addAll(result.logs)
            }

            return Result(
                pd3FilePaths,
                ErrorCode.NoError,
                allLogs,
                Log.pickMainLog(allLogs)?.errorDescription)
        }

    }
}
