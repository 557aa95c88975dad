/*
 * Bridges a method channel to Android file operations for backups: a document picker, reading a
 * content URI's display name, copying a content URI to a path, and copying a file to a destination
 * the media store can see. onAttachedToEngine must run first, because it sets the channel and
 * context that onMethodCall and the copy helpers use. activity is non-null only while an activity
 * is attached. onMethodCall dispatches by method name to private helpers and turns thrown
 * exceptions into channel errors. The picker is the exception: it parks its result in
 * pendingResult instead of answering it.
 */
package app.backup

import messaging.MethodCall
import messaging.MethodCallHandler
import messaging.MethodChannel
import messaging.MethodResult

import embedding.ActivityAware
import embedding.ActivityPluginBinding
import embedding.FlutterPlugin
import embedding.FlutterPluginBinding

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/** Android implementation of backup plugin. */
class DataBackupPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    private var activity: Activity? = null
    /**
     * Public and set only by openFilePicker, so the picker call can be answered outside this
     * method. A second picker call replaces any earlier result that was never answered.
     */
    var pendingResult: MethodResult? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ru.innim.data_backup")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity

        binding.addActivityResultListener(ActivityResultListener(this))
    }

    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        when (call.method) {
            "openFilePicker" -> {
                val mimeTypes = call.argument("mimeTypes") as List<String>?
                val extension = call.argument("extension") as String?
                val activityLocal = activity ?: run {
                    result.error("NO_ACTIVITY", "DataBackupPlugin requires a foreground activity.", null)
                    return
                }
                // This result is not answered here: it is stored, and the branch returns right
                // after launching the picker.
                pendingResult = result
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = when {
                        mimeTypes == null || mimeTypes.size != 1 -> "*/*"
                        else -> mimeTypes[0]
                    }
                    if (!mimeTypes.isNullOrEmpty()) {
                        putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
                    }
                    // The extension value is never sent to the picker; its presence only adds
                    // EXTRA_ALLOW_MULTIPLE=false.
                    if (extension != null) {
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                    }
                }
                // 1001 is the request code that is handed back along with the activity result.
                activityLocal.startActivityForResult(intent, 1001)
            }
            "getFileNameFromContentUri" -> {
                val contentUriString = call.argument("contentUri") as String?
                if (contentUriString != null) {
                    try {
                        // The helper logs its own failures and returns null, and that null is sent
                        // as success(null).
                        val fileName = getFileNameFromContentUri(contentUriString)
                        result.success(fileName)
                    } catch (e: Exception) {
                        result.error("GET_FILENAME_ERROR", e.message, null)
                    }
                } else {
                    result.error("INVALID_ARGUMENT", "Content URI is null", null)
                }
            }
            "androidCopyFile" -> {
                val sourcePath = call.argument("sourcePath") as String?
                val destPath = call.argument("destPath") as String?
                if (sourcePath != null && destPath != null) {
                    try {
                        // This call performs the copy itself as well as the media-store step.
                        updateMediaStore(sourcePath, destPath)
                        result.success(null)
                    } catch (e: Exception) {
                        result.error("FILE_COPY_ERROR", e.message, null)
                    }
                } else {
                    result.error("INVALID_ARGUMENT", "Source or destination path is null", null)
                }
            }
            "copyContentUriToFile" -> {
                val contentUriString = call.argument("contentUri") as String?
                val destinationPath = call.argument("destinationPath") as String?
                if (contentUriString != null && destinationPath != null) {
                    try {
                        copyContentUriToFile(contentUriString, destinationPath)
                        result.success(null)
                    } catch (e: Exception) {
                        result.error("COPY_ERROR", e.message, null)
                    }
                } else {
                    result.error("INVALID_ARGUMENT", "Content URI or destination path is null", null)
                }
            }
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Cleared here, so picker calls made during a configuration change fail with NO_ACTIVITY
        // until onReattachedToActivityForConfigChanges runs.
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        binding.addActivityResultListener(ActivityResultListener(this))
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    private fun copyContentUriToFile(contentUriString: String, destinationPath: String) {
        val contentUri = Uri.parse(contentUriString)
        // use closes the input stream. If the resolver returns a null stream, the exception below
        // is thrown, and onMethodCall reports it as COPY_ERROR.
        context.contentResolver.openInputStream(contentUri)?.use { inputStream ->
            val destinationFile = File(destinationPath)
            // Missing parent directories are created. The file output stream truncates, so an
            // existing file at destinationPath is overwritten.
            destinationFile.parentFile?.mkdirs()

            destinationFile.outputStream().use { outputStream ->
                inputStream.copyTo(outputStream)
            }
        } ?: throw Exception("Unable to open InputStream for URI: $contentUriString")
    }

    /**
     * Tries three sources in order: the provider's DISPLAY_NAME column, then extractFileName, then
     * the raw last path segment. The first non-empty value wins.
     */
    private fun getFileNameFromContentUri(contentUriString: String): String? {
        try {
            val contentUri = Uri.parse(contentUriString)
            val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
            context.contentResolver.query(contentUri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val fileName = cursor.getString(displayNameIndex)
                    if (!fileName.isNullOrEmpty()) {
                        return fileName
                    }
                }
            }
            // For example, a last segment "primary:backup.db" yields "backup.db". A segment with
            // no ':' is returned whole.
            val uriFileName = extractFileName(contentUri)
            if (!uriFileName.isNullOrEmpty()) {
                return uriFileName
            }

            // Reached only when the URI has no path segments or its last segment ends with ':'.
            // The result may be null.
            return contentUri.lastPathSegment
        } catch (e: Exception) {
            Log.e("DataBackupPlugin", "Error getting filename from Content URI: ${e.message}")
            return null
        }
    }

    /** Copies the file to its destination and makes it visible to the media store. */
    private fun updateMediaStore(sourcePath: String, destPath: String) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                copyFileToDownloads(sourcePath, destPath)
            } else {
                copyFile(sourcePath, destPath)
                val contentUri = Uri.fromFile(File(destPath))
                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                mediaScanIntent.setData(contentUri)
                context.sendBroadcast(mediaScanIntent)
            }
        } catch (e: Exception) {
            Log.e("DataBackupPlugin", "Error updating MediaStore: ${e.message}")
            // Rethrown so the caller answers FILE_COPY_ERROR instead of success.
            throw e
        }
    }

    private fun copyFileToDownloads(sourcePath: String, destPath: String) {
        // When the manufacturer string matches (case-insensitive), the file is written straight to
        // destPath and MediaStore is skipped entirely.
        if (Build.MANUFACTURER.equals("samsung", true)) {
            copyFile(sourcePath, destPath)
            return
        }

        val sourceFile = File(sourcePath)
        val destinationFile = File(destPath)
        val fileName = destinationFile.name

        val publicDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val publicDownloadsPath = publicDownloads.absolutePath
        // On this path only destPath's file name and parent directory are used; the actual
        // location comes from RELATIVE_PATH below.
        val destDirPath = destinationFile.parent ?: publicDownloadsPath

        // Example: with public Downloads at /storage/emulated/0/Download and destPath
        // /storage/emulated/0/Download/backups/x.bak, the parent leaves "/backups", so
        // relativePath is "Download/backups".
        val relativePath =
            if (destDirPath.startsWith(publicDownloadsPath, false)) {
                val remainingPath = destDirPath.substring(publicDownloadsPath.length)
                if (remainingPath.startsWith("/", false)) {
                    Environment.DIRECTORY_DOWNLOADS + remainingPath
                } else if (remainingPath.isNotEmpty()) {
                    Environment.DIRECTORY_DOWNLOADS + "/" + remainingPath
                } else {
                    Environment.DIRECTORY_DOWNLOADS
                }
            } else {
                // A destination outside public Downloads is saved in the Downloads root under the
                // same file name.
                Environment.DIRECTORY_DOWNLOADS
            }

        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            // The record gets a generic binary MIME type whatever the file's extension.
            put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream")
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            // IS_PENDING=1 keeps the new entry hidden from other apps while its bytes are written.
            // It is reset to 0 after the copy.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }

        // A failed insert throws, and updateMediaStore rethrows it, which surfaces as
        // FILE_COPY_ERROR.
        val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            ?: throw Exception("Failed to create new MediaStore record.")

        context.contentResolver.openOutputStream(uri)?.use { outputStream ->
            sourceFile.inputStream().use { inputStream ->
                inputStream.copyTo(outputStream)
            }
        }

        contentValues.clear()
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
        context.contentResolver.update(uri, contentValues, null, null)
    }

    companion object {
        /**
         * Plain java.io copy: missing parent directories are created and an existing destFile is
         * truncated and overwritten.
         */
        private fun copyFile(sourcePath: String, destPath: String) {
            val sourceFile = File(sourcePath)
            val destFile = File(destPath)
            destFile.parentFile?.mkdirs()
            FileInputStream(sourceFile).use { input ->
                FileOutputStream(destFile).use { output ->
                    input.copyTo(output)
                }
            }
        }

        private fun extractFileName(uri: Uri): String? {
            try {
                val path = uri.pathSegments
                if (path.isNotEmpty()) {
                    val lastSegment = uri.lastPathSegment
                    return lastSegment?.let { it.substringAfterLast(':') }
                }
            } catch (e: Exception) {
                Log.e("DataBackupPlugin", "Error extracting filename from URI: ${e.message}")
            }
            return null
        }
    }
}
