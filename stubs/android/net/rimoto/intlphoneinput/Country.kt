// Stand-in for net.rimoto.intlphoneinput.Country (IntlPhoneInput), which is not served.
// Written from the app's caller MyCountrySpinnerAdapter: a country's name, ISO code (e.g. "BR",
// whose flag is the drawable country_br) and dial code (e.g. 55, shown as "+55").
package net.rimoto.intlphoneinput

data class Country(
    val name: String,
    val iso: String,
    val dialCode: Int
)
