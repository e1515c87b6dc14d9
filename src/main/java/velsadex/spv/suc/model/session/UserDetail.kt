package velsadex.spv.suc.model.session

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import velsadex.spv.suc.helper.util.Cons

/**
 * The detail-user reply of the signed-in user, one row with idUser Cons.USER.
 */
open class UserDetail : RealmObject() {

    @PrimaryKey
    var idUser: Int = Cons.USER
    var id: Long? = null
    var name: String? = null
    var email: String? = null
    var phone: String? = null
    var photo: String? = null
}
