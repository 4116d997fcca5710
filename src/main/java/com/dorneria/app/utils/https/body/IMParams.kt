/*
 * Stores a userId, name and portraitUri; the init block replaces the empty defaults with the
 * constructor arguments.
 */
package com.dorneria.app.utils.https.body

class IMParams (
    userId: String,
    name: String,
    portraitUri: String
){
    var userId: String = ""
    var name: String = ""
    var portraitUri: String = ""

    init {
        this.userId = userId
        this.name = name
        this.portraitUri = portraitUri
    }
}
