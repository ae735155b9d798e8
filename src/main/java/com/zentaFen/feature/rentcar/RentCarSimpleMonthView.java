/*
 * Draws one month of the rental calendar with its own selection look. The chosen first and last
 * days get rounded cells, days between them get a range colour, past and out-of-range days are
 * dimmed, HolidayTipsProvider adds tips, and today's cell is labelled 今. The adapter sets
 * startTime and the time zone right after creating the view. reuse() then copies startTime into
 * the base class's today value, and drawMonthNums relies on the todayCalendar built by
 * setTimeZone. drawMonthTitle writes the year-and-month header.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.andexert.calendarlistview.library.SimpleMonthView;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SizeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class RentCarSimpleMonthView extends SimpleMonthView {
    /**
     * Paint alpha for disabled days: 102 out of 255, about 40% opacity.
     */
    public static final int DISABLED_ALPHA = 102;

    public Calendar todayCalendar;
    /**
     * todayCalendar stays null until setTimeZone receives a non-null zone. drawMonthNums() reads it
     * for every cell, so that call must happen before the first draw.
     */
    public TimeZone timeZone = TimeZone.getDefault();
    /**
     * Millis that reuse() loads into today each time the view is recycled; the adapter sets it
     * through setStartTime.
     */
    public long startTime;

    public RentCarSimpleMonthView(Context context, TypedArray typedArray) {
        super(context, typedArray);
    }

    @Override
    public void initView(TypedArray typedArray) {
        super.initView(typedArray);
        this.setTipProvider(HolidayTipsProvider.getInstance());
    }

    @Override
    public void reuse() {
        super.reuse();
        // Runs after super.reuse(), so startTime replaces whatever the superclass stored there.
        super.today.set(startTime);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void drawMonthNums(Canvas canvas) {
        // Each cell is centred at (2 * column + 1) * halfCellWidth plus the left offset.
        int halfCellWidth = (getWidth() - 2 * getPaddingLeft()) / (numDays * 2);
        float y = this.monthHeaderSize;
        float textSize = this.dayNumPaint.getTextSize() / SizeUtils.getDensity() - 5.0F;
        // Places the digits about the middle of the first row below the header. textSize here is a
        // density-reduced number used only for this offset.
        float textY = (float) (rowHeight >> 1) + (this.dayNumPaint.getTextSize() + textSize) / 2.0F - textSize + y;
        int dayOfMonth = 1;

        // The loop advances dayOfMonth. column starts at the first day's weekday slot and is
        // stepped and wrapped by hand at the end of each pass.
        for(int column = firstColumn(); dayOfMonth <= dayCount(); ++dayOfMonth) {
            int pointX = (2 * column + 1) * halfCellWidth + getPaddingLeft();
            Calendar startCalendar = Calendar.getInstance();
            // The selection bounds are rebuilt for every cell. An end of -1/-1/-1 means only the
            // first day is chosen, which leaves endCalendar null.
            startCalendar.set(selectedBeginYear, selectedBeginMonth, selectedBeginDay, 0, 0, 0);
            Calendar endCalendar = null;
            if (selectedLastYear != -1 || selectedLastMonth != -1 || selectedLastDay != -1) {
                endCalendar = Calendar.getInstance();
                endCalendar.set(selectedLastYear, selectedLastMonth, selectedLastDay, 0, 0, 0);
            }

            RectF cellRect = new RectF((float)(pointX - halfCellWidth), y, (float)(pointX + halfCellWidth), (float) rowHeight + y);
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth, 0, 0, 0);

            long startTime = 0L;
            long endTime = 0L;
            if (endCalendar == null) {
                startTime = startCalendar.getTimeInMillis();
            } else if(startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
                startTime = endCalendar.getTimeInMillis();
                endTime = startCalendar.getTimeInMillis();
            } else {
                startTime = startCalendar.getTimeInMillis();
                endTime = endCalendar.getTimeInMillis();
            }
            boolean isStartDay = false;
            boolean isEndDay = false;
            boolean selected = false;
            long calendarTime = calendar.getTimeInMillis();
            // Calendar.getInstance keeps the current milliseconds, and set(..., 0, 0, 0) does not
            // clear them. Two midnights built a moment apart can therefore differ by a few ms,
            // which the 5 ms tolerance treats as equal.
            long deltaFromStartTime = Math.abs(calendarTime - startTime);
            long deltaFromEndTime = Math.abs(calendarTime - endTime);
            // 注意 时间的差值小于5ms 也算同一个时间
            if (deltaFromStartTime < 5L && deltaFromEndTime < 5L && Math.abs(endTime - startTime) < 5L) {
                this.selectedPaint.setColor(this.selectedCircleColor);
                canvas.drawRoundRect(cellRect, (float) selectedRadius, (float) selectedRadius, this.selectedPaint);
                this.dayNumPaint.setColor(this.selectedDayTextColor);
                isStartDay = true;
                isEndDay = true;
                selected = true;
            } else if (deltaFromStartTime < 5L) {
                this.selectedPaint.setColor(this.selectedCircleColor);
                canvas.drawRoundRect(cellRect, (float) selectedRadius, (float) selectedRadius, this.selectedPaint);
                cellRect.set(cellRect.right - (float) (selectedRadius * 2), cellRect.top, cellRect.right, cellRect.bottom);
                canvas.drawRect(cellRect, this.selectedPaint);
                this.dayNumPaint.setColor(this.selectedDayTextColor);
                isStartDay = true;
                selected = true;
            } else if (deltaFromEndTime < 5L) {
                this.selectedPaint.setColor(this.selectedCircleColor);
                canvas.drawRoundRect(cellRect, (float) selectedRadius, (float) selectedRadius, this.selectedPaint);
                cellRect.set(cellRect.left, cellRect.top, cellRect.left + (float) (selectedRadius * 2), cellRect.bottom);
                canvas.drawRect(cellRect, this.selectedPaint);
                this.dayNumPaint.setColor(this.selectedDayTextColor);
                isStartDay = true;
                isEndDay = true;
            } else if (calendarTime > startTime && calendarTime < endTime) {
                this.selectedPaint.setColor(this.rangeColor);
                canvas.drawRect(cellRect, this.selectedPaint);
                this.dayNumPaint.setColor(this.dayTextColor);
            } else {
                // setColor also resets the alpha to the colour's own, so the dimming must come
                // after it, and each cell starts undimmed.
                this.dayNumPaint.setColor(this.dayTextColor);
                // Past days are dimmed only inside the month that holds today.
                if (!this.prevDayEnabled && isPrevDay(dayOfMonth, this.today) && this.today.month == month && this.today.year == year) {
                    this.dayNumPaint.setAlpha(DISABLED_ALPHA);
                }

                // Days after maxDayCalendar are dimmed unless nextDayEnabled is set.
                Calendar maxDayCalendar = Calendar.getInstance();
                maxDayCalendar.set(maxYear, maxMonth, maxDay, 0, 0, 0);
                if (!this.nextDayEnabled && calendarTime > maxDayCalendar.getTimeInMillis()) {
                    this.dayNumPaint.setAlpha(DISABLED_ALPHA);
                }
            }

            // The alpha is saved because setColor below would overwrite it.
            int alpha = this.dayNumPaint.getAlpha();
            int todayYear = todayCalendar.get(Calendar.YEAR);
            int todayDayOfYear = todayCalendar.get(Calendar.DAY_OF_YEAR);
            int calendarYear = calendar.get(Calendar.YEAR);
            int calendarDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            boolean isToday = todayYear == calendarYear && todayDayOfYear == calendarDayOfYear;
            // drawTip reports whether a tip was drawn. A day other than a start day that has a tip
            // takes tipDayTextColor at the saved alpha, so dimmed days stay dimmed.
            if (drawTip(canvas, pointX, textY, alpha, isStartDay, selected, isEndDay, calendar.getTime()) && !isStartDay) {
                this.dayNumPaint.setColor(this.tipDayTextColor);
                this.dayNumPaint.setAlpha(alpha);
            }

            String drawString = isToday ? "今": String.valueOf(dayOfMonth);
            canvas.drawText(drawString, (float) pointX, textY, this.dayNumPaint);
            ++column;
            // When the row fills, the column wraps to 0 and both y and textY move down one
            // row height.
            if (column == numDays) {
                column = 0;
                textY += (float) rowHeight;
                y += (float) rowHeight;
            }
        }

    }

    @Override
    public void drawMonthTitle(Canvas canvas) {
        // Nothing is drawn when the header has no height. The title uses the device default
        // locale, unlike the handler's formatDate, and starts 15 dp from the left.
        if (this.monthHeaderSize > 0) {
            float textSize = this.textPaint.getTextSize() / SizeUtils.getDensity() - 5.0F;
            float textY = (float) (this.monthHeaderSize >> 1) + (this.textPaint.getTextSize() + textSize) / 2.0F - textSize;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());
            String drawText = dateFormat.format(getMonthCalendar().getTime());
            canvas.drawText(drawText, SizeUtils.dp2px(15.0F), textY, this.textPaint);
        }
    }

    /**
     * A null zone is ignored and keeps any earlier todayCalendar. Otherwise a fresh calendar from
     * DateUtils is moved to the zone, so today's year and day of year are read in that zone.
     */
    public void setTimeZone(TimeZone timeZone) {
        if (timeZone != null) {
            this.timeZone = timeZone;
            this.todayCalendar = DateUtils.getCalendar();
            todayCalendar.setTimeZone(timeZone);
        }
    }
}
