/*
 * Shows one image in a full-screen view and, for screenshots, lets the user save it to the phone's
 * gallery. Launcher.start passes the url and time extras. initView reads them to set the title and
 * which views are visible, then loads either a bundled image or the url through Glide. The Glide
 * target keeps the decoded bitmap in a field, and the save button's handler needs that bitmap
 * before saveImage writes it as a JPEG, registers it with MediaStore and triggers a media scan.
 */
package com.priberio.lxwparent.view.setting

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.util2.DateUtils
import app.util2.ToastUtils
import com.priberio.lxwparent.R
import com.priberio.lxwparent.base.BaseActivity
import com.priberio.lxwparent.views.ResizableImageView
import com.priberio.lxwparent.views.TitleBar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ImageActivity : BaseActivity() {

    /**
     * Extras are read lazily on first access, once the intent is attached; a missing url yields
     * null.
     */
    private val urlLazy = lazy { intent.getStringExtra("url") }
    private val fillingLazy = lazy { intent.getBooleanExtra("filling", false) }
    /**
     * Time is in seconds; the default 0 selects the avatar layout in initView.
     */
    private val timeLazy = lazy { intent.getLongExtra("time", 0) }

    private var bitmap: Bitmap? = null

    private val isFilling: Boolean
        get() = fillingLazy.value

    private val time: Long
        get() = timeLazy.value

    private val url: String?
        get() = urlLazy.value

    override fun getLayoutId(): Int = R.layout.activity_image

    override fun initData() {

    }

    override fun initView() {
        // A zero time means an avatar, which has no timestamp or save button; any other value is a
        // screenshot time, scaled to milliseconds (e.g. 90 becomes 90000).
        if (time == 0L) {
            findViewById<TitleBar>(R.id.tb_title).setCenterText("头像")
            findViewById<TextView>(R.id.tv_create_time).visibility = View.GONE
            findViewById<TextView>(R.id.tv_save_phone).visibility = View.GONE
        } else {
            findViewById<TitleBar>(R.id.tb_title).setCenterText("截屏")
            findViewById<TextView>(R.id.tv_create_time).text = DateUtils.formatMillis(time * 1000, "yyyy-MM-dd HH:mm")
            findViewById<TextView>(R.id.tv_create_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_save_phone).visibility = View.VISIBLE
        }
        // These marker strings load a bundled mipmap instead of a url, so the spinner is hidden at
        // once; the bitmap field stays null for them.
        if (TextUtils.equals(url, "parent_icon2")) {
            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
            Glide.with(this).load(R.mipmap.parent_icon2).centerCrop().into(findViewById<ResizableImageView>(R.id.iv))
        } else if (TextUtils.equals(url, "home_child_default")) {
            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
            Glide.with(this).load(R.mipmap.home_child_default).centerCrop().into(findViewById<ResizableImageView>(R.id.iv))
        } else {
            // The image is loaded as a Bitmap so the decoded image can be kept for saving.
            Glide.with(this).asBitmap().load(url).into(object : BitmapImageViewTarget(findViewById<ResizableImageView>(R.id.iv)) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // This is the only place the bitmap field is set, so saving works only after a
                    // successful url load.
                    bitmap = resource
                    findViewById<ResizableImageView>(R.id.iv).setImageBitmap(resource)
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                }

                // On failure the bitmap stays null, so a later save attempt shows the failure
                // toast.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                }
            })
        }
    }

    override fun initListener() {
        // The button is visible only in screenshot mode; if the image has not loaded yet, the
        // click only shows a toast.
        findViewById<TextView>(R.id.tv_save_phone).setOnClickListener {
            when {
                bitmap != null -> saveImage()
                else -> ToastUtils.show("图片保存失败")
            }
        }
    }

    private fun saveImage() {
        // The file name is the current time in milliseconds, so two saves in the same millisecond
        // would target the same file.
        val saveFileName = System.currentTimeMillis().toString() + ".jpg"
        var file: File? = null
        var out: FileOutputStream? = null
        var flag = true
        val newPath = Environment.getExternalStorageDirectory()
        // The target directory is <external storage>/<packageName>/images.
        var path = File(newPath, packageName)
        path = File(path, "images")
        // mkdirs also returns false when the directory already exists, so isDirectory decides
        // whether the path is usable.
        if (!path.mkdirs()) {
            if (!path.isDirectory) {
                flag = false
            }
        }
        if (flag) {
            file = File(path, saveFileName)
        } else {
            ToastUtils.show("图片保存失败")
            return
        }
        try {
            // Any write error ends the save early with a failure toast, so no gallery entry is
            // made for a broken file.
            out = FileOutputStream(file)
            // 格式为 JPEG
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            ToastUtils.show("图片保存失败")
            return
        } catch (e: IOException) {
            e.printStackTrace()
            ToastUtils.show("图片保存失败")
            return
        }

        //把文件插入到系统图库
        try {
            // This adds a gallery entry built from the saved file's path, with the file name used
            // as its title.
            MediaStore.Images.Media.insertImage(contentResolver, file!!.absolutePath, saveFileName, null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            ToastUtils.show("图片保存失败")
            return
        }
        //保存图片后发送广播通知更新数据库
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // After the scan finishes, the content uri it returns is broadcast again as a
            // scan-file intent.
            MediaScannerConnection.scanFile(this, arrayOf(file!!.absolutePath), null)
            { _, uri ->
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
                    data = uri
                    sendBroadcast(this)
                }
            }
        } else {
            // On older API levels the parent directory is broadcast as media-mounted instead of
            // scanning the single file.
            file = File(file!!.parent)
            sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.fromFile(file.absoluteFile)))
        }
        ToastUtils.show("保存成功")
    }

    companion object Launcher {
        /**
         * No "filling" extra is set here, so an activity started this way reads it as false.
         */
        fun start(context: Context, url: String, time: Long) {
            Intent(context, ImageActivity::class.java).apply {
                putExtra("url", url)
                putExtra("time", time)
                context.startActivity(this)
            }
        }
    }
}
