/*
 * Describes one distributor's profile: name, phone, email, location, a profile image given as a
 * URL or a drawable resource id, and links to a site account and social accounts. Three
 * constructors fill it. One leaves every field empty with id 0, one takes an explicit drawable id,
 * and one omits that id and keeps the blue placeholder drawable. Unlike the other two model
 * classes, it does not implement Serializable.
 */
package com.norralia.android.senelooks.models

import com.norralia.android.senelooks.R

class SGDistributor {

    var firstName: String = ""
    var lastName: String = ""
    var distributorImageURL: String = ""
    /**
     * A drawable resource id from the generated R class. It defaults to the blue placeholder
     * drawable, and both the no-argument constructor and the twelve-parameter constructor leave it
     * at that value.
     */
    var distributorImageIdTEST: Int = R.drawable.place_holder_distributor_blue
    var phoneNumber: String = ""
    var emailAddr: String = ""
    var seneSiteAcct_Link: String = ""
    var facebookAcct_Link: String = ""
    var twitterAcct_Link: String = ""
    var instagramAcct_Link: String = ""
    var youtubeAcct_Link: String = ""
    var distributorLocation: String = ""
    /**
     * Defaults to 0, and the no-argument constructor keeps that value. The other two constructors
     * take the id as their first parameter.
     */
    var distributorId: Int = 0

    /**
     * Ends with every String field empty, the image id set to the blue placeholder and
     * distributorId left at its default of 0.
     */
    constructor() {
        this.firstName = ""
        this.lastName = ""
        this.distributorImageURL = ""
        this.distributorImageIdTEST = R.drawable.place_holder_distributor_blue
        this.phoneNumber = ""
        this.emailAddr = ""
        this.seneSiteAcct_Link = ""
        this.facebookAcct_Link = ""
        this.twitterAcct_Link = ""
        this.instagramAcct_Link = ""
        this.youtubeAcct_Link = ""
        this.distributorLocation = ""
        this.distributorId = 0

        this.firstName = ""
        this.lastName = ""
        this.distributorImageURL = ""
        this.distributorImageIdTEST = R.drawable.place_holder_distributor_blue
        this.phoneNumber = ""
        this.emailAddr = ""
        this.seneSiteAcct_Link = ""
        this.facebookAcct_Link = ""
        this.twitterAcct_Link = ""
        this.instagramAcct_Link = ""
        this.youtubeAcct_Link = ""
        this.distributorLocation = ""
    }

    /**
     * The caller supplies every field, including the drawable id. Some parameter names differ from
     * the field names: imageURL goes into distributorImageURL, imageIdTEST into
     * distributorImageIdTEST and location into distributorLocation.
     */
    constructor(
        distributorId: Int,
        firstName: String,
        lastName: String,
        imageURL: String,
        imageIdTEST: Int,
        phoneNumber: String,
        emailAddr: String,
        location: String,
        seneSiteLink: String,
        facebookLink: String,
        twitterLink: String,
        instagramLink: String,
        youtubeLink: String
    ) {
        this.firstName = ""
        this.lastName = ""
        this.distributorImageURL = ""
        this.distributorImageIdTEST = R.drawable.place_holder_distributor_blue
        this.phoneNumber = ""
        this.emailAddr = ""
        this.seneSiteAcct_Link = ""
        this.facebookAcct_Link = ""
        this.twitterAcct_Link = ""
        this.instagramAcct_Link = ""
        this.youtubeAcct_Link = ""
        this.distributorLocation = ""

        this.distributorId = distributorId
        this.firstName = firstName
        this.lastName = lastName
        this.distributorImageURL = imageURL
        // Only this constructor lets a caller replace the placeholder drawable id.
        this.distributorImageIdTEST = imageIdTEST
        this.phoneNumber = phoneNumber
        this.emailAddr = emailAddr
        this.seneSiteAcct_Link = seneSiteLink
        this.facebookAcct_Link = facebookLink
        this.twitterAcct_Link = twitterLink
        this.instagramAcct_Link = instagramLink
        this.youtubeAcct_Link = youtubeLink
        this.distributorLocation = location
    }

    /**
     * Matches the previous constructor except that the drawable id is left out. With twelve
     * parameters instead of thirteen, Kotlin picks this overload whenever no Int image id is
     * passed after imageURL. Its eleven String parameters come one after another, so two
     * positional arguments swapped by mistake, such as phoneNumber and emailAddr, still compile;
     * named arguments make the mapping explicit.
     */
    constructor(
        distributorId: Int,
        firstName: String,
        lastName: String,
        imageURL: String,
        phoneNumber: String,
        emailAddr: String,
        location: String,
        seneSiteLink: String,
        facebookLink: String,
        twitterLink: String,
        instagramLink: String,
        youtubeLink: String
    ) {
        this.firstName = ""
        this.lastName = ""
        this.distributorImageURL = ""
        this.distributorImageIdTEST = R.drawable.place_holder_distributor_blue
        this.phoneNumber = ""
        this.emailAddr = ""
        this.seneSiteAcct_Link = ""
        this.facebookAcct_Link = ""
        this.twitterAcct_Link = ""
        this.instagramAcct_Link = ""
        this.youtubeAcct_Link = ""
        this.distributorLocation = ""

        this.distributorId = distributorId
        this.firstName = firstName
        this.lastName = lastName
        this.distributorImageURL = imageURL
        // Keeps the placeholder whatever the arguments are, so distributorImageURL is the only
        // image value this constructor takes from the caller.
        this.distributorImageIdTEST = R.drawable.place_holder_distributor_blue
        this.phoneNumber = phoneNumber
        this.emailAddr = emailAddr
        this.seneSiteAcct_Link = seneSiteLink
        this.facebookAcct_Link = facebookLink
        this.twitterAcct_Link = twitterLink
        this.instagramAcct_Link = instagramLink
        this.youtubeAcct_Link = youtubeLink
        this.distributorLocation = location
    }
}
