/*
 * Draws a palette of colour circles and lets a press select one of them. The expandable flag
 * chooses between two layouts: a compact grid of the resource palette plus white and two fixed
 * colours, and an expanded disc of six rings of cells around a white centre. onMeasure fixes the
 * size from screen metrics, onLayout builds ColorCell rows or rings into levels or expandedLevels,
 * onTouchEvent picks the cell under a press, and onDraw paints every cell, resolves and rings the
 * selection and posts a callback when a listener is set. The selection is carried between modes as
 * a colour and matched to a cell again in onDraw.
 */
package com.mg.smplan;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import app.tasks.ListPostRunnable;

public class MyColorPicker extends View {

    public final int whiteColor;
    public final int strokeColor;
    /**
     * HSV value (third component) of each resource palette colour, in the same order as hueValues;
     * the expanded rings read it as a starting brightness.
     */
    public final float[] saturationValues;
    /**
     * Hue in degrees of each palette colour; expanded rings scan it for the first hue at or above
     * a cell's angle.
     */
    public final float[] hueValues;
    public final int strokeWidth;
    public final Paint paint;

    /**
     * Radius of the circle drawn over the selected cell; equal to the cell radius in compact mode
     * and 1.4 times the ring half-width in expanded mode.
     */
    public float cellRadius;

    /**
     * Number of compact rows; the column count is derived from it in onLayout.
     */
    public int rowCount;
    public int cellPadding;
    /**
     * Upper bound on a compact cell's diameter; onMeasure overwrites it on every compact measure.
     */
    public int maxCellSize;
    public int dialogPadding;

    public SelectionMarker colorSelectListener;

    public final ArrayList<Integer> mainColors;

    /**
     * Fraction of the screen width the view takes, set once in the constructor from the tablet and
     * screen-size checks.
     */
    public float widthRatio;

    public boolean darkTheme;

    /**
     * Set when leaving expanded mode so that the next onLayout rebuilds the grid even if the size
     * did not change.
     */
    public boolean needsRefresh;
    /**
     * Cell currently ringed; null means onDraw must find it again from selectedColor.
     */
    public ColorCell selectedCell;
    /**
     * Rings used in expanded mode; index 0 holds only the white centre cell.
     */
    public final ArrayList<CircleBounds> expandedLevels;
    public final ArrayList<CircleBounds> levels;
    /**
     * Last non-main colour picked in expanded mode; 0 means none, otherwise compact mode appends
     * it as an extra cell.
     */
    public int lastTouchedColor;

    /**
     * Colour to select while no cell is selected; Color.TRANSPARENT (0) makes onDraw choose white.
     */
    public int selectedColor;
    public boolean expandable;
    public final boolean isTablet;

