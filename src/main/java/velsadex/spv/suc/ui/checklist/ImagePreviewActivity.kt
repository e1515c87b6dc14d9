/*
 * Shows one image full-screen in a zoomable PhotoView. Picasso loads it from the URL string passed
 * as the Cons.KEY_URL extra, and the close button leaves the screen the same way the back key
 * does.
 */
package velsadex.spv.suc.ui.checklist

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Picasso

import velsadex.spv.suc.R
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.ui.BaseActivity

class ImagePreviewActivity : BaseActivity(), View.OnClickListener {
    private var btnClose: ImageView? = null
    private var photoView: PhotoView? = null
    private var urlImg: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)

        btnClose = findViewById(R.id.btn_close)
        photoView = findViewById(R.id.photo_view)

        val extras = intent.extras

        // Without extras nothing is loaded and the photo view stays empty.
        if (extras != null) {
            try {
                urlImg = extras.getString(Cons.KEY_URL)
                Picasso
                    .get()
                    .load(urlImg)
                    .into(photoView)
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }

        // The !! throws if the layout has no btn_close view.
        btnClose!!.setOnClickListener(this)

    }

    override fun onClick(view: View) {
        // Only btn_close is handled here, and any other clicked view is ignored.
        when (view.id) {
            R.id.btn_close -> onBackPressed()
        }
    }
}
