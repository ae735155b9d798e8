package com.dralabex.module.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dralabex.map.common.R
import kotlin.math.max

class CircleTextView : AppCompatTextView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.CircleTextView,
            defStyleAttr,
            0
        )
        paint.color = typedArray.getColor(R.styleable.CircleTextView_bgColor, Color.TRANSPARENT)
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    private val paint = Paint()

    override fun onDraw(canvas: Canvas) {
        if (paint.color != Color.TRANSPARENT) {
            // 画圆
            canvas.drawCircle(
                width.toFloat() / 2,
                height.toFloat() / 2,
                max(width, height).toFloat() / 2,
                paint
            )
        }
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val max = max(
            measuredWidth,
            measuredHeight
        )
        setMeasuredDimension(max, max)
    }

    override fun setBackgroundColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        @Suppress("SENSELESS_COMPARISON")
        if (paint != null) paint.color = Color.TRANSPARENT
        super.setBackgroundDrawable(background)
    }

    override fun setBackgroundResource(resId: Int) {
        paint.color = Color.TRANSPARENT
        super.setBackgroundResource(resId)
    }
}
