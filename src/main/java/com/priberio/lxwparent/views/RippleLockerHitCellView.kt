/*
 * Draws one hit cell of a pattern lock as three concentric filled circles sharing one Paint: a
 * faint disc at full radius, a middle disc at two thirds and a solid dot at one third. It uses the
 * error colour when isError is set and the hit colour otherwise. The setters return this for
 * chaining, and both colours default to 0, which draws nothing.
 */
package com.priberio.lxwparent.views

import android.graphics.Canvas
import android.graphics.Paint

import androidx.annotation.ColorInt

import com.github.ihsg.patternlocker.CellBean
import com.github.ihsg.patternlocker.IHitCellView

/**
 * 手势解锁小点样式
 */
class RippleLockerHitCellView : IHitCellView {
    @JvmField
    @ColorInt
    var errorColor: Int = 0
    @JvmField
    @ColorInt
    var hitColor: Int = 0
    @JvmField
    val paint = Paint()

    init {
        paint.isDither = true
        paint.isAntiAlias = true
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.FILL
    }

    @ColorInt
    private fun getColor(isError: Boolean): Int {
        return if (isError) getErrorColor() else getHitColor()
    }

    override fun draw(canvas: Canvas, cellBean: CellBean, isError: Boolean) {
        val saveCount = canvas.save()

        // The mask changes only the alpha byte and keeps RGB. On an opaque colour it leaves alpha
        // 0x14, about 8%. Being a bitwise AND, it turns a colour with alpha 0x80 fully
        // transparent.
        paint.color = getColor(isError) and 0x14FFFFFF
        canvas.drawCircle(cellBean.x.toFloat(), cellBean.y.toFloat(), cellBean.radius.toFloat(), paint)

        // The 0x43 mask gives about 26% opacity on an opaque color, at two thirds of the radius.
        paint.color = getColor(isError) and 0x43FFFFFF
        canvas.drawCircle(cellBean.x.toFloat(), cellBean.y.toFloat(), cellBean.radius * 2 / 3f, paint)

        paint.color = getColor(isError)
        canvas.drawCircle(cellBean.x.toFloat(), cellBean.y.toFloat(), cellBean.radius / 3f, paint)

        canvas.restoreToCount(saveCount)
    }

    @ColorInt
    fun getErrorColor(): Int {
        return errorColor
    }

    @ColorInt
    fun getHitColor(): Int {
        return hitColor
    }

    fun setErrorColor(@ColorInt errorColor: Int): RippleLockerHitCellView {
        this.errorColor = errorColor
        return this
    }

    fun setHitColor(@ColorInt hitColor: Int): RippleLockerHitCellView {
        this.hitColor = hitColor
        return this
    }
}
