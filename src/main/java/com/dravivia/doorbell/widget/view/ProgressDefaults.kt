/*
 * Holds fixed fallback values for the progress view's XML attributes, exposed as read-only
 * properties of a named companion object that loadAttributes reaches through
 * ProgressDefaults.DefaultsAccessor. Each property getter returns its private constant, so the
 * values cannot change at runtime.
 */
package com.dravivia.doorbell.widget.view

class ProgressDefaults {

    companion object DefaultsAccessor {
        private const val DEFAULT_ANTI_ALIAS = false
        private const val DEFAULT_VALUE_AS_PERCENT = false
        private const val DEFAULT_DECIMAL_SCALE = 0
        private const val DEFAULT_USE_GRADIENT = true
        private const val DEFAULT_SHADOW_ENABLED = false
        private const val DEFAULT_SHOW_DOT = true
        /**
         * Stroke widths and the dot radius are passed as getDimension fallbacks and are therefore
         * taken as pixels.
         */
        private const val DEFAULT_PROGRESS_STROKE_WIDTH = 14f
        private const val DEFAULT_ARC_STROKE_WIDTH = 15f
        /**
         * Duration of one progress animation in milliseconds.
         */
        private const val DEFAULT_ANIMATION_DURATION = 1000
        private const val DEFAULT_MAX_VALUE = 100
        /**
         * Canvas angles in degrees: 270 starts the ring at the top, and a sweep of 360 makes it a
         * full circle.
         */
        private const val DEFAULT_START_ANGLE = 270f
        private const val DEFAULT_SWEEP_ANGLE = 360f
        private const val DEFAULT_PADDING = 15f
        private const val DEFAULT_DASH_GAP = 8f
        private const val DEFAULT_DASH_LENGTH = 10f
        private const val DEFAULT_DOT_RADIUS = 7f
        /**
         * Read with getFloat, so it is used unscaled as the shadow blur radius.
         */
        private const val DEFAULT_SHADOW_RADIUS = 10f

        val defaultAntiAlias: Boolean
            get() = DEFAULT_ANTI_ALIAS

        val defaultDecimalScale: Int
            get() = DEFAULT_DECIMAL_SCALE

        val defaultAnimationDuration: Int
            get() = DEFAULT_ANIMATION_DURATION

        val defaultProgressStrokeWidth: Float
            get() = DEFAULT_PROGRESS_STROKE_WIDTH

        val defaultArcStrokeWidth: Float
            get() = DEFAULT_ARC_STROKE_WIDTH

        val defaultMaxValue: Int
            get() = DEFAULT_MAX_VALUE

        val defaultShadowRadius: Float
            get() = DEFAULT_SHADOW_RADIUS

        val defaultDotRadius: Float
            get() = DEFAULT_DOT_RADIUS

        val defaultStartAngle: Float
            get() = DEFAULT_START_ANGLE

        val defaultSweepAngle: Float
            get() = DEFAULT_SWEEP_ANGLE

        val defaultValueAsPercent: Boolean
            get() = DEFAULT_VALUE_AS_PERCENT

        val defaultUseGradient: Boolean
            get() = DEFAULT_USE_GRADIENT

        val defaultShadowEnabled: Boolean
            get() = DEFAULT_SHADOW_ENABLED

        val defaultShowDot: Boolean
            get() = DEFAULT_SHOW_DOT
    }
}
