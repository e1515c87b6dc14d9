/*
 * Drives the home lists, the detail screens and the checklist screens under Robolectric against
 * the replies Env serves, checking paging, search, row navigation, date headers and how each
 * checklist item type is drawn. Each test starts from Env.boot and usually from Env.login, then
 * reaches screens through the helpers below: page finds a tab's fragment, firstPage also waits for
 * its first ten rows, and open scrolls a list to a row, clicks it and follows the activity it
 * starts. Replies arrive asynchronously, so every count is read inside Env.waitUntil rather than
 * asserted straight after an action.
 */
package velsadex.spv.suc.ui

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import velsadex.spv.suc.Env
import velsadex.spv.suc.R
import velsadex.spv.suc.adapter.HistoryAdapter
import velsadex.spv.suc.adapter.HistoryViewHolder
import velsadex.spv.suc.helper.util.Cons
import velsadex.spv.suc.model.CS
import velsadex.spv.suc.model.Place
import velsadex.spv.suc.model.history.ChecklistCategoryHistory
import velsadex.spv.suc.model.history.ChecklistItemHistory
import velsadex.spv.suc.model.history.KunjunganHistory
import velsadex.spv.suc.ui.checklist.CategoryChecklistActivity
import velsadex.spv.suc.ui.checklist.ChecklistHistoryActivity
import velsadex.spv.suc.ui.checklist.ImagePreviewActivity
import velsadex.spv.suc.ui.detail.CSDetailActivity
import velsadex.spv.suc.ui.detail.PlaceDetailActivity
import velsadex.spv.suc.ui.home.ListCSFragment
import velsadex.spv.suc.ui.home.ListPlaceFragment
import velsadex.spv.suc.ui.home.MainActivity

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    @Before fun boot() = Env.boot()

    /**
     * Picks the first attached fragment of type F; the non-null assertion on its view means this
     * only works once the activity has been set up and the fragment has built its layout.
     */
    private inline fun <reified F : Fragment> page(main: MainActivity): View =
        main.supportFragmentManager.fragments.first { it is F }.view!!

    /** The tab's list once its first page (10 rows) has arrived. */
    private inline fun <reified F : Fragment> firstPage(main: MainActivity): View =
        page<F>(main).also { root -> Env.waitUntil("the first page") { list(root).adapter!!.itemCount == 10 } }

    private fun list(root: View) = root.findViewById<RecyclerView>(R.id.rvList)
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as not shown.
     */
    private fun shown(root: View, id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE

    /** Taps a row of a list and returns the screen it opens. */
    private fun <T : Activity> open(from: Activity, root: View, position: Int): T {
        val rv = list(root)
        // Scrolling first makes the list lay out the row, because a RecyclerView holds view
        // holders only for attached rows; the wait covers the layout pass that follows the scroll.
        rv.scrollToPosition(position)
        Env.waitUntil("row $position") { rv.findViewHolderForAdapterPosition(position) != null }
        // The click goes to the row's item view, the view a user taps, and Env.follow returns the
        // activity that click started, typed as T by the caller.
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return Env.follow(from)
    }

    @Test fun csListPagesOnScrollSearchesAndOpensTheDetail() {
        val main = Env.login()
        val cs = firstPage<ListCSFragment>(main)
        val places = page<ListPlaceFragment>(main)
        // The summary is compared with the same string resource filled with "10", so the check
        // follows the first page size without hard-coding the translated text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.search_cs_result, "10"), text(cs, R.id.tvKeterangan))

        // Index 9 is the last row of the first page; reaching it asks for the next page, and 10
        // rows plus 4 more give the 14 awaited.
        list(cs).scrollToPosition(9)
        Env.waitUntil("the second page") { list(cs).adapter!!.itemCount == 14 }
        // Settling and then checking 14 again confirms the count stays put once queued work has
        // run, so no third page was appended.
        Env.settle()
        assertEquals(14, list(cs).adapter!!.itemCount)

        // The search broadcast reloads both lists from the start with the query.
        val search = main.findViewById<EditText>(R.id.etSearch)
        search.setText("sri")
        // IME_ACTION_SEARCH triggers the search the way the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("sri", main.q)
        // Both counts are awaited together because each list reloads on its own: the query leaves
        // two staff rows and no places.
        Env.waitUntil("the search") { list(cs).adapter!!.itemCount == 2 && list(places).adapter!!.itemCount == 0 }
        // An empty result shows the empty view and leaves the summary blank instead of showing a
        // zero count.
        assertTrue(shown(places, R.id.tv_empty))
        assertEquals("", text(places, R.id.tvKeterangan))
        // With a query set, the search button empties the field and resets the query the activity
        // holds instead of searching again.
        main.findViewById<View>(R.id.btn_search).performClick()
        assertEquals("", search.text.toString())
        assertEquals("", main.q)

        // The detail activity's model and its name view must agree for the opened row.
        val detail = open<CSDetailActivity>(main, cs, 1)
        assertEquals("Sri Lestari", detail.cs.name)
        assertEquals("Sri Lestari", text(detail.window.decorView, R.id.tv_name))
    }

    @Test fun placeListOpensThePlaceWhoseVisitsOpenTheirChecklist() {
        val main = Env.login()
        val places = firstPage<ListPlaceFragment>(main)
        // Row 0 of the places list opens the place detail, whose name and non-empty address are
        // checked.
        val detail = open<PlaceDetailActivity>(main, places, 0)
        val root = detail.window.decorView
        assertEquals("Menara Sentosa Tower", text(root, R.id.tv_name))
        assertTrue(text(root, R.id.tv_address).isNotEmpty())

        // The visits are awaited at three rows, then row 0 is awaited on its own because its
        // holder exists only after layout.
        Env.waitUntil("the visits") { list(root).adapter!!.itemCount == 3 }
        Env.waitUntil("row 0") { list(root).findViewHolderForAdapterPosition(0) != null }
        val row = list(root).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Agus Setiawan", text(row, R.id.tv_name))
        // The time label joins a fixed prefix with the formatted check-in time.
        assertEquals("Last visit at 07 Mei 2024 12:45", text(row, R.id.tv_time))
        // Tapping a visit carries the same person on to the checklist screen, whose header repeats
        // the name.
        val checklist = open<CategoryChecklistActivity>(detail, root, 0)
        assertEquals("Agus Setiawan", text(checklist.window.decorView, R.id.tv_name))
    }

    @Test fun csDetailListsVisitsWithDateHeadersAndAVisitOpensItsChecklist() {
        val main = Env.login()
        val cs = firstPage<ListCSFragment>(main)
        val detail = open<CSDetailActivity>(main, cs, 0)
        val root = detail.window.decorView
        Env.waitUntil("the visits") { list(root).adapter!!.itemCount == 4 }

        // A row hides its date header when the row above was checked in on the same day.
        val adapter = list(root).adapter as HistoryAdapter
        // Each position is bound to a freshly created holder instead of read from laid-out rows,
        // so all four are checked even if the list has not attached them and no holder state
        // carries over between positions.
        val headers = (0 until 4).map { i ->
            val holder = adapter.onCreateViewHolder(list(root), 0)
            adapter.onBindViewHolder(holder, i)
            holder.vHeader.visibility
        }
        // Rows 0 to 2 begin a new day and show their header; row 3 shares the day of row 2 and
        // hides it with GONE, so the header takes no space.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE), headers)

        val checklist = open<CategoryChecklistActivity>(detail, root, 1)
        val croot = checklist.window.decorView
        assertEquals("Sri Wahyuni", text(croot, R.id.tv_name))
        assertEquals("Last visit at 07 Mei 2024 11:00", text(croot, R.id.tv_time))
        // The checklist screen shows the visit's person and time and lists two categories.
        assertEquals(2, list(croot).adapter!!.itemCount)

        val items = open<ChecklistHistoryActivity>(checklist, croot, 0)
        // Category 0 opens its item history; the photo button inside v_checklist starts the
        // preview with the file URL under Cons.KEY_URL.
        val photo = items.findViewById<LinearLayout>(R.id.v_checklist).findViewById<ImageView>(R.id.btn_photo)
        photo.performClick()
        val preview = Env.follow<ImagePreviewActivity>(items)
        // Only the end of the URL is compared, so the check does not depend on the host part.
        assertTrue(preview.intent.getStringExtra(Cons.KEY_URL)!!.endsWith("/files/place02.png"))
        preview.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(preview.isFinishing)
    }

    @Test fun staffWithoutPhotoOpensTheirDetailAndAVisitsChecklist() {
        val main = Env.login()
        // Row 2 of the first page is a staff entry without a photo; the detail must still show the
        // name and its one visit.
        val detail = open<CSDetailActivity>(main, firstPage<ListCSFragment>(main), 2)
        val root = detail.window.decorView
        assertEquals("Siti Rahmawati", text(root, R.id.tv_name))
        Env.waitUntil("the visit") { list(root).adapter!!.itemCount == 1 }
        val checklist = open<CategoryChecklistActivity>(detail, root, 0)
        assertEquals("Siti Rahmawati", text(checklist.window.decorView, R.id.tv_name))
    }

    @Test fun listsLoadAgainWhenTheSystemRecreatesTheMainScreen() {
        Env.login()
        // The activity is built here, with the session from Env.login, so the test holds the
        // controller and can call recreate.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        firstPage<ListCSFragment>(main.get())
        // recreate rebuilds the activity and its fragments as the system does after a
        // configuration change; both tabs must again reach their first ten rows.
        main.recreate()
        firstPage<ListCSFragment>(main.get())
        firstPage<ListPlaceFragment>(main.get())
    }

    @Test fun leavingTheMainScreenBeforeItsListsArrive() {
        Env.login()
        // Replies from here are an empty list held back by 300 ms, long enough for the screen to
        // be torn down first.
        Env.answering("""{"api_status":1,"api_message":"Data found","data":[]}""", delayMs = 300)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val cs = main.get().supportFragmentManager.fragments.first { it is ListCSFragment }
        // Pause, stop and destroy run while the request is pending; after settling, the fragment
        // has no view, and the test passes only if the late reply raises nothing.
        main.pause().stop().destroy()
        Env.settle()
        assertEquals(null, cs.view)
    }

    @Test fun listsShowTheConnectionProblemWhenTheServerIsGone() {
        val main = Env.login()
        firstPage<ListCSFragment>(main)
        // After this the next request fails, so the search reload ends when Env reports the
        // connection problem.
        Env.pointAt("http://127.0.0.1:9/api/")
        main.findViewById<EditText>(R.id.etSearch).apply { setText("sri") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Env.waitUntil("the connection problem") { Env.connectionProblem() }
        // Settling runs what is still queued before the test ends, so an error raised after the
        // message would still fail it.
        Env.settle()
    }

    @Test fun checklistDrawsEachItemByItsType() {
        // Builds one item with the four fields the screen reads to draw it.
        fun item(type: String, options: String?, content: String?) = ChecklistItemHistory().apply {
            this.type = type; this.description = "Q $type"; this.options = options; this.content = content
        }
        val category = ChecklistCategoryHistory().apply {
            nama = "Lobby"
            ceklist = listOf(item("Input Text", null, "Pak Slamet"), item("Text Area", null, "two\nlines"),
                item("Check Button", "Lantai;Kaca;Sofa", "lantai;KACA"), item("Radio Button", "Bersih;Kotor", "kotor"),
                item("Signature", null, "x"), item("Upload", null, "http://127.0.0.1:9/files/a.png"))
        }
        // The category travels in the intent under Cons.KEY_DATA, so the screen is started
        // directly without any server call.
        val intent = Intent(RuntimeEnvironment.getApplication(), ChecklistHistoryActivity::class.java)
            .putExtra(Cons.KEY_DATA, category)
        val screen = Robolectric.buildActivity(ChecklistHistoryActivity::class.java, intent).setup().get()
        val rows = screen.findViewById<LinearLayout>(R.id.v_checklist).let { c -> (0 until c.childCount).map { c.getChildAt(it) as FrameLayout } }

        // Six items give only five rows: the signature item in position 5 gets no row, yet
        // numbering follows item position, so the upload row is labelled 6.
        assertEquals(listOf("1.", "2.", "3.", "4.", "6."), rows.map { text(it, R.id.tv_no) })
        assertEquals("Pak Slamet", text(rows[0], R.id.tv_answer))
        assertEquals("two\nlines", text(rows[1], R.id.tv_answer))
        val boxes = rows[2].findViewById<LinearLayout>(R.id.check_container).let { c -> (0 until c.childCount).map { c.getChildAt(it) as AppCompatCheckBox } }
        // Options are split on ";" and matched against the answer ignoring case: "lantai" and
        // "KACA" tick the first two boxes and the third stays clear.
        assertEquals(listOf(true, true, false), boxes.map { it.isChecked })
        val radios = rows[3].findViewById<View>(R.id.radio_container) as android.widget.RadioGroup
        // "kotor" checks the second radio button, matched ignoring case as with the boxes.
        assertEquals(listOf(false, true), (0 until radios.childCount).map { (radios.getChildAt(it) as AppCompatRadioButton).isChecked })

        // rows[4] is the upload row; its photo button starts the preview with the item's content
        // as the URL.
        rows[4].findViewById<ImageView>(R.id.btn_photo).performClick()
        assertEquals("http://127.0.0.1:9/files/a.png", shadowOf(screen).nextStartedActivity.getStringExtra(Cons.KEY_URL))
    }
}
