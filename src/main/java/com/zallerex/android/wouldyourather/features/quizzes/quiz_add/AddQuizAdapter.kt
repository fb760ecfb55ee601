package com.zallerex.android.wouldyourather.features.quizzes.quiz_add

const val START_VIEW_TYPE = 1
const val ADD_QUESTION_VIEW_TYPE = 2
const val FINISH_VIEW_TYPE = 3
