/*
 * Animates three filled sine-wave layers scrolling at different speeds across the bottom of the
 * view. onSizeChanged samples one sine period across the width into sourceWave. Each onDraw
 * rotates that array by each layer's phase into the layer's own array, draws one vertical line per
 * column, advances the phases and schedules another redraw 30 ms later, so drawing repeats for as
 * long as the view keeps being drawn.
 */
package com.zentaFen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.calneno.common.util.SizeUtils;

/**
 * 通过偏移绘制波形
 */
public class DynamicWaveView extends View {
    /**
     * 白色
     */
    public static final int COLOR_WHITE = 0xFFFFFFFF;
    /**
     * 白色，80%不透明度
     */
    public static final int COLOR_WHITE_TRANSLUCENT = 0xCCFFFFFF;
    /**
    较高的透明度
    */
    public static final int COLOR_WHITE_HALF = 0x7FFFFFFF;
    /**
     * 波形起始偏移
     */
    public static final int START_PHASE = 0;
    /**
     * 第一层、二层、三层 的偏移速度（dp）
     */
    public static final int SPEED_1_DP = 7;
    public static final int SPEED_2_DP = 5;
    public static final int SPEED_3_DP = 3;
    /**
     * 第一层、二层、三层 的偏移速度
     */
    public final int speed1 = SizeUtils.dp2px(SPEED_1_DP);
    public final int speed2 = SizeUtils.dp2px(SPEED_2_DP);
    public final int speed3 = SizeUtils.dp2px(SPEED_3_DP);

    /**
     * 原始波形
     */
    public float[] sourceWave;
    /**
     * 第一层的波形
     */
    public float[] waveLayer1;
    /**
     * 第二层的波形
     */
    public float[] waveLayer2;
    /**
     * 第三层的波形
     */
    public float[] waveLayer3;

    /**
     * 第一层、二层、三层 波形位移的节点
     */
    public int phase1;
    public int phase2;
    public int phase3;
    /**
     * 波长，视图宽度
     */
    public int waveCount;
    /**
     * 每列对应的弧度（2π/总宽度）
     */
    public float angleStep;
    /**
     * 波形振幅
     */
    public static final float AMPLITUDE = SizeUtils.dp2px(15);
    /**
     * 视图高度，绘制的时候用，
     */
    public int viewHeight;

    //填充的油漆、抗锯齿的
    public final Paint fillPaint = new Paint();
    public final Paint paint2 = new Paint();
    public final Paint paint3 = new Paint();

    // 抗锯齿、位图滤镜
    public final DrawFilter drawFilter;

    /**
     * 初始化
     */
    {
        //抗锯齿，绘制颜色为白色，填充绘制
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(COLOR_WHITE);

        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(COLOR_WHITE_TRANSLUCENT);

        paint3.setAntiAlias(true);
        paint3.setStyle(Paint.Style.FILL);
        paint3.setColor(COLOR_WHITE_HALF);

        //添加抗锯齿和位图过滤标志
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * 布局文件中使用
     *
     * @param context 上下文
     * @param attrs   属性资源
     */
    public DynamicWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 实现波动效果，通过索引赋值循环位移波形数组。
     */
    public final void shiftWaveLayers() {
        // Copies sourceWave rotated left by the phase: with width 100 and phase1 30,
        // waveLayer1[0..69] gets sourceWave[30..99] and waveLayer1[70..99] gets sourceWave[0..29].
        // The phase must lie between 0 and the width, or arraycopy throws.
        int firstPartLength = sourceWave.length - phase1;
        System.arraycopy(sourceWave, phase1, waveLayer1, 0, firstPartLength);
        System.arraycopy(sourceWave, 0, waveLayer1, firstPartLength, phase1);

        int firstPartLength2 = sourceWave.length - phase2;
        System.arraycopy(sourceWave, phase2, waveLayer2, 0, firstPartLength2);
        System.arraycopy(sourceWave, 0, waveLayer2, firstPartLength2, phase2);

        int firstPartLength3 = sourceWave.length - phase3;
        System.arraycopy(sourceWave, phase3, waveLayer3, 0, firstPartLength3);
        System.arraycopy(sourceWave, 0, waveLayer3, firstPartLength3, phase3);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        //根据偏移量绘制
        shiftWaveLayers();
        //x为当前画的列，y为高度的底部，波形高度取偏移后对应位置的原始波形
        for (int i = 0; i < waveCount; i++) {
            // Each column is a line from the wave top down to the bottom edge; the wave is lifted
            // 40 dp, so with the 15 dp amplitude its top stays between 25 and 55 dp above the
            // bottom. The three layers draw in turn, each later one over the earlier.
            canvas.drawLine(i, viewHeight - waveLayer1[i] - SizeUtils.dp2px(40), i, viewHeight, fillPaint);
            canvas.drawLine(i, viewHeight - waveLayer2[i] - SizeUtils.dp2px(40), i, viewHeight, paint2);
            canvas.drawLine(i, viewHeight - waveLayer3[i] - SizeUtils.dp2px(40), i, viewHeight, paint3);
        }
        //更新下各个层的偏移值
        phase1 += speed1;
        phase2 += speed2;
        phase3 += speed3;
        //超出宽度时恢复初始并从头开始移动
        if (phase1 >= waveCount) phase1 = 0;
        if (phase2 > waveCount) phase2 = 0;
        if (phase3 > waveCount) phase3 = 0;
        //延时执行重新绘制
        postDelayed(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        }, 30);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //根据实际绘制区初始波形，各区数组均为整行列数
        waveCount = w;
        viewHeight = h;
        sourceWave = new float[w];
        waveLayer1 = new float[w];
        waveLayer2 = new float[w];
        waveLayer3 = new float[w];
        phase1 = phase2 = phase3 = START_PHASE;
        // One full sine period spans the width: at width 360 each column adds 2π/360, column 90
        // sits at the peak of +AMPLITUDE and column 270 at the trough.
        angleStep = (float) (2 * Math.PI / waveCount);
        //保存波每个节点高度，即每一列的高度，存波
        for (int i = 0; i < waveCount; i++) {
            //当前列对应的弧度
            float radians = i * angleStep;
            //此处 +  原型加起始度 0
            sourceWave[i] = (float) (0 + AMPLITUDE * Math.sin(radians));
        }
    }
}
