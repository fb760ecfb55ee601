/*
 * Converts integer rotation codes into gradient directions and steps through a fixed cycle of four
 * directions. The Int overloads first map the code and then advance it.
 */
package com.zallerex.android.wouldyourather.common.ui

import com.mikhaellopez.gradientview.GradientView

class GradientHelper {
    companion object {
        fun toGradientDirection(rotation: Int): GradientView.GradientDirection {
            // Codes 1 to 4 map to distinct directions; 0, negatives and anything above 4 fall back
            // to BOTTOM_TO_TOP, the same as code 4.
            return when (rotation) {
                1 -> GradientView.GradientDirection.LEFT_TO_RIGHT
                2 -> GradientView.GradientDirection.RIGHT_TO_LEFT
                3 -> GradientView.GradientDirection.TOP_TO_BOTTOM
                4 -> GradientView.GradientDirection.BOTTOM_TO_TOP
                else -> {
                    GradientView.GradientDirection.BOTTOM_TO_TOP
                }
            }
        }


        fun getGradientDirection(rotation: Int): GradientView.GradientDirection {
            return toGradientDirection(rotation)
        }

        fun getNextDirection(direction: GradientView.GradientDirection): GradientView.GradientDirection {
            // The cycle is left-to-right, top-to-bottom, right-to-left, bottom-to-top, then back
            // to left-to-right.
            return when (direction) {
                GradientView.GradientDirection.LEFT_TO_RIGHT -> GradientView.GradientDirection.TOP_TO_BOTTOM
                GradientView.GradientDirection.TOP_TO_BOTTOM -> GradientView.GradientDirection.RIGHT_TO_LEFT
                GradientView.GradientDirection.RIGHT_TO_LEFT -> GradientView.GradientDirection.BOTTOM_TO_TOP
                GradientView.GradientDirection.BOTTOM_TO_TOP -> GradientView.GradientDirection.LEFT_TO_RIGHT
            }
        }

        fun getNextDirection(direction: Int): GradientView.GradientDirection {
            // For example, code 1 gives LEFT_TO_RIGHT and returns TOP_TO_BOTTOM; an unknown code
            // like 9 gives BOTTOM_TO_TOP and returns LEFT_TO_RIGHT.
            return getNextDirection(getGradientDirection(direction))
        }

        fun getNextDirectionAsInt(direction: Int): Int {
            val gradDirection = getNextDirection(getGradientDirection(direction))
            // Returns the library enum's own value field, which this code does not tie to the 1 to
            // 4 input codes.
            return gradDirection.value
        }
    }
}
