/*
 * Holds one users string as a request body; the constructor always replaces the empty default.
 */
package com.dorneria.app.utils.https.body

class PullPhonesBody {

    var users: String = ""

    constructor(users: String) {

        this.users = users
    }

}
