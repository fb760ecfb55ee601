/*
 * Holds one page of Question results, with its page number and the total page count.
 */
package com.zallerex.android.wouldyourather.models

class ListResponse {
    var page = 0
    var totalPages = 0
    var results: ArrayList<Question> = ArrayList()
}
