/*
 * Type token that lets Firebase deserialize a snapshot into a map from string keys to questions.
 */
package com.zallerex.android.wouldyourather.features.main

import com.google.firebase.database.GenericTypeIndicator
import com.zallerex.android.wouldyourather.models.Question

class MainViewModelGetQuestionsListOnDataChangeMapClosure1x1 : GenericTypeIndicator<HashMap<String, Question>>()
