/*
 * Holds name, birthday, gender, address and nationality fields as mutable strings that start
 * empty.
 */
package com.valderen.mobiletrader.network.model

class Profile {
    var firstName: String = ""
    var middleName: String = ""
    var lastName: String = ""
    var gender: String = ""
    var birthday: String = ""
    var street: String = ""
    var city: String = ""
    var province: String = ""
    var addressCountry: String = ""
    var nationality: String = ""
    var postalCode: String = ""
}
