/*
 * Shows a single photo full screen in a dialog with a zoomable PhotoView, taken either from a URL
 * or from Base64 image data. Each showDialog call builds a new Dialog and stores it in
 * dialogPreview, replacing the earlier reference. The window flags and features are requested
 * before setContentView, because Android requires features to be set before content.
 */
package velsadex.spv.suc.helper.util

import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.Window
import android.view.WindowManager
import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Picasso
import velsadex.spv.suc.R

class DialogImage(private val context: Context) {
    private var dialogPreview: Dialog? = null

    fun showDialog(strPhoto: String) {
        dialogPreview = Dialog(context, R.style.dialogImage)
        dialogPreview!!.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        dialogPreview!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPreview!!.requestWindowFeature(Window.FEATURE_SWIPE_TO_DISMISS)
        dialogPreview!!.setContentView(R.layout.dialog_preview)
        dialogPreview!!.setCancelable(true)
        val mImagePreview = dialogPreview!!.findViewById<PhotoView>(R.id.pv_preview)
        // Any string with "http" anywhere in it is loaded by Picasso as a URL. Everything else is
        // decoded as Base64 with the DEFAULT flags and turned into a bitmap.
        if (strPhoto.contains("http")) {
            if (!strPhoto.equals("", true) || strPhoto.isNotEmpty()) {
                Picasso.get().load(strPhoto).into(mImagePreview)
            }
        } else {
            val decodedString: ByteArray = Base64.decode(strPhoto, Base64.DEFAULT)
            val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
            mImagePreview.setImageBitmap(decodedByte)
        }
        dialogPreview!!.show()
    }

    private fun dissmissDialog() {
        if (dialogPreview!!.isShowing)
            dialogPreview!!.dismiss()
    }
}
