package com.zallerex.android.wouldyourather.features.main

const val QUESTION_VIEW_TYPE = 1

const val ADD_QUESTION_VIEW_TYPE = 2
