/*
 * Draws a tile map and its markers from a TileMap, and turns touches into panning, pinch zoom,
 * flings and item taps. init must run before the first draw or touch, because it sets the map, the
 * TileDownloader and the GestureTracker. onDraw builds a grid of tiles around the view centre and
 * takes each tile from memory or the disk cache. It hands cache misses to the downloader, then
 * projects each item onto the screen. Download results come back through tileHandler and fling
 * steps through dragHandler, and both trigger a redraw. Touch handling, dragBy and the fling all
 * share the drag point history and timestamps.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.gesture.GestureTracker;
import app.message.PointMessage;
import app.message.ProgressMessage;
import app.util.BitmapIcon;
import app.util.DisplayUtils;
import app.util.FileUtils;

public class MapView extends View {
    private TileMap tileMap;
    TileDownloader tileLoader;
    private float downX = 0, downY = 0;
    /**
     * dragX is the newest drag point, startX the one before it and prevX the one before that;
     * dragBy shifts them along on each step.
     */
    private float prevX = 0, prevY = 0;
    private float startX = 0, startY = 0;
    private float dragX = 0, dragY = 0;
    GestureTracker gesture;
    TaskCallback touchCallback;
    /**
     * lastTime is the time of the newest drag step and prevTime the step before; the release
     * handler compares lastTime with the clock to decide whether to fling.
     */
    long prevTime = 0, lastTime = 0;
    /**
     * Set on the first move with two or more pointers, and cleared only by the next ACTION_DOWN,
     * so a finger left after a pinch cannot pan.
     */
    boolean multiTouch = false;
    boolean moved = false;
    int touchSlop = 4;
    /**
     * -1 in these fields means there is no earlier pinch sample yet, so the first two-finger move
     * only records positions.
     */
    private float pinchX1 = -1, pinchY1 = -1, pinchX2 = -1, pinchY2 = -1;
    /**
     * Handler() binds to the looper of the creating thread, so messages posted to it, for example
     * by the TileDownloader it is given to, are handled there. Code 1 marks a tile as saved
     * (state 2) and redraws; any other code queues it again (state 0) and starts the next request.
     */
    Handler tileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                ProgressMessage message = new ProgressMessage();
                // Messages that do not parse as a ProgressMessage are dropped without touching the
                // loader.
                boolean valid = message.fromMessage(msg);
                if(!valid) return;

                if(message.code == 1){
                    //on saved
                    tileLoader.updateState(message.proc, 2);
                    invalidateView();
                }
                else {
                    //on failure
                    tileLoader.updateState(message.proc, 0);
                    tileLoader.startNext();
                }
            }catch (Exception e){
            }
        }
    };

    /**
     * Receives fling steps; GestureTracker gets this handler from the release branch of
     * onTouchEvent. Code 1 adds px to the last drag x and subtracts py from the last drag y. For
     * example, dragX 100, dragY 200, px 5, py 3 gives dragBy(105, 197). Other codes are ignored.
     */
    Handler dragHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                PointMessage message = new PointMessage();
                boolean valid = message.fromMessage(msg);
                if(!valid) return;

                if(message.code == 1){
                    float px = message.pointX;
                    float py = message.pointY;
                    dragBy(dragX+px, dragY-py);
                    invalidateView();
                }
            }catch (Exception e){
            }
        }
    };

    /**
     * Only a Context constructor exists, so the view is built in code; init must follow before
     * drawing, because onDraw reads tileMap.loaded outside its try block.
     */
    public MapView(Context context) {
        super(context);
    }

    /**
     * True only when the box lies wholly outside the view. Callers pass the view size as width and
     * height, so with a 1080 px wide view a destX of -500 still counts as in view (-500 + 1080 ≥
     * 0).
     */
    private boolean isOutOfView(int destX, int destY, int width, int height) {
        if((destX + width < 0) || (destX > tileMap.viewWidth ) || (destY + height < 0) || (destY > tileMap.viewHeight)){
            return true;
        }
        return false;
    }

    private void clearPinch(){
        pinchX1 = -1;
        pinchY1 = -1;
        pinchX2 = -1;
        pinchY2 = -1;
    }

    /**
     * Hit test that walks items from last to first, so the item drawn last, which is on top, wins.
     * Each icon box is anchored top-left at the projected point, and the bounds are strict. The
     * method returns null on no hit, on a failed centre offset or on any exception.
     */
    private TileLayer findItemAt(float viewX, float viewY){
        try{
            int tx = tileMap.getPosition().getTileX();
            int ty = tileMap.getPosition().getTileY();
            int x0[] = {0};
            int y0[] = {0};
            if(computeCenterOffset(x0, y0) == false){
                return null;
            }
            for(int i = tileMap.getItemCount() - 1; i >= 0; i--){
                TileLayer item = tileMap.getItem(i);
                TileIndex pos = item.getPrimaryPosition();
                int destX = x0[0]+ (pos.getTileX() - tx) * tileMap.tileWidth + (int)(tileMap.tileWidth * pos.getOffsetX());
                int destY = y0[0]+ (pos.getTileY() - ty) * tileMap.tileHeight + (int)(tileMap.tileHeight * pos.getOffsetY());
                if(viewX > destX && viewX < destX + iconForType(item.getType()).getWidth() && viewY > destY && viewY < destY + iconForType(item.getType()).getHeight()){
                    return item;
                }
            }
        }catch (Exception e){
        }
        return null;
    }

    private void drawItem(Canvas canvas, TileLayer item, int screenX, int screenY){
        if(item == null) return;

        BitmapIcon icon = iconForType(item.getType());
        int typeCode = item.getType();

        // 기본 마커는 가운데 정렬
        if(typeCode == 0){
            screenX -= icon.getWidth() / 2;
            screenY -= icon.getHeight() / 2;
        }
        canvas.drawBitmap(icon.getBitmap(), screenX, screenY, null);
        switch(typeCode){
            case 5:
                canvas.drawText(item.getTitle(), screenX + 5, screenY + icon.getHeight() * 3 / 8, tileMap.textPaint);
                canvas.drawText(item.getSubtitle(), screenX + 5, screenY + icon.getHeight() * 5 / 8, tileMap.textPaint);
                canvas.drawText(item.getDetailLine(), screenX + 5, screenY + icon.getHeight() * 7 / 8, tileMap.textPaint);
                break;
            case 4:
                canvas.drawText(item.getSubtitle(), screenX + 5, screenY + icon.getHeight() * 3 / 10, tileMap.textPaint);
                canvas.drawText(item.getDetailLine(), screenX + 5, screenY + icon.getHeight() * 5 / 10, tileMap.textPaint);
                canvas.drawText("배차:"+item.getExtra2(), screenX + 5, screenY + icon.getHeight() * 7 / 10, tileMap.textPaint);
                canvas.drawText("픽업:"+item.getExtra3(), screenX + 5, screenY + icon.getHeight() * 9 / 10, tileMap.textPaint);
                break;
            case 3:
            case 2:
                canvas.drawText(item.getSubtitle(), screenX + 5, screenY + icon.getHeight() * 3 / 6, tileMap.textPaint);
                canvas.drawText(item.getDetailLine(), screenX + 5, screenY + icon.getHeight() * 5 / 6, tileMap.textPaint);
                break;
            default:
                break;
        }
    }

    /**
     * Converts a tile index and its fractional offset into screen pixels, relative to the centre
     * tile drawn at centerOffset. With tileWidth 255, centerOffsetX 400 and an item two tiles
     * right at offset 0.5, the result is 400 + 510 + 127 = 1037. Results go out through
     * one-element arrays, and the method returns false on any exception, such as a null position.
     */
    private boolean projectItem(TileIndex pos, int centerTileX, int centerTileY, int centerOffsetX, int centerOffsetY, int[] screenX, int[] screenY){
        try{
            screenX[0] = centerOffsetX + (pos.getTileX() - centerTileX) * tileMap.tileWidth + (int)(tileMap.tileWidth * pos.getOffsetX());
            screenY[0] = centerOffsetY + (pos.getTileY() - centerTileY) * tileMap.tileHeight + (int)(tileMap.tileHeight * pos.getOffsetY());
        }catch (Exception e){
            return false;
        }
        return true;
    }


    // 디스크 캐시에서 타일을 읽고, 없으면 다운로드 요청 목록에 추가
    private TileImage loadTile(String fileName, boolean useSub, ArrayList<String[]> buf) {
        String dir = tileMap.getTilePath(fileName);
        String path = tileMap.joinPath(dir, fileName);
        Bitmap bitmap;
        if (FileUtils.fileExists(path)) {
            // A file that fails to decode gives null, the same as a missing file, so it is queued
            // for download again.
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            bitmap = null;
        }
        if (bitmap == null) {
            if (useSub) {
                // Each request is the triple {key, directory, full path}; onDraw collects these
                // into its requests list.
                buf.add(new String[]{fileName, dir, path});
            }
            return null;
        }
        TileImage tile = new TileImage(fileName, bitmap);
        // Registering the tile lets findTile return it on the next draw, without reading the disk
        // again.
        tileMap.addTile(tile);
        return tile;
    }

    private void setPinch(float x1, float y1, float x2, float y2) {
        pinchX1 = x1;
        pinchY1 = y1;
        pinchX2 = x2;
        pinchY2 = y2;
    }

    /**
     * Puts all three history points on the touch-down point and both timestamps on now, so the
     * first dragBy measures from here.
     */
    private void startDrag(float x, float y) {
        prevTime = lastTime = System.currentTimeMillis();
        dragX = startX = prevX = x;
        dragY = startY = prevY = y;
    }

    public void invalidateView() {
        invalidate();
    }

    public void stopLoading() {
        tileLoader.cancelAll();
    }

    // 아이템 종류에 맞는 마커 아이콘
    public BitmapIcon iconForType(int type) {
        if (type != 0) {
            if (type == 2) {
                return TileMap.markerMyOrder;
            }
            if (type == 3) {
                return TileMap.markerOtherOrder;
            }
            if (type == 4) {
                return TileMap.markerBaechaOrder;
            }
            if (type == 5) {
                return TileMap.markerDest;
            }
        }
        return TileMap.markerDefault;
    }

    // 화면 중심 기준으로 현재 타일의 좌상단 위치 계산
    public boolean computeCenterOffset(int[] offsetX, int[] offsetY) {
        try {
            TileIndex pos = tileMap.getPosition();
            int innerX = (int) (tileMap.tileWidth * pos.getOffsetX());
            int innerY = (int) (tileMap.tileHeight * pos.getOffsetY());
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            offsetX[0] = centerX - innerX;
            offsetY[0] = centerY - innerY;
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public void init(Context context, TileMap map) {
        tileMap = map;
        // The loader posts its results to tileHandler, which is bound to this thread's looper, and
        // stores tiles under the map's cache root.
        tileLoader = new TileDownloader(tileHandler, map.getCacheDir());
        gesture = new GestureTracker();
    }

    /**
     * Always recentres at zoom level 14, whatever the current level. Locking on tileMap serialises
     * this with the pan done in dragBy.
     */
    public void moveTo(double lon, double lat) {
        try {
            synchronized (tileMap) {
                tileMap.moveTo(14, lon, lat);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pans by the difference between the new point and the previous drag point, not the touch-down
     * point. If dragX is 100 and x is 130, dx is 30, and TileMap.pan moves the longitude west by
     * 1.4 × 30 × (360 / 2^zoom) / 255 degrees.
     */
    public void dragBy(float x, float y) {
        try {
            prevTime = lastTime;
            lastTime = System.currentTimeMillis();
            prevX = startX;
            prevY = startY;
            float fromX = startX = dragX;
            float fromY = startY = dragY;
            float dx = x - fromX;
            float dy = y - fromY;
            dragX = x;
            dragY = y;
            synchronized (tileMap) {
                tileMap.pan(dx, dy);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!tileMap.loaded) {
            return;
        }
        try {
            int tileW = tileMap.tileWidth;
            int tileH = tileMap.tileHeight;
            ArrayList<String[]> requests = new ArrayList<>();
            // 캐시된 타일이 너무 많으면 오래된 것부터 정리
            if (tileMap.getTileCount() - 150 > 0) {
                // trimTiles drops the 30 oldest entries from the front of the tile list.
                tileMap.trimTiles();
            }
            int tx = tileMap.getPosition().getTileX();
            int ty = tileMap.getPosition().getTileY();
            int[] x0 = {0};
            int[] y0 = {0};
            if (!computeCenterOffset(x0, y0)) {
                return;
            }
            String[][] grid = tileMap.getTileGrid();
            int rows = TileMap.tileRows;
            int cols = TileMap.tileCols;
            // The grid is indexed [col][row]. Cell (cols/2, rows/2) is the current tile at x0, y0;
            // with 7 columns, col 0 sits at x0 - 3 × tileW.
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    int destX = x0[0] + (col - cols / 2) * tileW;
                    int destY = y0[0] + (row - rows / 2) * tileH;
                    if (!isOutOfView(destX, destY, tileMap.viewWidth, tileMap.viewHeight)) {
                        String key = grid[col][row];
                        TileImage tile = tileMap.findTile(key);
                        if (tile == null) {
                            tile = loadTile(key, true, requests);
                        }
                        // The source is always the fixed 255 px region, so a tile bitmap is
                        // stretched into whatever size pinch zoom has set.
                        Rect src = new Rect(0, 0, 255, 255);
                        Rect dst = new Rect(destX, destY, destX + tileW, destY + tileH);
                        if (tile != null) {
                            canvas.drawBitmap(tile.getBitmap(), src, dst, null);
                        } else {
                            // A tile that is neither in memory nor on disk is shown as a grey
                            // fillPaint square until its download lands.
                            canvas.drawRect(dst, tileMap.fillPaint);
                        }
                    }
                }
            }
            // Items are drawn in list order, so later ones cover earlier ones; findItemAt walks
            // the list backwards to match.
            int count = tileMap.getItemCount();
            for (int i = 0; i < count; i++) {
                TileLayer item = tileMap.getItem(i);
                int[] sx = {0};
                int[] sy = {0};
                if (projectItem(item.getPrimaryPosition(), tx, ty, x0[0], y0[0], sx, sy)) {
                    if (!isOutOfView(sx[0], sy[0], tileMap.viewWidth, tileMap.viewHeight)) {
                        drawItem(canvas, item, sx[0], sy[0]);
                    }
                }
                // 배차 오더는 목적지까지 선으로 연결
                if (item.getType() == 4) {
                    int[] ex = {0};
                    int[] ey = {0};
                    // The route line starts at the primary's projected point even when that marker
                    // was out of view and skipped.
                    if (projectItem(item.getSecondaryPosition(), tx, ty, x0[0], y0[0], ex, ey)) {
                        canvas.drawLine(sx[0], sy[0], ex[0], ey[0], tileMap.linePaint);
                    }
                }
            }
            // The loader queue is replaced only when this frame had at least one miss, and then
            // the next download is started.
            if (requests.size() > 0) {
                tileLoader.replaceTasks(requests);
                tileLoader.startNext();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        TileMap map = tileMap;
        if (map != null) {
            map.viewWidth = w;
            map.viewHeight = h;
            // updateLayout recomputes the column and row counts from the new size and the current
            // tile size.
            map.updateLayout();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        int masked = action & MotionEvent.ACTION_MASK;
        if (masked != MotionEvent.ACTION_DOWN) {
            if (masked != MotionEvent.ACTION_UP) {
                if (masked == MotionEvent.ACTION_MOVE) {
                    // After a pinch, moves with a single pointer return false until the next
                    // ACTION_DOWN resets multiTouch.
                    if (event.getPointerCount() > 1) {
                        multiTouch = true;
                    } else {
                        if (multiTouch) {
                            return false;
                        }
                        multiTouch = false;
                    }
                    if (multiTouch) {
                        float x1 = event.getX(0);
                        float y1 = event.getY(0);
                        float x2 = event.getX(1);
                        float y2 = event.getY(1);
                        if (pinchX1 != -1 && pinchY1 != -1 && pinchX2 != -1 && pinchY2 != -1) {
                            // diff is the change in finger distance since the last sample, cut to
                            // whole pixels; its dp-to-px value is added to both tile sides.
                            double prevDist = Math.sqrt(Math.pow(Math.abs(pinchX2 - pinchX1), 2.0) + Math.pow(Math.abs(pinchY2 - pinchY1), 2.0));
                            int diff = (int) (Math.sqrt(Math.pow(Math.abs(x2 - x1), 2.0)
                                    + Math.pow(Math.abs(y2 - y1), 2.0)) - prevDist);
                            if (diff > 0) {
                                // 확대: 타일이 두 배를 넘으면 다음 줌 레벨로
                                tileMap.tileWidth += DisplayUtils.dpToPx(diff);
                                tileMap.tileHeight += DisplayUtils.dpToPx(diff);
                                // Past twice the base size the level steps in. For example, 520
                                // gives over 10 and a new size of 265. zoomIn changes the level
                                // only below 18, but the size is reset either way.
                                int over = tileMap.tileWidth - 510;
                                if (over > 0) {
                                    over += 255;
                                    tileMap.tileWidth = over;
                                    tileMap.tileHeight = over;
                                    tileMap.updateLayout();
                                    tileMap.zoomIn();
                                } else {
                                    tileMap.updateLayout();
                                    // Re-running the current zoom calls moveTo, which rebuilds the
                                    // tile grid for the new size and resyncs the item zoom.
                                    tileMap.setZoom(tileMap.getZoom());
                                }
                            } else if (diff < 0) {
                                // 축소: 타일이 절반보다 작아지면 이전 줌 레벨로
                                tileMap.tileWidth += DisplayUtils.dpToPx(diff);
                                tileMap.tileHeight += DisplayUtils.dpToPx(diff);
                                // Below half the base size (127 px), the level steps out. For
                                // example, 120 gives under -7 and a new size of 248.
                                int under = tileMap.tileWidth - 127;
                                if (under < 0) {
                                    int size = tileMap.tileWidth = 255 + under;
                                    tileMap.tileHeight = size;
                                    tileMap.updateLayout();
                                    tileMap.zoomOut();
                                } else {
                                    tileMap.updateLayout();
                                    tileMap.setZoom(tileMap.getZoom());
                                }
                            }
                        }
                        // Stores this pair of pointer positions as the base for the next distance
                        // comparison.
                        setPinch(x1, y1, x2, y2);
                    } else {
                        dragBy(x, y);
                    }
                    // moved turns true only when both x and y differ from downX and downY by more
                    // than touchSlop.
                    if (!moved && Math.abs(x - downX) > touchSlop && Math.abs(y - downY) > touchSlop) {
                        moved = true;
                    }
                    invalidateView();
                }
            } else if (!multiTouch && System.currentTimeMillis() - lastTime < 80L) {
                // A release starts a fling only if the last drag step came less than 80 ms
                // earlier. The three-point history and prevTime give its velocity, and its steps
                // arrive at dragHandler.
                gesture.fling(prevX, prevY, startX, startY, x, y, prevTime, dragHandler);
            }
        } else {
            moved = false;
            // A new touch halts any running fling, so the map stops under the finger.
            if (gesture.isRunning()) {
                gesture.stop();
            }
            TileLayer item = findItemAt(x, y);
            // Only types 2 and 3 are tappable. A tap on one is handed to the callback and returns
            // false, so Android sends no further events of that gesture and the map does not pan.
            if (item != null && (item.getType() == 2 || item.getType() == 3)) {
                TaskCallback callback = touchCallback;
                if (callback != null) {
                    callback.onItemTouch(item.getIndex(), item.getTitle(), item.getSubtitle(), item.getCode(), item.getExtra1(), item.getExtra0(), item.getExtra2());
                }
                return false;
            }
            multiTouch = false;
            startDrag(x, y);
            clearPinch();
        }
        return true;
    }

    /**
     * The callback receives index, title, subtitle, code, extra1, extra0 and extra2, in that
     * order.
     */
    public void setOnItemTouchCallback(TaskCallback callback) {
        this.touchCallback = callback;
    }
}
