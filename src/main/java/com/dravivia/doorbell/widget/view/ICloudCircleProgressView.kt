/*
 * Draws a circular progress ring: a dashed track over the whole sweep and, on top of it, an arc
 * covering the current fraction of that sweep, with an optional gradient shader, shadow and a dot
 * at the start angle. XML attributes are read once in the constructor into nullable fields, with
 * ProgressDefaults supplying fallbacks, and the paints are then built from those fields.
 * onSizeChanged fills in center, radius and bounds and builds the gradient, so drawing has no real
 * geometry before the first layout. setValue turns a numeric value into a target fraction and
 * animates progressFraction towards it, redrawing and rewriting valueText on each frame.
 */
package com.dravivia.doorbell.widget.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import com.dravivia.doorbell.R
import com.dravivia.doorbell.util.DisplayUtils
import java.text.DecimalFormat
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class ICloudCircleProgressView constructor(context: Context?, attrs: AttributeSet?) :
    View(context, attrs) {
    private var sweepGradient: SweepGradient? = null
    private var dotPaint: Paint? = null
    private var dotColor: Int? = null
    private var dotRadius: Float? = null
    private var showDot: Boolean? = null
    private var shadowColor: Int? = null
    private var shadowRadius: Float? = null
    private var shadowEnabled: Boolean? = null
    private var decimalScale: Int? = null
    private var valueAsPercent: Boolean? = null
    private var antiAlias: Boolean? = null
    private var radius: Float? = null
    private var arcRadius: Float? = null
    private var progressPaint: Paint? = null
    private var progressColor: Int? = null
    private var progressStrokeWidth: Float? = null
    private var arcPaint: Paint? = null
    private var arcColor: Int? = null
    private var arcStrokeWidth: Float? = null
    private var startAngle: Float? = null
    private var sweepAngle: Float? = null
    private var animationDuration: Int? = null
    private var valueText: String? = null
    private var useGradient: Boolean? = null
    /**
     * Divisor for the fraction in setValue and multiplier for the percent text; loadAttributes
     * sets it from XML or the default, and setValue replaces it only for numeric input.
     */
    private var maxValue: Int? = 0

    /**
     * Resource id of an int array of gradient colors from XML; 0 means the attribute was absent
     * and the default pair stays active.
     */
    private var gradientArrayId: Int? = null
    private var defaultGradientColors =
        intArrayOf(
            resources.getColor(R.color.gradientColorStart),
            resources.getColor(R.color.gradientColorEnd)
        )
    private var secondGradientColors =
        intArrayOf(
            resources.getColor(R.color.gradientSecondColorStart),
            resources.getColor(R.color.gradientSecondColorEnd)
        )

    private var thirdGradientColors =
        intArrayOf(
            resources.getColor(R.color.gradientThirdColorStart),
            resources.getColor(R.color.gradientThirdColorEnd)
        )

    /**
     * Colors fed to the SweepGradient; holds whichever of the XML array or setColorStyle ran last.
     */
    private var activeGradientColors: IntArray? = defaultGradientColors

    /**
     * Share of sweepAngle covered by the foreground arc, normally 0 to 1; drawArcs reads it, and
     * each new animation starts from its current value.
     */
    private var progressFraction: Float? = 0F;
    /**
     * center and bounds are mutated in place by onSizeChanged rather than replaced.
     */
    private var center: Point? = Point()
    private var bounds: RectF? = RectF()
    private var animator: ValueAnimator? = ValueAnimator()


    init {
        // On older hardware-accelerated Android, setShadowLayer on shapes is drawn only with a
        // software layer, so the view forces one for the arc shadow.
        this.setLayerType(LAYER_TYPE_SOFTWARE, null)
        // Attributes must load first because initPaints reads the colors, widths and antiAlias
        // flag they set.
        loadAttributes(attrs, context);
        initPaints();
    }

    private fun drawArcs(canvas: Canvas) {
        canvas.save();

        if (shadowEnabled!!) {
            // Zero x and y offsets centre the shadow under the arc.
            arcPaint!!.setShadowLayer(shadowRadius!!, 0f, 0f, shadowColor!!);
        }
        // The track is stroked first with the dashed progressPaint, then arcPaint strokes
        // sweepAngle times progressFraction from the same start on top; sweep 360 at fraction 0.25
        // draws 90 degrees.
        canvas.drawArc(bounds!!, startAngle!!, sweepAngle!!, false, progressPaint!!);
        canvas.drawArc(bounds!!, startAngle!!, sweepAngle!! * progressFraction!!, false, arcPaint!!);
        canvas.restore();
    }

    private fun drawDot(canvas: Canvas) {
        var x: Float? = null
        var y: Float? = null;

        // Places the dot on the arc at startAngle only, using canvas angles (0 at three o'clock,
        // clockwise, y down); the default 270 takes the last branch, giving x = center.x and y =
        // center.y - arcRadius, the top. An angle outside 0 to 360 matches no branch, so x stays
        // null and x!! throws.
        if (0 <= startAngle!! && startAngle!! <= 90) {
            x = (center!!.x + arcRadius!! * sin(PI * (90 - startAngle!!) / 180)).toFloat();
            y = (center!!.y + arcRadius!! * cos(PI * (90 - startAngle!!) / 180)).toFloat();
        } else if (90 <= startAngle!! && startAngle!! <= 180) {
            x = (center!!.x - arcRadius!! * cos(PI * (180 - startAngle!!) / 180)).toFloat();
            y = (center!!.y + arcRadius!! * sin(PI * (180 - startAngle!!) / 180)).toFloat();
        } else if (180 <= startAngle!! && startAngle!! <= 270) {
            x = (center!!.x - arcRadius!! * sin(PI * (270 - startAngle!!) / 180)).toFloat();
            y = (center!!.y - arcRadius!! * cos(PI * (270 - startAngle!!) / 180)).toFloat();
        } else if (270 <= startAngle!! && startAngle!! <= 360) {
            x = (center!!.x + arcRadius!! * sin(PI * (startAngle!! - 270) / 180)).toFloat();
            y = (center!!.y - arcRadius!! * cos(PI * (startAngle!! - 270) / 180)).toFloat();
        }

        // Half of dotRadius is used as the circle radius, so the default 7 gives 3.5 pixels.
        canvas.drawCircle(x!!, y!!, dotRadius!! / 2, dotPaint!!);
    }

    private fun loadAttributes(attrs: AttributeSet?, context: Context?) {
        // The TypedArray is recycled at the end of this method.
        val attributes = context!!.obtainStyledAttributes(attrs, R.styleable.ICloudCircleProgressView);
        val accessor: ProgressDefaults.DefaultsAccessor =
            ProgressDefaults.DefaultsAccessor

        antiAlias = attributes.getBoolean(R.styleable.ICloudCircleProgressView_antiAlias, accessor.defaultAntiAlias);
        showDot = attributes.getBoolean(R.styleable.ICloudCircleProgressView_showDot, accessor.defaultShowDot);
        valueAsPercent = attributes.getBoolean(R.styleable.ICloudCircleProgressView_valueAsPercent, accessor.defaultValueAsPercent);
        decimalScale = attributes.getInt(R.styleable.ICloudCircleProgressView_decimalScale, accessor.defaultDecimalScale);

        progressColor = attributes.getColor(R.styleable.ICloudCircleProgressView_progressColor, Color.GRAY);
        // getDimension returns pixels, and the ProgressDefaults fallbacks are used directly as
        // pixel values without dp conversion.
        progressStrokeWidth = attributes.getDimension(R.styleable.ICloudCircleProgressView_progressStrokeWidth, accessor.defaultProgressStrokeWidth);
        arcColor = attributes.getColor(R.styleable.ICloudCircleProgressView_arcColor, resources.getColor(R.color.gradientSecondColorEnd));
        arcStrokeWidth = attributes.getDimension(R.styleable.ICloudCircleProgressView_arcStrokeWidth, accessor.defaultArcStrokeWidth);
        dotColor = attributes.getColor(R.styleable.ICloudCircleProgressView_dotColor, Color.WHITE);
        dotRadius = attributes.getDimension(R.styleable.ICloudCircleProgressView_dotRadius, accessor.defaultDotRadius);
        animationDuration = attributes.getInt(R.styleable.ICloudCircleProgressView_animationDuration, accessor.defaultAnimationDuration);
        valueText = attributes.getString(R.styleable.ICloudCircleProgressView_value);
        maxValue = attributes.getInt(R.styleable.ICloudCircleProgressView_MaxValue, accessor.defaultMaxValue);
        startAngle = attributes.getFloat(R.styleable.ICloudCircleProgressView_startAngle, accessor.defaultStartAngle);
        sweepAngle = attributes.getFloat(R.styleable.ICloudCircleProgressView_sweepAngle, accessor.defaultSweepAngle);

        shadowColor = attributes.getColor(R.styleable.ICloudCircleProgressView_shadowColor, Color.BLACK);
        shadowEnabled = attributes.getBoolean(R.styleable.ICloudCircleProgressView_shadowEnabled, accessor.defaultShadowEnabled);
        // shadowRadius is read as a plain float, not as a dimension.
        shadowRadius = attributes.getFloat(R.styleable.ICloudCircleProgressView_shadowRadius, accessor.defaultShadowRadius);
        useGradient = attributes.getBoolean(R.styleable.ICloudCircleProgressView_useGradient, accessor.defaultUseGradient);
        gradientArrayId = attributes.getResourceId(R.styleable.ICloudCircleProgressView_gradientColors, 0);
        // A supplied array replaces the default gradient pair; setColorStyle can replace it again
        // later.
        if (0 != gradientArrayId) {
            activeGradientColors = this.resources.getIntArray(gradientArrayId!!);
        }

        attributes.recycle();
    }

    private fun initPaints() {
        // The dash pattern alternates dp2px(10) drawn and dp2px(8) blank, starting at phase 0;
        // only the track paint uses it.
        val dashPathEffect =
            DashPathEffect(floatArrayOf(DisplayUtils.dp2px(context, 10.0f).toFloat(), DisplayUtils.dp2px(context, 8.0f).toFloat()), 0.0f)
        arcPaint = Paint();
        arcPaint!!.isAntiAlias = antiAlias!!;
        arcPaint!!.style = Paint.Style.STROKE;
        arcPaint!!.strokeWidth = arcStrokeWidth!!;
        arcPaint!!.strokeCap = Paint.Cap.ROUND;
        arcPaint!!.color = arcColor!!;

        progressPaint = Paint();
        progressPaint!!.isAntiAlias = antiAlias!!;
        progressPaint!!.style = Paint.Style.STROKE;
        progressPaint!!.strokeWidth = progressStrokeWidth!!;
        progressPaint!!.strokeCap = Paint.Cap.ROUND;
        progressPaint!!.color = progressColor!!;
        progressPaint!!.setPathEffect(dashPathEffect);

        dotPaint = Paint();
        dotPaint!!.isAntiAlias = antiAlias!!;
        dotPaint!!.style = Paint.Style.FILL;
        dotPaint!!.strokeCap = Paint.Cap.ROUND;
        dotPaint!!.color = dotColor!!;
    }

    private fun animateProgress(start: Float, end: Float, duration: Int) {
        // Cancelling first stops an earlier animation from still writing progressFraction
        // alongside the new one.
        animator?.cancel();
        animator = ValueAnimator.ofFloat(start, end);
        animator!!.setDuration(duration.toLong());
        // Each frame goes through onAnimationUpdate, which stores the value and requests a redraw.
        animator!!.addUpdateListener { animation -> onAnimationUpdate(this, animation) }
        animator!!.start();
    }

    private fun onAnimationUpdate(view: ICloudCircleProgressView, animation: ValueAnimator) {
        // The cast holds because the animator is built with ofFloat.
        view.progressFraction = animation.animatedValue as Float

        val textV = if (valueAsPercent!!) {
            // In percent mode the text is the fraction times maxValue, truncated; fraction 0.5
            // with max 100 and scale 0 gives "50".
            formatValue((view.progressFraction!! * view.maxValue!!).toInt(), decimalScale!!)
        } else {
            // valueText is cut down to an integer when it parses as a number, and is kept as it is
            // otherwise.
            if (isNumeric(view.valueText!!)) formatValue(view.valueText!!.toDouble().toInt(), decimalScale!!) else view.valueText!!

        }
        view.valueText =
            textV
        view.postInvalidate();
    }

    private fun updateShader() {
        // Centred on the view centre, so it is correct only after onSizeChanged; null positions
        // spread the colors evenly around the circle.
        sweepGradient = SweepGradient(center!!.x.toFloat(), center!!.y.toFloat(), activeGradientColors!!, null)
        arcPaint!!.shader = sweepGradient;
    }

    /**
     * Accepts anything Double.parseDouble accepts, such as "3.5", "-2" or "1e3"; any exception
     * counts as not numeric.
     */
    fun isNumeric(str: String): Boolean {
        try {
            java.lang.Double.parseDouble(str)
        } catch (nfe: Exception) {
            return false
        }
        return true
    }


    /**
     * Builds a DecimalFormat pattern of "0." plus scale zeros; value 5 with scale 2 uses "0.00"
     * and gives "5.00", and scale 0 uses "0"; a negative scale throws.
     */
    fun formatValue(value: Int, scale: Int): String {
        if (scale < 0) {
            throw IllegalArgumentException("The   scale   must   be   a   positive   integer   or   zero");
        }
        var s = "0."
        if (scale == 0) {
            s = DecimalFormat("0").format(value)
        } else {
            for (i in 0 until scale) {
                s = "$s" + "0"
            }
            s = DecimalFormat(s).format(value);
        }

        return s
    }

    /**
     * Type 2 picks the second pair, 3 the third, and any other value the default pair, overriding
     * an XML array; the shader is rebuilt only in gradient mode, and the method returns this for
     * chaining.
     */
    fun setColorStyle(type: Int): ICloudCircleProgressView {
        when (type) {
            2 -> activeGradientColors = secondGradientColors
            3 -> activeGradientColors = thirdGradientColors
            else -> activeGradientColors = defaultGradientColors
        }
        if (useGradient!!) {
            updateShader()
        }
        invalidate();
        return this;
    }

    /**
     * For numeric input the fraction is value over max: "50" with max 100 animates to 0.5, while
     * "98.5" gives 0.985 and is drawn as 0.96. A max of 0 makes the float division give Infinity
     * or NaN. Non-numeric input only replaces valueText, with no animation or redraw.
     */
    fun setValue(value: String, max: Int): ICloudCircleProgressView {
        if (isNumeric(value)) {
            valueText = value
            maxValue = max
            val fraction = value.toFloat() / max
            // a fraction between 0.98 and 0.99 is drawn as 0.96
            val target = if (fraction > 0.98 && fraction < 0.99) 0.96f else fraction
            animateProgress(progressFraction!!, target, animationDuration!!)
        } else {
            valueText = value
        }
        return this
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawBackground(canvas)
        // Arcs are drawn before the dot so the dot sits on top.
        drawArcs(canvas!!)
        if (showDot!!) {
            drawDot(canvas)
        }
    }

    private fun drawBackground(canvas: Canvas?) {

    }

    /**
     * Example: a 200 by 200 view with no padding and strokes 15 and 14 gives center (100, 100),
     * radius (200 - 30) / 2 = 85 and arcRadius 92.5. The bounds then run from 7.5 to 192.5, so a
     * 15-wide stroke centred on them reaches exactly from 0 to 200. Centre coordinates use integer
     * division, so a width of 201 gives x = 100.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh);
        center!!.x = w / 2;
        center!!.y = h / 2;

        val strokeWidth = max(arcStrokeWidth!!, progressStrokeWidth!!)

        radius = (min(
            w - paddingLeft - paddingRight - 2 * strokeWidth,
            h - paddingBottom - paddingTop - 2 * strokeWidth
        ) / 2).toFloat();
        arcRadius = radius!! + (strokeWidth / 2);

        bounds!!.left = center!!.x - radius!! - strokeWidth / 2;
        bounds!!.top = center!!.y - radius!! - strokeWidth / 2;
        bounds!!.right = center!!.x + radius!! + strokeWidth / 2;
        bounds!!.bottom = center!!.y + radius!! + strokeWidth / 2;
        if (useGradient!!) {
            updateShader()
        }
    }
}