    public MyColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowCount = 1;
        cellPadding = 0;
        maxCellSize = 100000;
        dialogPadding = 0;
        mainColors = new ArrayList<>();
        widthRatio = 1.0f;
        darkTheme = false;
        needsRefresh = false;
        expandedLevels = new ArrayList<>();
        levels = new ArrayList<>();
        lastTouchedColor = 0;
        selectedColor = Color.TRANSPARENT;
        expandable = false;
        TypedArray typedArray = null;
        try {
            // Attribute indices read below: 3 max cell size, 0 cell padding, 5 stroke width, 1 row
            // count, 4 stroke colour.
            typedArray = getContext().obtainStyledAttributes(attrs, ColorPickerStyleable.COLOR_ATTRS);
            maxCellSize = typedArray.getDimensionPixelSize(3, 10000);
            cellPadding = typedArray.getDimensionPixelSize(0, 0);
            strokeWidth = typedArray.getDimensionPixelSize(5, getResources().getDimensionPixelSize(R.dimen.color_circle_stroke_width));
            rowCount = typedArray.getInt(1, 1);
            strokeColor = typedArray.getColor(4, androidx.core.content.ContextCompat.getColor(context, R.color.baseDividerColor));
            whiteColor = Color.parseColor("#ffffff");
            // Each TypedArray is recycled and nulled right after it is read, so the catch block
            // only recycles one still open when a read threw.
            typedArray.recycle();
            typedArray = null;
            typedArray = getContext().obtainStyledAttributes(new int[]{android.R.attr.dialogPreferredPadding});
            dialogPadding = typedArray.getDimensionPixelSize(typedArray.getIndex(0), 0);
            typedArray.recycle();
            typedArray = null;
            setClickable(true);
            setFocusable(true);
            setDrawingCacheEnabled(true);
            isTablet = getResources().getBoolean(R.bool.isTablet);
            // Either TaskUtils check selects the 0.6 ratio, but only when the isTablet resource is
            // false, since that case is tested first.
            final boolean isLandscape = TaskUtils.isTablet(context) || TaskUtils.isXLargeScreen(context);
            if (isTablet) {
                widthRatio = 0.75f;
            } else if (isLandscape) {
                widthRatio = 0.6f;
            } else {
                widthRatio = 0.74f;
            }
            darkTheme = TaskUtils.darkMode;
            String[] mainColorStrings = context.getResources().getStringArray(R.array.main_color_values);
            saturationValues = new float[mainColorStrings.length];
            hueValues = new float[mainColorStrings.length];
            mainColors.clear();
            float[] hsv = new float[3];
            int i = 0;
            for (String colorStr : mainColorStrings) {
                mainColors.add(Color.parseColor(colorStr));
                // Splits each palette colour into HSV: the hue goes to hueValues and the third
                // component, value, to saturationValues.
                Color.RGBToHSV(Color.red((int) mainColors.get(i)), Color.green((int) mainColors.get(i)), Color.blue((int) mainColors.get(i)), hsv);
                hueValues[i] = hsv[0];
                saturationValues[i] = hsv[2];
                i++;
            }
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        } catch (Throwable th) {
            if (typedArray != null) {
                typedArray.recycle();
            }
            throw th;
        }
    }

    private List<CircleBounds> getListLevels() {
        // Every method that reads cells goes through here, so it sees the rings in expanded mode
        // and the rows otherwise.
        return expandable ? expandedLevels : levels;
    }

    private int getCalculatedHeight() {
        // One eighth of the screen height, but never below the recommended dimension.
        return Math.max(getScreenHeight() / 8, getResources().getDimensionPixelSize(R.dimen.color_picker_recommended_height));
    }

    private List<Integer> getMainColors() {
        // Builds a fresh list on each call: white first, then the resource palette, then two fixed
        // colours, so its size is the palette size plus three.
        ArrayList<Integer> page = new ArrayList<>(mainColors);
        page.add(0, whiteColor);
        page.add(Color.parseColor("#e2fba7"));
        page.add(Color.parseColor("#DED3FC"));
        return page;
    }

    private int getPaddingSE() {
        return getPaddingStart() + getPaddingEnd();
    }

    private int getScreenHeight() {
        if (isTablet) {
            // Tablets use the longer display side whatever the orientation.
            return Math.max(Resources.getSystem().getDisplayMetrics().heightPixels, Resources.getSystem().getDisplayMetrics().widthPixels);
        }
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public final int getDisplayColor(int color) {
        // In dark theme white is shown as the theme background and every other colour goes through
        // darkenColor with 0.16; the stored cell colour is left as it is.
        if (color == whiteColor && darkTheme) {
            return androidx.core.content.ContextCompat.getColor(getContext(), R.color.baseBackgroundColor);
        }
        return darkTheme ? TaskUtils.darkenColor(color, 0.16f) : color;
    }

    public int getLastTouchedColor() {
        return lastTouchedColor;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Paints every cell of the active mode at its own radius; the selection is painted over it
        // afterwards.
        for (CircleBounds colorLevel : getListLevels()) {
            for (ColorCell colorCell : colorLevel.items) {
                int color = getDisplayColor(colorCell.color);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                paint.setAntiAlias(true);
                canvas.drawCircle(colorCell.centerX, colorCell.centerY, colorCell.radius, paint);
            }
        }
        // Resolves a missing selection: colour 0 picks the first cell of the first level, which is
        // white in both modes, and any other colour picks the first cell with an equal colour.
        if (selectedCell == null) {
            if (selectedColor == 0) {
                selectedColor = whiteColor;
                selectedCell = getListLevels().get(0).items.get(0);
            } else if (getListLevels() != null) {
                setTouchedCellUsingColor(selectedColor);
            }
        }
        // When no cell matched, falls back to white; both fallbacks need a first level holding a
        // cell, so onLayout must have run before the first draw.
        if (selectedCell == null) {
            selectedColor = whiteColor;
            selectedCell = getListLevels().get(0).items.get(0);
        }
        int currentColors = getDisplayColor(selectedCell.color);
        float radius = cellRadius;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(currentColors);
        paint.setAntiAlias(true);
        // The selection is filled again at cellRadius and then outlined with the stroke colour and
        // width.
        canvas.drawCircle(selectedCell.centerX, selectedCell.centerY, radius, paint);
        int strokeColor = this.strokeColor;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(selectedCell.centerX, selectedCell.centerY, cellRadius, paint);
        // Only expanded-mode picks outside the main set are remembered, for compact mode to append
        // later.
        if (expandable && selectedCell != null && !selectedCell.mainColor) {
            setLastTouchedColor(selectedColor);
        }
        if (colorSelectListener != null) {
            // With a listener set, a ListPostRunnable built from this view and 16 is posted after
            // the pressed-state delay, on every draw.
            postDelayed(new ListPostRunnable(this, 16), ViewConfiguration.getPressedStateDuration());
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Compact layout is rebuilt only when the size changed or needsRefresh is set; expanded
        // layout is rebuilt on every pass.
        if (!changed && !expandable && !needsRefresh) {
            return;
        }
        int rows = rowCount;
        if (!expandable) {
            // Compact mode: the main colours laid out in rows.
            getListLevels().clear();
            List<Integer> mainColors = getMainColors();
            int baseColorCount = mainColors.size();

            // A colour that is not one of the main colours gets an extra cell at the end; no
            // colour touched yet (0) adds none.
            boolean addSelected = needsRefresh && !mainColors.contains(selectedColor);
            // At most one colour is appended; a selectedColor pending after a refresh takes
            // precedence over lastTouchedColor.
            if (addSelected || getLastTouchedColor() != 0 && !mainColors.contains(getLastTouchedColor())) {
                if (addSelected) {
                    mainColors.add(selectedColor);
                } else {
                    mainColors.add(getLastTouchedColor());
                }
            }

            needsRefresh = false;
            // Columns round up: 13 colours in 2 rows give 13 / 2 = 6, and since 6 * 2 != 13 the
            // count becomes 7.
            int columns = mainColors.size() / rows;
            if (rows * columns != mainColors.size()) {
                ++columns;
            }
            int totalCellPadding = cellPadding * 2 * columns;
            int rowGap = getPaddingTop() + getPaddingBottom();
            int paddingSE = getPaddingSE();
            float centerX = getWidth() / 2.0f;
            float availableHeight = getHeight() - rowGap - strokeWidth * 2;
            float availableWidth = getWidth() - paddingSE - totalCellPadding;
            // Starts from cells as tall as a row; if a row of them is narrower than the free
            // width, each grows by its share of the width left over.
            float cellSize = availableHeight / rows;
            float columnCount = columns;
            float rowWidth = cellSize * columnCount;
            if (rowWidth < availableWidth) {
                cellSize += Math.abs(getWidth() - rowWidth) / columnCount;
            }
            int columnGap;
            float cellDiameter;
            // Several rows: the gap is the side padding per column plus the difference made by
            // scaling cellSize by cellSize / availableHeight; a third of it is added to the row
            // height, the rest becomes the column gap, and leftover height is spread into the row
            // gap.
            if (rows > 1) {
                int paddingPerColumn = paddingSE / columns;
                float scaledSize = cellSize / availableHeight * cellSize;
                int gap = paddingPerColumn + (int) Math.abs(scaledSize - cellSize);
                int gapThird = gap / 3;
                float rowHeight = scaledSize + gapThird;
                float extraHeight = Math.abs(getHeight() - rows * rowHeight);
                float rowsF = rows;
                rowGap = (int) (extraHeight / rowsF + rowGap);
                columnGap = gap - gapThird;
                float rowGapF = rowGap;
                float rowPitch = rowGapF + rowHeight;
                // If rows at this pitch would overflow the height, the diameter is the row height
                // minus the overflow per row and the column gap is widened so the columns fill the
                // width; otherwise the diameter is the row height plus half the row gap.
                if (rowsF * rowPitch >= getHeight()) {
                    cellDiameter = rowHeight - Math.abs(getHeight() - rowPitch * rows) / rows;
                    float columnGapF = columnGap;
                    columnGap = (int) ((getWidth() - (cellDiameter + columnGapF) * columnCount) / columnCount + columnGapF);
                } else {
                    cellDiameter = rowHeight + rowGapF / 2.0f;
                }
                // A row gap larger than half the diameter is cut to a quarter, and that quarter is
                // added to the diameter.
                if (rowGapF > cellDiameter / 2.0f) {
                    rowGap /= 4;
                    cellDiameter += (float) rowGap;
                }
            } else {
                // One row: each column gets an equal share of the side padding plus one pixel, and
                // the diameter is the rest of its share of the width.
                columnGap = paddingSE / columns + 1;
                cellDiameter = availableWidth / columnCount - columnGap;
            }
            float inset;
            if (rows > 0) {
                // Moves the larger gap to the midpoint of the two: column gap 10 and row gap 20
                // give halfDiff 5, a row gap of 15 and an inset of 2.5.
                float halfDiff = Math.abs(columnGap - rowGap) / 2.0f;
                if (columnGap < rowGap) {
                    rowGap = (int) (columnGap + halfDiff);
                } else {
                    columnGap = (int) (rowGap + halfDiff);
                }
                inset = halfDiff / 2.0f;
            } else {
                inset = 0.0f;
            }
            float maxSize = maxCellSize;
            // Caps the diameter at maxCellSize and spreads the excess over the gaps: diameter 120,
            // cap 100 and 5 columns add 4 to each gap.
            if (cellDiameter > maxSize) {
                float extra = (cellDiameter - maxSize) / columnCount;
                rowGap = (int) (rowGap + extra);
                columnGap = (int) (columnGap + extra);
                cellDiameter = maxSize;
            }
            float radius = cellDiameter / 2.0f;
            this.cellRadius = radius;
            // A single row starts at the left edge; several rows start half a radius plus the
            // inset in, then are centred when spare width remains.
            float startX = rows == 1 ? 0.0f : radius / 2.0f + inset;
            float rowY = getHeight() / 2.0f;
            if (rows > 1) {
                // Moves the first row up by half a row pitch, which centres two rows around the
                // middle.
                rowY -= (rowGap + cellDiameter) / 2.0f;
                float freeWidth = getWidth() - (columnGap + cellDiameter) * columnCount - radius;
                if (freeWidth > 0.0f) {
                    startX = freeWidth / 2.0f + radius;
                }
            }

            int colorIndex = 0;
            for (int row = 0; row < rows; row++) {
                CircleBounds colorLevel = new CircleBounds(centerX, rowY, centerX);
                float offset = 0.0f;
                // Fills each row with up to columns colours; each next x lies one diameter, twice
                // the padding and one column gap further on.
                while (colorIndex < (row + 1) * columns && colorIndex < mainColors.size()) {
                    float cellX = radius + cellPadding + offset;
                    // Cells whose index is below baseColorCount are marked main, so only an
                    // appended extra colour is not.
                    ColorCell colorCell = new ColorCell(radius, cellX + startX, mainColors.get(colorIndex), colorIndex < baseColorCount, rowY);
                    colorLevel.items.add(colorCell);
                    offset = columnGap + radius + cellPadding + cellX;
                    colorIndex++;
                }
                rowY += rowGap + cellDiameter;
                this.levels.add(colorLevel);
            }
            // Selects the final cell of the final row as the new selection.
            if (addSelected) {
                List<ColorCell> lastRow = this.levels.get(this.levels.size() - 1).items;
                this.selectedCell = lastRow.get(lastRow.size() - 1);
            }
            return;
        }

        // Expanded mode: rings of colour cells around a white centre cell.
        getListLevels().clear();
        int paddingSE = getPaddingSE();
        int width = getWidth();
        // Divides the usable width into 14 ring widths: width 700 with no padding gives ringWidth
        // 50, ringRadius 25, a highlight radius of 35, ringInset 6.25 and a white centre cell of
        // radius 31.25.
        float ringWidth = (width - paddingSE) / 14.0f;
        float ringRadius = ringWidth / 2.0f;
        this.cellRadius = 1.4f * ringRadius;
        float startAngle = (float) Math.toRadians(0.0);
        float ringInset = ringRadius / 4.0f;
        float centerRadius = ringRadius + ringInset;
        float halfWidth = width / 2.0f;
        float halfHeight = getHeight() / 2.0f;
        CircleBounds centerLevel = new CircleBounds(halfHeight, halfWidth, centerRadius + ringInset);
        centerLevel.items.add(new ColorCell(centerRadius, halfHeight, whiteColor, true, halfWidth));
        // Inner radius the next ring is placed against; 25 in the example above.
        float previousRadius = centerRadius - ringInset;
        this.expandedLevels.add(centerLevel);
        float[] saturations = {0.12f, 0.17f, 0.187f, 0.217f, 0.2757f, 0.31f};
        float[] brightnessLevels = {0.94f, 0.96f, 0.967f, 0.987f, 0.985f, 0.99f, 0.995f};
        float shift = ringInset / -1.0f;
        // Builds six rings outward; after each one, ringRadius grows by one ring width.
        for (int ring = 0; ring < 6; ring++) {
            float distance = ringRadius + previousRadius;
            // Angle one cell spans seen from the centre: with previousRadius 25 and distance 50,
            // asin(0.5) * 2 = pi / 3.
            float cellAngle = (float) (Math.asin(previousRadius / distance) * 2.0);
            // Ring 0 holds exactly the resource palette colours; other rings take ceil(2 * pi /
            // cellAngle) cells, six for an angle of pi / 3.
            int cellCount = ring == 0 ? this.mainColors.size() : (int) Math.ceil(6.283185307179586 / cellAngle);
            float halfAngle = cellAngle / 2.0f;
            float radius = (float) (Math.sin(halfAngle) * (double) ringRadius / (1.0f - halfAngle));
            float angleStep = (float) (6.283185307179586 / cellCount);
            CircleBounds level = new CircleBounds(halfHeight, halfWidth, distance + radius);
            // Mixes ring index and cell count; it is averaged into the HSV brightness from ring 2
            // on.
            float brightnessBase = (ring + cellCount) * 2.7f / (cellCount + 6);
            float growth;
            // The two inner rings get cells an eighth larger and set shift to minus that growth;
            // later rings keep the last shift.
            if (ring < 2) {
                growth = radius / 8.0f;
                radius += growth;
                shift = growth / -1.0f;
            } else {
                growth = 0.0f;
            }
            double lastHue = -1.0;
            float brightness = 0.98f;
            float angle = startAngle;
            boolean isMain = false;
            for (int index = 0; index < cellCount; index++) {
                double previousAngle = angle;
                // Wraps the angle into 0 to 360 degrees before it is used as a hue.
                int degrees = Math.round((float) Math.toDegrees(previousAngle));
                if (degrees < 0) {
                    angle = (float) (Math.toRadians(360.0) + previousAngle);
                    degrees += 360;
                } else if (degrees > 360) {
                    angle = (float) (previousAngle - Math.toRadians(360.0));
                    degrees -= 360;
                }
                // From ring 2 on, brightness starts from the value of the first palette hue at or
                // above the angle, looked up again only once the angle passes the last hue found,
                // and is averaged with brightnessBase and this ring's brightnessLevels entry.
                if (ring > 1) {
                    if (lastHue < 0.0 || lastHue < degrees) {
                        int hueIndex = 0;
                        for (float hue : hueValues) {
                            if (degrees <= hue) {
                                brightness = saturationValues[hueIndex];
                                lastHue = hue;
                                break;
                            }
                            hueIndex++;
                        }
                    }
                    brightness = (brightnessBase + brightness + brightnessLevels[ring]) / 3.0f;
                }
                // shift is negative, so subtracting the offset below pushes a cell outward.
                float offset = shift * 2.0f;
                float radiusDelta;
                int color;
                // Ring 0 cells and ring 1 cells at 90 and 270 degrees take fixed colours, ring 0
                // from the palette by index and ring 1 from the two extra colours; every other
                // cell gets an HSV colour from its angle, this ring's saturation and the
                // brightness.
                if (ring != 0 && (ring != 1 || degrees != 90 && degrees != 270)) {
                    offset += shift;
                    // Ring 1 cells give the growth back, and those off a multiple of 60 degrees
                    // move back to twice the shift.
                    if (ring == 1) {
                        radiusDelta = growth * -1.0f;
                        if (degrees % 60 != 0) {
                            offset -= shift;
                        }
                    } else {
                        radiusDelta = 0.0f;
                    }
                    color = Color.HSVToColor(new float[]{degrees, saturations[ring], brightness});
                } else {
                    color = ring == 0 ? this.mainColors.get(index)
                            : degrees == 90 ? Color.parseColor("#e2fba7") : Color.parseColor("#DED3FC");
                    isMain = true;
                    radiusDelta = 0.0f;
                }
                float drawRadius = radius + radiusDelta;
                // The cell sits at cellDistance along the current angle; distance and radius are
                // restored after each cell so the offsets do not add up.
                float cellDistance = distance - offset;
                double cos = Math.cos(angle);
                float cellY = (float) (Math.sin(angle) * cellDistance + halfWidth);
                level.items.add(new ColorCell(drawRadius, (float) (cos * cellDistance + halfHeight), color, isMain, cellY));
                radius = drawRadius - radiusDelta;
                angle += angleStep;
                distance = cellDistance + offset;
            }
            // The next ring is placed against this ring's cell radius without its growth.
            previousRadius = radius - growth;
            ringRadius += ringWidth;
            this.expandedLevels.add(level);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;
        float f = getResources().getDisplayMetrics().widthPixels;
        float f2 = getResources().getDisplayMetrics().heightPixels;
        // Measures from screen metrics, not from the given specs; tablets base the width on the
        // shorter display side.
        int baseWidth = isTablet ? (int) Math.min(f, f2) : (int) f;
        // Expanded mode is square: the width ratio times the base width, less dialog padding on
        // tablets, less the dialog width limit on tablets or twice the dialog padding on phones.
        if (expandable) {
            int dimensionPixelSize = isTablet ? ((int) (widthRatio * baseWidth)) - dialogPadding : (int) (widthRatio * baseWidth);
            int min;
            if (isTablet) {
                min = getResources().getDimensionPixelSize(R.dimen.settings_dialog_width_limit);
            } else {
                min = dialogPadding * 2;
            }
            measuredWidth = dimensionPixelSize - min;
            measuredHeight = measuredWidth;
        } else {
            // Compact measuring resets maxCellSize, so values from attributes or earlier passes do
            // not carry over.
            maxCellSize = 100001;
            int max = (int) Math.max(f, f2);
            // Integer division: rowCount 2 gives 5 cells per row, rowCount 3 gives 3.
            int cellsPerRow = 10 / rowCount;
            if (isTablet) {
                int cellSize = getResources().getDimensionPixelSize(R.dimen.settings_dialog_width_limit)
                        - getResources().getDimensionPixelSize(R.dimen.file_dates_dialog_hor_pad) * 2
                        - cellPadding * 2 - strokeWidth * 2;
                maxCellSize = cellSize;
                float rowWidth = cellSize * cellsPerRow;
                // A row wider than the longest screen side is cut to 80% of it and the cap
                // follows; otherwise a leftover at least one cap wide raises the cap by its share
                // per cell.
                if (rowWidth > max) {
                    rowWidth = (int) (max * 0.8f);
                    maxCellSize = (int) (rowWidth / cellsPerRow);
                } else {
                    float f3 = max - rowWidth;
                    if (Math.abs(f3) >= maxCellSize) {
                        maxCellSize += (int) Math.abs(f3) / cellsPerRow;
                    }
                }
                measuredWidth = (int) rowWidth;
                measuredHeight = cellSize * rowCount + strokeWidth * 2;
            } else {
                // Phones: height from getCalculatedHeight, width the ratio of the screen width
                // less dialog padding on both sides.
                measuredHeight = getCalculatedHeight();
                measuredWidth = (int) (f * widthRatio) - dialogPadding * 2;
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Only a press is handled; it is consumed and causes a redraw even when it misses every
        // cell.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            float distanceX = getWidth() / 2.0f;
            float distance = (float) Math.sqrt(Math.pow(x - distanceX, (double) 2) + Math.pow(y - getHeight() / 2.0f, (double) 2));
            // In expanded mode presses farther from the centre than half the width select nothing.
            if (!expandable || !(distance > distanceX)) {
                levelLoop:
                for (CircleBounds colorLevel : getListLevels()) {
                    // Searches levels whose bounds hold the point; each cell's square bounds are
                    // built on first use and kept, and the first cell containing the point becomes
                    // the selection.
                    if (colorLevel.bounds.contains(x, y)) {
                        for (ColorCell colorCell : colorLevel.items) {
                            if (colorCell.bounds == null) {
                                float f = colorCell.centerX;
                                float f2 = colorCell.radius;
                                colorCell.bounds = new RectF(f - f2, colorCell.centerY - f2,
                                        f + f2, colorCell.centerY + f2);
                            }
                            if (colorCell.bounds.contains(x, y)) {
                                selectedCell = colorCell;
                                break levelLoop;
                            }
                        }
                    }
                }
            }
            postInvalidate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the first cell of the active mode with exactly this colour; with no match the
     * selection is left as it was.
     */
    private void setTouchedCellUsingColor(int color) {
        for (CircleBounds colorLevel : getListLevels()) {
            for (ColorCell cell : colorLevel.items) {
                if (cell.color == color) {
                    selectedCell = cell;
                    return;
                }
            }
        }
    }

    public void setExpandable(boolean expandable) {
        // Going from expanded to compact sets a refresh so onLayout rebuilds the grid and can
        // append the chosen colour.
        if (this.expandable != expandable && !expandable && !needsRefresh) {
            needsRefresh = true;
        }
        // The selection is carried across as a colour and the cell cleared, since each cell
        // belongs to one mode; onDraw finds the matching cell again.
        if (selectedCell != null) {
            selectedColor = selectedCell.color;
        }
        selectedCell = null;
        this.expandable = expandable;
    }

    public void setLastTouchedColor(int color) {
        this.lastTouchedColor = color;
    }

    public void setOnColorSelectListener(SelectionMarker onColorSelectListener) {
        colorSelectListener = onColorSelectListener;
    }

    public void setSelectedColor(int color) {
        // onDraw uses this colour only while selectedCell is null.
        selectedColor = color;
        postInvalidateDelayed(ViewConfiguration.getPressedStateDuration());
    }
}
