package velsadex.spv.suc.model.session

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import velsadex.spv.suc.helper.util.Cons

/**
 * The signed-in session, one row with idUser Cons.USER. Gson fills it from the login reply; the
 * username and password are the ones typed at login.
 */
open class User : RealmObject() {

    @PrimaryKey
    var idUser: Int = Cons.USER
    var sid: String? = null
    var username: String? = null
    var password: String? = null
    var name: String? = null
    var email: String? = null
    var phone: String? = null
    var photo: String? = null
}
