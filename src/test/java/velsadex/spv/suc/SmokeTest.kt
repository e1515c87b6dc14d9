package velsadex.spv.suc

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velsadex.spv.suc.ui.auth.LoginActivity

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Before fun boot() = Env.boot()

    @Test fun launcher() {
        val login = Env.follow<LoginActivity>(Env.launcher())
        assertEquals(LoginActivity::class.java, login.javaClass)
        val main = Env.login()
        println(main.javaClass)
    }
}
