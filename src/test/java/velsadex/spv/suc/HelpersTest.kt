/*
 * Tests the app's helper code under Robolectric with native graphics. Bitmaps and files are
 * checked by their size and pixel colours, using two-colour test images and temp files built by
 * the small private helpers. Checks that depend on the time zone pin UTC and restore the old zone
 * afterwards. The image-dialog test boots Env so that a local server can serve a picture, and the
 * screen helpers run on a real activity.
 */
package velsadex.spv.suc

import android.app.ActivityManager
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.TimeZone
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import velsadex.spv.suc.helper.image.BitmapOperator
import velsadex.spv.suc.helper.image.ImageUtil
import velsadex.spv.suc.helper.image.MemoryScale
import velsadex.spv.suc.helper.json.JsonOperator
import velsadex.spv.suc.helper.list.EndlessRecyclerViewScrollListener
import velsadex.spv.suc.helper.list.RecyclerDividerT
import velsadex.spv.suc.helper.location.MockLocation
import velsadex.spv.suc.helper.masker.DateTimeMasker
import velsadex.spv.suc.helper.util.ConvertDate
import velsadex.spv.suc.helper.util.DialogImage
import velsadex.spv.suc.helper.util.StringMasker
import velsadex.spv.suc.ui.checklist.ImagePreviewActivity

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HelpersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Red on the left and blue from x = w/2 to the right edge, so tests that resize, crop or
     * rotate can tell which side went where.
     */
    private fun halves(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.RED)
        Canvas(this).drawRect(w / 2f, 0f, w.toFloat(), h.toFloat(), Paint().apply { color = Color.BLUE })
    }

    /**
     * Writes the bitmap at quality 100 into a new temp file and returns that file; PNG ignores the
     * quality, JPEG uses it.
     */
    private fun file(b: Bitmap, format: CompressFormat = CompressFormat.PNG) =
        File.createTempFile("src", ".img").apply { outputStream().use { b.compress(format, 100, it) } }

    /**
     * Decodes the whole file and gives [width, height].
     */
    private fun size(f: File) = size(f.inputStream().use { BitmapFactory.decodeStream(it) })

    private fun size(b: Bitmap) = listOf(b.width, b.height)

    /** A real BaseActivity: one of the app's screens that needs no server. */
    private fun screen() = Robolectric.buildActivity(ImagePreviewActivity::class.java).setup().get()

    /**
     * strToDate and strToTime return epoch milliseconds that depend on the default zone, so the
     * zone is pinned to UTC. The finally block restores the old zone for the tests that follow.
     */
    @Test fun dates() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            with(DateTimeMasker) {
                // Drops the time and the day's leading zero, and uses Indonesian month names.
                assertEquals("7 Mei 2024", rawPretty("2024-05-07 14:35:09"))
                assertEquals("Sabtu, 17 Agustus 2024", convert("17/08/2024", "dd/MM/yyyy", "EEEE, dd MMMM yyyy"))
                // Unparsable input gives empty strings from the formatters and null from the
                // parsers.
                assertEquals(listOf("", "", null, null), listOf(rawPretty("x"), convert("x", "dd/MM/yyyy", "yyyy"), strToDate("x"), strToTime("x")))
                // The name is twelve digits followed by .json.
                assertTrue(generateNameJson().matches(Regex("\\d{12}\\.json")))
                // UTC: 2024-05-07 00:00, and 14:35 on the parser's default day, 1970-01-01.
                assertEquals(listOf(1_715_040_000_000, 52_500_000L), listOf(strToDate("2024-05-07")!!.time, strToTime("14:35")!!.time))
            }
            // ConvertDate uses English month names, unlike DateTimeMasker, and getTimeChat puts a
            // dot between hours and minutes.
            with(ConvertDate()) {
                val t = "2024-05-07 14:35:09"
                assertEquals(listOf("07 May 2024", "2024-05-07", "07 May 2024, 14:35", "14.35"),
                    listOf(getDateProfile("2024-05-07"), getDateSend("07 May 2024"), getDateShow(t), getTimeChat(t)))
                val all = listOf(::getDateProfile, ::getDateSend, ::getDateShow, ::getTimeChat)
                // Empty or unparsable input gives "", not the epoch's date.
                assertEquals(List(8) { "" }, all.map { it("") } + all.map { it("x") })
                // When either side fails to parse, getTripTime gives a zero duration rather than
                // an error.
                for ((a, b) in listOf("" to "", "x" to "2024-05-07 10:00:00")) assertEquals("0 Jam 0 Menit 0 Detik", getTripTime(a, b))
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /**
     * Hours do not wrap at 24. From 10:00:00 to 12:00:59 the next day is 26 hours, 0 minutes and
     * 59 seconds.
     */
    @Test fun tripTimeInHoursMinutesSeconds() = with(ConvertDate()) {
        assertEquals("1 Jam 1 Menit 1 Detik", getTripTime("2024-05-07 10:00:00", "2024-05-07 11:01:01"))
        assertEquals("26 Jam 0 Menit 59 Detik", getTripTime("2024-05-07 10:00:00", "2024-05-08 12:00:59"))
    }

    @Test fun images() = with(BitmapOperator) {
        // The longer side is brought to 50 and the ratio is kept, so 200x100 becomes 50x25. The
        // halves survive: x=5 stays red and x=45 stays blue.
        val wide = resizeBitmap(halves(200, 100), 50.0)
        assertEquals(listOf(50, 25, Color.RED, Color.BLUE), size(wide) + listOf(wide.getPixel(5, 12), wide.getPixel(45, 12)))
        assertEquals(listOf(25, 50), size(resizeBitmap(halves(100, 200), 50.0)))
        // A bitmap whose longer side is already 50 comes back as the same object, not a copy.
        halves(40, 50).let { assertSame(it, resizeBitmap(it, 50.0)) }

        val sparse = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        // A bitmap that is fully transparent gives null.
        assertNull(cropBitmapTransparency(sparse))
        sparse.setPixel(2, 3, Color.RED); sparse.setPixel(5, 7, Color.BLUE)
        val crop = cropBitmapTransparency(sparse)!!
        // The crop is the bounding box of the opaque pixels. From (2,3) to (5,7) it is 4 wide and
        // 5 tall, so red lands at (0,0) and blue at (3,4).
        assertEquals(listOf(4, 5, Color.RED, Color.BLUE), size(crop) + listOf(crop.getPixel(0, 0), crop.getPixel(3, 4)))
        // The Base64 round trip gives back the same pixels.
        assertTrue(decodeBase64(encodeToBase64(crop)).sameAs(crop))

        // 1200x600 is sampled by 2, then the EXIF 90° turn puts the red left half on top.
        val jpeg = file(halves(1200, 600), CompressFormat.JPEG)
        // Orientation value 6 is EXIF's 90° clockwise turn.
        ExifInterface(jpeg.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6") }.saveAttributes()
        val turned = handleSamplingAndRotationBitmap(app, Uri.fromFile(jpeg))!!
        // 1200x600 sampled by 2 is 600x300, and turning it gives 300x600. At x=150, y=100 is red
        // and y=500 is not.
        assertEquals(listOf(300, 600, true, false), size(turned) + listOf(100, 500).map { Color.red(turned.getPixel(150, it)) > 128 })

        // The sample doubles while both halved sides stay >= 50: 800x600 is sampled by 8, into a JPEG.
        val big = file(halves(800, 600))
        // scaleDownFile rewrites the File object it was given and returns that same object.
        assertSame(big, MemoryScale.scaleDownFile(big))
        // FF D8 is the JPEG start marker. Halving 800x600 gives 400x300, 200x150 and 100x75, all
        // at least 50, so the sample reaches 8; the next step, 50x37, would stop it. 800/8 by
        // 600/8 is 100x75.
        assertEquals(listOf(0xFF, 0xD8, 100, 75), big.readBytes().take(2).map { it.toInt() and 0xFF } + size(big))

        // A file over the KB limit is rewritten as a JPEG of the bitmap that fits it.
        val random = java.util.Random(1)
        // Random opaque pixels barely compress, so the PNG passes 100 KB; OR with black makes each
        // pixel fully opaque, and seed 1 gives the same image on every run.
        val noise = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { for (x in 0 until 300) for (y in 0 until 200) setPixel(x, y, random.nextInt() or Color.BLACK) }
        val over = file(noise)
        assertTrue(over.length() > 100 * 1024)
        // The limit is in KB, so 100 means 100 × 1024 bytes.
        MemoryScale.scaleDownBitmap(noise, over, 100)
        assertTrue(over.length() in 1..100 * 1024)
        // The rewritten JPEG keeps 300x200, so the file gets under the limit without changing its
        // dimensions.
        assertEquals(listOf(0xFF, 0xD8, 300, 200), over.readBytes().take(2).map { it.toInt() and 0xFF } + size(over))
    }

    /** LEGACY: in NATIVE mode BitmapFactory.decodeFile needs java.io opened to Robolectric. */
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Test fun scaledImageFile() {
        // The scaled subdirectory does not exist yet, and getScaledImage creates it.
        val dir = File(Files.createTempDirectory("out").toFile(), "scaled")
        for ((w, h) in listOf(400 to 300, 300 to 400)) {
            // Both orientations shrink by 4 per side, 400x300 to 100x75 and 300x400 to 75x100, and
            // the file is named foto.jpg in the given directory.
            val out = ImageUtil.getScaledImage(100, 90, CompressFormat.JPEG, dir.path, "foto", file(halves(w, h)))
            assertEquals(File(dir, "foto.jpg"), out)
            assertEquals(listOf(w / 4, h / 4), size(out))
        }
    }

    @Test fun jsonFile() {
        // The sub directory does not exist beforehand, and saveJson creates it.
        val dir = File(Files.createTempDirectory("json").toFile(), "sub")
        val before = DateTimeMasker.generateNameJson()
        val saved = JsonOperator.saveJson(JsonParser().parse("""{"id":7,"tags":["a"]}"""), dir.path)
        assertEquals(dir, saved.parentFile)
        // Compares names as strings: the saved file's name falls between two generateNameJson
        // calls taken around the save.
        assertTrue(saved.name in before..DateTimeMasker.generateNameJson())
        // Pretty-printed with a two-space indent, each array element on its own line.
        assertEquals("{\n  \"id\": 7,\n  \"tags\": [\n    \"a\"\n  ]\n}", saved.readText())
    }

    @Test fun mockLocation() {
        // A context whose content resolver throws SecurityException; isMockLocationOn then reports
        // false instead of throwing.
        val unreadable = object : ContextWrapper(app) { override fun getContentResolver() = throw SecurityException() }
        // The setting "1" reads as on and "0" as off.
        assertEquals(listOf(true, false, false), listOf("1", "0", "1").mapIndexed { i, v ->
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION, v)
            MockLocation.isMockLocationOn(if (i == 2) unreadable else app)
        })

        val mock = "android.permission.ACCESS_MOCK_LOCATION"
        fun install(name: String, flags: Int, perm: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            requestedPermissions = arrayOf("android.permission.INTERNET", perm)
            applicationInfo = ApplicationInfo().also { it.packageName = name; it.flags = flags }
        })
        install("com.fake.gps", 0, mock)
        install("com.plain.app", 0, "android.permission.CALL_PHONE")
        install("com.system.gps", ApplicationInfo.FLAG_SYSTEM, mock)
        // Of the four running packages, only com.fake.gps is listed. com.plain.app lacks the mock
        // permission, com.system.gps carries FLAG_SYSTEM, and com.not.installed has no package
        // info.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            pkgList = arrayOf("com.fake.gps", "com.plain.app", "com.system.gps", "com.not.installed")
        }))
        assertEquals(listOf("com.fake.gps"), MockLocation.getListOfFakeLocationApps(app))
    }

    @Test fun imageDialog() {
        // Boots Env so that a server is there to serve files/check01.png.
        Env.boot()
        val activity = screen()
        fun shown(photo: String): PhotoView {
            DialogImage(activity).showDialog(photo)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // Passing false skips following references, so data holds the resource id that
            // windowBackground names, which must be R.color.black.
            val background = TypedValue().also { dialog.context.theme.resolveAttribute(android.R.attr.windowBackground, it, false) }
            assertEquals(R.color.black, background.data)
            return dialog.findViewById(R.id.pv_preview)
        }
        // A Base64 string is decoded directly, and the 7x5 bitmap shows at its own size.
        val decoded = shown(BitmapOperator.encodeToBase64(halves(7, 5))).drawable as BitmapDrawable
        assertEquals(listOf(7, 5), size(decoded.bitmap))
        // A URL goes to Picasso instead; the file's address comes from swapping api/ for files/ in
        // the server's base URL.
        val loaded = shown(Env.server.baseUrl().replace("api/", "files/check01.png"))
        // Picasso batches results 200 ms apart on Android's clock; the test moves it.
        Env.waitUntil("Picasso's image") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); loaded.drawable is BitmapDrawable }
        assertEquals(64, (loaded.drawable as BitmapDrawable).bitmap.width)
    }

    @Test fun listHelpers() {
        val count = intArrayOf(0)
        val pages = mutableListOf<Int>()
        // A stub layout manager: the item count is whatever count[0] holds, and the last visible
        // item is the last one, so each onScrolled looks like a scroll to the bottom.
        val listener = object : EndlessRecyclerViewScrollListener(object : LinearLayoutManager(app) {
            override fun getItemCount() = count[0]
            override fun findLastVisibleItemPosition() = count[0] - 1
        }) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) { pages += page }
        }
        val list = RecyclerView(app)
        // Page 1 first; nothing while loading; the list shrinking to 5 resets the paging.
        for (n in listOf(10, 10, 20, 20, 5, 10)) { count[0] = n; listener.onScrolled(list, 0, 1) }
        // The first 10 and 20 give pages 1 and 2, and the repeated counts ask for nothing.
        assertEquals(listOf(1, 2, 1), pages)

        // The constructor rejects orientation 2 with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { RecyclerDividerT(app, 2) }
        val offsets = listOf(RecyclerDividerT.VERTICAL, RecyclerDividerT.HORIZONTAL).map { orientation ->
            val divider = RecyclerDividerT(app, orientation).apply { setDrawable(GradientDrawable().apply { setSize(3, 4) }) }
            Rect().also { divider.getItemOffsets(it, View(app), list, RecyclerView.State()) }
        }
        // A vertical divider adds the drawable's height, 4, below each item, and a horizontal one
        // adds its width, 3, to the right.
        assertEquals(listOf(Rect(0, 0, 0, 4), Rect(0, 0, 3, 0)), offsets)
    }

    @Test fun screenHelpers() {
        // Null and empty text become "-", and other text passes through unchanged.
        assertEquals(listOf("-", "-", "Budi"), listOf(null, "", "Budi").map { StringMasker().validateEmpty(it) })

        with(screen()) {
            // All four getText overloads share this trimming rule.
            assertEquals(listOf("Jl. Merdeka 1", ""), listOf(" \t Jl. Merdeka 1 \n", "   ").map { getText(EditText(this).apply { setText(it) }) })
            // True for ("a", ""), false for ("a", "b") and false when called with no arguments.
            assertEquals(listOf(true, false, false), listOf(isEmpty("a", ""), isEmpty("a", "b"), isEmpty()))
            // One degree of longitude on the equator is about 111,319 m; 1 m either way is
            // allowed.
            assertEquals(111_319f, distanceBeetwen(LatLng(0.0, 0.0), LatLng(0.0, 1.0)), 1f)
            toast(null as String?); toast("")
            // Null or empty text shows no toast.
            assertEquals(0, ShadowToast.shownToastCount())
            toast("Tersimpan")
            assertEquals("Tersimpan", ShadowToast.getTextOfLatestToast())
        }
    }
}
