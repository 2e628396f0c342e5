/*
 * Manages template workspaces as subfolders of one base directory, each named by its workspace id
 * and counted as valid only while it holds a template.json file. Saving writes the template model
 * to template.json and a Gson-encoded WorkspaceMetaData to template.metadata. Queries list the
 * folders and report template.json's modification time. Copying duplicates a folder and rewrites
 * the old id inside the copied template.json, and deleting removes the folder. Every path is the
 * base directory from getBaseDir plus "/" and the id, so ids are used directly as folder names.
 */
package com.bytedance.ies.talnenor.cut_android

import android.content.Context
import android.util.Log

import com.bytedance.ies.talnenor.cut_android.TemplateFilesManager.Directory
import com.bytedance.ies.talnenor.cut_android.TemplateFilesManager.digestStringSafe
import com.bytedance.ies.talnenor.cut_android.TemplateFilesManager.getBaseDir
import com.bytedance.ies.talnenor.util.FileUtils
import com.google.gson.Gson
import com.ss.android.ugc.cut_ui.CutSourceType

import java.io.File
import java.io.IOException

object WorkSpaceManager {

    private const val TAG = "cut.WorkSpaceManager"

    /**
     * Scans each subfolder of the base directory and keeps those that queryWorkspace accepts;
     * returns an empty list when the base directory is absent, is not a directory, or cannot be
     * listed.
     */
    fun queryAllWorkspace(context: Context): List<TemplateWorkspace> {
        val dst = arrayListOf<TemplateWorkspace>()
        val baseDir =
            getBaseDir(context, Directory.TEMPLATE_WORKSPACE)
        val baseFolder = File(baseDir)
        if (!baseFolder.exists() || !baseFolder.isDirectory) {
            return dst
        }
        // listFiles returns null on an I/O error, which is handled like an empty folder.
        val subdirs = baseFolder.listFiles() ?: return dst
        subdirs.forEach { subFolder ->
            if (!subFolder.exists() || !subFolder.isDirectory) {
                return@forEach
            }
            val workspace =
                queryWorkspace(context, subFolder.name) ?: return@forEach
            dst.add(workspace)
        }
        return dst
    }

    /**
     * Returns false when the source folder is missing or the copy has no template.json; an
     * existing destination is removed first so the copy does not merge with old files.
     */
    @Throws(TemplateException::class)
    fun copyWorkspace(context: Context, oldWorkspaceId: String, newWorkspaceId: String): Boolean {
        try {
            val srcFolder = File(
                getBaseDir(
                    context,
                    Directory.TEMPLATE_WORKSPACE
                ) + "/" + oldWorkspaceId
            )
            if (!srcFolder.exists()) {
                return false
            }

            val dstFolder = File(
                getBaseDir(
                    context,
                    Directory.TEMPLATE_WORKSPACE
                ) + "/" + newWorkspaceId
            )
            if (dstFolder.exists()) {
                FileUtils.removeDirectory(dstFolder)
            }
            if (!dstFolder.exists()) {
                dstFolder.mkdirs()
            }

            FileUtils.copyDirToDir(srcFolder, dstFolder)

            val templateModel = File(dstFolder.absolutePath + "/template.json")
            if (!templateModel.exists()) {
                return false
            }
            //方案内path对齐
            val content = templateModel.readText()
            // Every occurrence of the old id in the JSON text is replaced, so a path like
            // base/oldId/media.mp4 becomes base/newId/media.mp4 and points inside the copy.
            val newContent = content.replace(oldWorkspaceId, newWorkspaceId)
            templateModel.writeText(newContent)

            return true
        } catch (e: TemplateException) {
            e.printStackTrace()
        }
        return false
    }

    fun deleteWorkspace(context: Context, workspaceId: String) {
        val workspaceFolder = File(
            getBaseDir(
                context,
                Directory.TEMPLATE_WORKSPACE
            ) + "/" + workspaceId
        )
        FileUtils.removeDirectory(workspaceFolder)
    }

    /**
     * A workspace exists only if its template.json exists with a nonzero modification time;
     * otherwise null is returned.
     */
    fun queryWorkspace(context: Context, workspaceId: String): TemplateWorkspace? {
        val metaData =
            File(
                getBaseDir(
                    context,
                    Directory.TEMPLATE_WORKSPACE
                ) + "/" + workspaceId + "/template.json"
            )
        val lastModified = if (metaData.exists()) {
            metaData.lastModified()
        } else {
            0L
        }
        return if (lastModified != 0L) {
            TemplateWorkspace(workspaceId, lastModified)
        } else {
            null
        }
    }


    /**
     * Returns null when the player has no source; otherwise delegates to the TemplateSource
     * overload.
     */
    fun saveWorkspace(context: Context, player: TemplatePlayer, name: String): String? {
        val cutSource = player.source ?: return null
        return saveWorkspace(context, cutSource, name)
    }

    /**
     * Returns the id of the workspace written to, or null when saving fails.
     */
    fun saveWorkspace(context: Context, templateSource: TemplateSource, name: String): String? {
        when (templateSource.source.type) {
            // A source that already is a workspace is saved in place, overwriting its files and
            // keeping its id.
            CutSourceType.WORKSPACE -> {
                val workspaceId = templateSource.source.value
                val filePath =
                    getBaseDir(
                        context,
                        Directory.TEMPLATE_WORKSPACE
                    ) + "/" + workspaceId
                try {
                    saveToWorkspace(templateSource, filePath, name)
                    Log.i(TAG, "saveWorkspace success : ${templateSource.source}")
                    return templateSource.source.value
                } catch (e: TemplateException) {
                    e.printStackTrace()
                }
            }
            else -> {
                var folderName: String
                var outFolderPath: String
                // Each pass digests a fresh timestamp and retries until that folder name is free,
                // so a new save never overwrites an existing workspace.
                do {
                    val timestamp = System.currentTimeMillis()
                    folderName = digestStringSafe(timestamp.toString())
                    outFolderPath = getBaseDir(
                        context,
                        Directory.TEMPLATE_WORKSPACE
                    ) + "/" + folderName
                } while (File(outFolderPath).exists())
                try {
                    val outFolder = File(outFolderPath)
                    outFolder.mkdirs()
                    saveToWorkspace(templateSource, outFolderPath, name)
                    Log.i(TAG, "saveWorkspace success : $outFolderPath")
                    return outFolder.name
                } catch (e: TemplateException) {
                    // Removes the folder created above so a failed save leaves no half-written
                    // workspace.
                    val outFolder = File(outFolderPath)
                    FileUtils.removeDirectory(outFolder)
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    /**
     * Throws TemplateException when the source has no template model, or when either write fails
     * with an IOException, which becomes the cause.
     */
    @Throws(TemplateException::class)
    private fun saveToWorkspace(cutSource: TemplateSource, filePath: String, name: String) {
        val templateModel =
            cutSource.templateModel ?: throw TemplateException(
                "model is null",
                null
            )
        val json = templateModel.toJson()
        try {
            // template.json is what queryWorkspace and copyWorkspace check; template.metadata only
            // records the name and source.
            FileUtils.writeToFile(json, "$filePath/template.json")
            FileUtils.writeToFile(
                json = Gson().toJson(
                    WorkspaceMetaData(
                        name = name,
                        source = cutSource.source.value,
                        type = cutSource.source.type.desc
                    )
                ),
                path = "$filePath/template.metadata"
            )

        } catch (e: IOException) {
            throw (TemplateException("write file error", e))
        }
    }
}
