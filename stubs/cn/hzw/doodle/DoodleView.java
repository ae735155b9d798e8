// Stand-in for the Doodle library (cn.hzw.doodle), which is not served: shows a picture fitted to the view and
// lets the user draw arrows on it, with undo, redo, clear and save (the picture at full size with the marks).
package cn.hzw.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;

@SuppressLint("ViewConstructor")
public class DoodleView extends View implements IDoodle {
    private final Bitmap bitmap;
    private final boolean enabled;
    private final IDoodleListener listener;
    private final List<IDoodleItem> items = new ArrayList<>();
    private final List<IDoodleItem> redoItems = new ArrayList<>();
    private DoodleTouchDetector touchDetector;
    private DoodleShape shape = DoodleShape.ARROW;
    private DoodleColor color = new DoodleColor(0xFFFF0000);
    private float size = 10f;
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    private boolean ready;

    public DoodleView(Context context, Bitmap bitmap, boolean isDoodleEnabled, IDoodleListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.enabled = isDoodleEnabled;
        this.listener = listener;
    }

    public void setDefaultTouchDetector(DoodleTouchDetector detector) {
        this.touchDetector = detector;
    }

    public void setShape(DoodleShape shape) {
        this.shape = shape;
    }

    public void setColor(DoodleColor color) {
        this.color = color;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public float getSize() {
        return size;
    }

    public void addItem(IDoodleItem item) {
        items.add(item);
        redoItems.clear();
        invalidate();
    }

    /** Takes back the last item; false when there is none. */
    public boolean undo() {
        if (items.isEmpty()) {
            return false;
        }
        redoItems.add(items.remove(items.size() - 1));
        invalidate();
        return true;
    }

    /** Puts back up to count undone items; false when there was none to put back. */
    public boolean redo(int count) {
        if (redoItems.isEmpty()) {
            return false;
        }
        for (int i = 0; i < count && !redoItems.isEmpty(); i++) {
            items.add(redoItems.remove(redoItems.size() - 1));
        }
        invalidate();
        return true;
    }

    public void clear() {
        items.clear();
        redoItems.clear();
        invalidate();
    }

    public int getItemCount() {
        return items.size();
    }

    public int getRedoItemCount() {
        return redoItems.size();
    }

    public List<IDoodleItem> getAllItem() {
        return new ArrayList<>(items);
    }

    /** Draws the items onto a copy of the picture and hands it to the listener. */
    public void save() {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        for (IDoodleItem item : items) {
            item.draw(canvas);
        }
        if (listener != null) {
            listener.onSaved(this, out, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && w > 0 && h > 0) {
            scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
            offsetX = (w - bitmap.getWidth() * scale) / 2f;
            offsetY = (h - bitmap.getHeight() * scale) / 2f;
        }
        if (!ready && w > 0 && h > 0) {
            ready = true;
            if (listener != null) {
                listener.onReady(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        for (IDoodleItem item : items) {
            item.draw(canvas);
        }
        if (touchDetector != null) {
            ShapeItem current = touchDetector.getListener().getCurrent();
            if (current != null) {
                current.draw(canvas);
            }
        }
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enabled && touchDetector != null) {
            return touchDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    float toPictureX(float viewX) {
        return (viewX - offsetX) / scale;
    }

    float toPictureY(float viewY) {
        return (viewY - offsetY) / scale;
    }

    /** The size is in view pixels; items keep it in picture pixels so it looks the same on screen. */
    ShapeItem newItem(float x, float y) {
        return new ShapeItem(shape, color.getColor(), size / scale, x, y);
    }

    /** An arrow from its start point to its end point. */
    static final class ShapeItem implements IDoodleItem {
        private final DoodleShape shape;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float startX;
        private final float startY;
        private float endX;
        private float endY;

        ShapeItem(DoodleShape shape, int color, float size, float x, float y) {
            this.shape = shape;
            paint.setColor(color);
            paint.setStrokeWidth(Math.max(1f, size / 4f));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            startX = endX = x;
            startY = endY = y;
        }

        void moveTo(float x, float y) {
            endX = x;
            endY = y;
        }

        boolean hasLength() {
            return startX != endX || startY != endY;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawLine(startX, startY, endX, endY, paint);
            if (shape == DoodleShape.ARROW && hasLength()) {
                double angle = Math.atan2(endY - startY, endX - startX);
                float head = paint.getStrokeWidth() * 4f;
                for (double side : new double[]{Math.PI / 6, -Math.PI / 6}) {
                    canvas.drawLine(endX, endY,
                            (float) (endX - head * Math.cos(angle + side)),
                            (float) (endY - head * Math.sin(angle + side)), paint);
                }
            }
        }
    }
}
