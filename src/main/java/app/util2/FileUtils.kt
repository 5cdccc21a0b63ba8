package app.util2

import java.io.File

object FileUtils {
    private val TAG = "RxFileTool"
    /**
     * 删除文件
     *
     * @param path 文件路径
     * @return `true`: 文件删除成功<br></br>`false`: 文件删除失败
     */
    @JvmStatic
    fun deleteFileByPath(path: String?): Boolean {
        return deleteFile(getFileByPath(path))
    }

    /**
     * 根据文件路径获取文件
     *
     * @param filePath 文件路径
     * @return 文件
     */
    @JvmStatic
    fun getFileByPath(filePath: String?): File? {
        return if (isEmptyPath(filePath)) null else File(filePath)
    }

    /**
     * 判断路径是否为空
     *
     * @param path 路径
     * @return `true`: 是<br></br>`false`: 否
     */
    @JvmStatic
    fun isEmptyPath(path: String?): Boolean {
        // The literal string "null" also counts as an empty path.
        return path == null || path.length == 0 || "null" == path
    }

    /**
     * 删除文件
     *
     * @param file 文件
     * @return `true`: 文件删除成功<br></br>`false`: 文件删除失败
     */
    @JvmStatic
    fun deleteFile(file: File?): Boolean {
        // A missing file counts as deleted. A directory is never deleted and returns false.
        return file != null && (!file.exists() || file.isFile && file.delete())
    }

    private val BUFFER_SIZE = 8192
}
