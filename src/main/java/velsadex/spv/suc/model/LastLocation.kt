/*
 * Stores a latitude/longitude pair as a Realm object; the coordinate constructor fixes the key, so
 * repeated saves target one row.
 */
package velsadex.spv.suc.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class LastLocation : RealmObject {

    @PrimaryKey
    internal var id: Int? = null
    var latitude: Double? = null
    var longitude: Double? = null

    /**
     * Realm needs this no-arg constructor, and it leaves id null.
     */
    constructor() {}

    // Single stored row: the primary key is always 1
    constructor(latitude: Double?, longitude: Double?) {
        this.id = 1
        this.latitude = latitude
        this.longitude = longitude
    }
}
