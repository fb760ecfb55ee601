/*
 * Shared constants: the ANSWER_TYPE ids and answer cap for the answers editor, intent tags, a
 * request code, a GIPHY key and the REP_ values per click. REP_UNLIKE_CLICK is the negative of
 * REP_LIKE_CLICK, so the two cancel out.
 */
package com.zallerex.android.wouldyourather.common

object Constants {
    const val ANSWER_TYPE = 0
    const val ADD_ANSWER_TYPE = 1
    const val ANSWERS_EDITOR_MAX_ANSWER_COUNT = 6

    const val START_QUIZ_TAG = "START_QUIZ_TAG"
    const val DEEP_LINK_QUIZ_TAG = "DEEP_LINK_QUIZ_TAG"
    const val QUESTION_REQUEST_CODE_TAG = 1001

    const val GIPHY_API_KEY = "GIPHY_API_KEY_PLACEHOLDER"

    const val REP_VOTE_CLICK = 2
    const val REP_LIKE_CLICK = 5
    const val REP_UNLIKE_CLICK = -REP_LIKE_CLICK
    const val REP_SHARE_CLICK = 10
    const val REP_EDIT_CLICK = 1
    const val REP_TOUCH_SCREEN_CLICK = 1
    const val REP_DEEP_LINKED_CLICK = 3
    const val REP_REPORTED_CLICK = -20
}
