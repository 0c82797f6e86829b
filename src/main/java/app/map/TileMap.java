package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import com.nornelio.sonjaq.R;

import java.util.ArrayList;

import app.AppState;
import app.util.BitmapIcon;
import app.util.FileUtils;

public class TileMap {
    private String rootDir = "/sdcard";// 기본 루트
    public int viewWidth, viewHeight;// 뷰 크기
    public int tileWidth = 255, tileHeight = 255; // 타일 픽셀 크기
    private int labelSize = 20, lineWidth = 3; // 텍스트/선 굵기
    private ArrayList<TileImage> tiles = new ArrayList<>();// 로드된 타일 목록
    private ArrayList<TileLayer> items = new ArrayList<>();// 레이어 아이템
    private TileIndex position; // 현재 위치(타일 좌표)
    /**
     * Static, so all instances share one grid size, and MapView reads these fields directly.
     */
    public static int tileCols, tileRows; // 가로/세로 타일 개수
    private String[][] tileGrid; // 현재 그리드에서의 타일 키
    private int zoom; // 줌 레벨
    private boolean autoGpsTrace; // 위치 자동추적 여부
    public boolean loaded = false; // 타일 로딩 상태 플래그

    // 드로잉 도구
    public Paint textPaint; // 텍스트
    public Paint fillPaint; // 도형 채움
    public Paint linePaint; // 선

    // 마커 아이콘들 (Bitmap)
    public static BitmapIcon markerDefault;       // 내 위치 마커
    public static BitmapIcon markerMyOrder;       // 대기 오더 (내 오더)
    public static BitmapIcon markerOtherOrder;    // 대기 오더 (다른 오더)
    public static BitmapIcon markerBaechaOrder;   // 배차 오더
    public static BitmapIcon markerDest;          // 목적지 핀

    public TileMap(Context context) {
        // Any exception in here leaves autoGpsTrace false. The marker icons are static, and every
        // construction replaces them.
        try {
            // SD 루트 결정 및 캐시 디렉토리 생성
            rootDir = Environment.getExternalStorageDirectory().toString();
            String mapCacheDir = rootDir + "/Android/data/com.example.mapapp/map";
            FileUtils.createDirectory(mapCacheDir);

            // 마커 로드
            Bitmap bm;
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_myplace);
            markerDefault = new BitmapIcon(bm);

            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_readyorder_my);
            markerMyOrder = new BitmapIcon(bm);
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_readyorder_other);
            markerOtherOrder = new BitmapIcon(bm);
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_baechaorder);
            markerBaechaOrder = new BitmapIcon(bm);
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.marker_dest);
            markerDest = new BitmapIcon(bm);

            // paint 준비
            textPaint = new Paint();
            textPaint.setColor(Color.rgb(0, 0, 0));
            textPaint.setTextSize(labelSize);
            textPaint.setAntiAlias(true);

            fillPaint = new Paint();
            fillPaint.setColor(Color.rgb(0x76, 0x76, 0x76));

            linePaint = new Paint();
            linePaint.setColor(Color.rgb(0, 0, 0));
            linePaint.setStrokeWidth(lineWidth);

            // 기본 줌, 위치 자동추적 켜기
            zoom = 14;
            autoGpsTrace = true;
        } catch (Exception e) {
            // 초기화 실패 시 autoGpsTrace가 true가 되지 않음
        }
    }

    // 현재 위치와 타일 개수 기반으로 타일 그리드 갱신
    private void buildTileGrid() {
        try {
            int centerX = position.getTileX();
            int centerY = position.getTileY();
            buildTileKey(centerX, centerY, zoom);

            int[] rangeX = new int[]{0,0};
            int[] rangeY = new int[]{0,0};
            computeRange(centerX, tileCols, rangeX);
            computeRange(centerY, tileRows, rangeY);

            tileGrid = new String[tileCols][tileRows];
            for (int r = 0; r <= rangeY[1] - rangeY[0]; r++) {
                for (int c = 0; c <= rangeX[1] - rangeX[0]; c++) {
                    String k = buildTileKey(rangeX[0] + c, rangeY[0] + r, zoom);
                    tileGrid[c][r] = k;
                }
            }
        } catch (Exception e) {
        }
    }

    // 중심 인덱스와 개수로 시작/끝 범위 계산
    private void computeRange(int center, int count, int[] out) {
        // With an odd count the range covers exactly count indices, filling one tileGrid
        // dimension. For example, center 100 with count 5 gives 98..102. An even count would give
        // one index too many.
        int half = count / 2;
        out[0] = center - half;
        out[1] = center + half;
    }

    // 아이템 위치들의 줌 레벨 동기화
    private void refreshItemZoom() {
        try {
            for (int i = 0; i < items.size(); i++) {
                TileLayer item = items.get(i);
                // Each item keeps its own zoom. The secondary position is optional and is skipped
                // when null.
                item.getPrimaryPosition().setZoom(zoom);
                if (item.getSecondaryPosition() != null) {
                    item.getSecondaryPosition().setZoom(zoom);
                }
            }
        } catch (Exception e) {
        }
    }

    public void setZoom(int z) {
        zoom = z;
        // position is null until the first moveTo, so setZoom, zoomIn, zoomOut and pan must not
        // run before it. setZoom accepts any level, while zoomIn and zoomOut keep it within 12–18.
        moveTo(zoom, position.getLongitude(), position.getLatitude());
        refreshItemZoom();
    }

    public void addItem(TileLayer item) {
        try {
            items.add(item);
        } catch (Exception e) {
        }
    }

    public void addTile(TileImage t) {
        try {
            tiles.add(t);
        } catch (Exception e) {
        }
    }

    public void clearItems() {
        items.clear();
    }

    public void recycleTiles() {
        try {
            for (int i = 0; i < tiles.size(); i++) {
                TileImage t = tiles.get(i);
                t.clear();
            }
            tiles.clear();
        } catch (Exception e) {
        }
    }

    public void trimTiles() {
        try {
            int removed = 0;
            // Drops the 30 oldest tiles from the front of the list, since loadTile appends newest
            // last. With fewer than 30 left, get(0) throws and the catch ends the loop with the
            // list empty.
            while (removed < 30) {
                tiles.get(0).clear();
                tiles.remove(0);
                removed++;
            }
        } catch (Exception e) {
        }
    }

    public boolean isAutoGpsTrace() {
        return autoGpsTrace;
    }

    public TileIndex getPosition() { return position; }
    public double getDefaultLatitude() { return 37.56808; }
    public double getDefaultLongitude() { return 126.98190; }

    public TileLayer getItem(int idx) {
        try {
            // A negative index throws inside get and also yields null.
            return idx < items.size() ? items.get(idx) : null;
        } catch (Exception e) {
            return null;
        }
    }
    public int getItemCount() { return items.size(); }

    // 타일 이미지 키로 검색
    public TileImage findTile(String key) {
        try {
            // Linear search by key, so the cost grows with the number of cached tiles, which
            // onDraw trims once it passes 150.
            for (int i = 0; i < tiles.size(); i++) {
                TileImage cand = tiles.get(i);
                if (cand.getKey().equals(key)) {
                    return cand;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    // 디스크 캐시 루트 경로 반환
    public String getCacheDir() {
        return rootDir + "/Android/data/com.example.mapapp/map";
    }

    // 줌/좌표 기반 디스크 타일 경로 계산
    public String getTilePath(String uniqueKey) {
        try {
            // The key must have the form made by buildTileKey, "x=..&y=..&z=..". substring(2)
            // drops each two-character prefix. A malformed key returns "".
            String[] toks = uniqueKey.split("&");
            int x = Integer.parseInt(toks[0].substring(2)); // x=
            int y = Integer.parseInt(toks[1].substring(2)); // y=
            int z = Integer.parseInt(toks[2].substring(2)); // z=
            // Tiles are grouped into directories by x / 100 and y / 10. For example,
            // "x=27934&y=12700&z=14" maps to <cache>/<mapType>/z14/279_1270.
            x /= 100; y /= 10;
            StringBuffer sb = new StringBuffer(50);
            sb.append(getCacheDir()).append("/").append(AppState.mapType).append("/z").append(z).append("/").append(x).append("_").append(y);
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String joinPath(String a, String b) { return a + "/" + b; }

    // 논리 좌표로 고유 타일 키 생성 (줌은 현재 줌 레벨 사용)
    public String buildTileKey(int x, int y, int z) {
        try {
            StringBuilder sb = new StringBuilder(100);
            sb.append("x=").append(x).append("&").append("y=").append(y).append("&").append("z=").append(zoom);
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String[][] getTileGrid() { return tileGrid; }
    public int getTileCount() { return tiles == null ? 0 : tiles.size(); }
    public int getZoom() { return zoom; }

    // 줌 아웃
    public void zoomOut() {
        if (zoom > 12) {
            zoom -= 1;
            moveTo(zoom, position.getLongitude(), position.getLatitude());
            refreshItemZoom();
        }
    }

    // 드래그 거리만큼 화면 이동 (경도/위도 한계 처리)
    public void pan(float dx, float dy) {
        // Degrees spanned by one tile at this zoom; dividing by 255 below gives degrees per pixel.
        // At zoom 14, 360 / 16384 ≈ 0.022°, so a 100 px drag (×1.4 = 140) moves about 0.012° of
        // longitude.
        double deltaLon = 360.0 / Math.pow(2.0, zoom);
        double deltaLat = 180.0 / Math.pow(2.0, zoom);
        double moveX = 1.4f * dx; double moveY = 1.4f * dy;
        // Longitude is subtracted and latitude added so the map follows the finger: dragging right
        // moves west, and dragging down moves north.
        double lon = position.getLongitude() - ((moveX * deltaLon) / 255.0);
        double lat = position.getLatitude() + ((moveY * deltaLat) / 255.0);
        // Any position outside longitude 126–130 or latitude 34–38 snaps back to the default
        // center rather than being clamped.
        if (lon < 126 || lon > 130 || lat < 34 || lat > 38) {
            lon = getDefaultLongitude();
            lat = getDefaultLatitude();
        }
        moveTo(zoom, lon, lat);
    }

    // 줌 인
    public void zoomIn() {
        if (zoom < 18) {
            zoom += 1;
            moveTo(zoom, position.getLongitude(), position.getLatitude());
            refreshItemZoom();
        }
    }

    public void setAutoGpsTrace(boolean on) { autoGpsTrace = on; }

    // 지정 좌표로 이동하고 그리드 재구성
    public void moveTo(int z, double lon, double lat) {
        // Every move creates a fresh TileIndex and rebuilds tileGrid, so the grid matches the zoom
        // and tileCols/tileRows at the time of the call.
        zoom = z;
        position = new TileIndex(zoom, lon, lat);
        buildTileGrid();
    }

    // 뷰 크기 변경 시 그리드 행/열 계산
    public void updateLayout() {
        tileCols = viewWidth / tileWidth;
        tileRows = viewHeight / tileHeight;
        // 홀수가 되도록 2 또는 3을 더함
        if (tileCols % 2 == 0) { tileCols += 3; } else { tileCols += 2; }
        if (tileRows % 2 == 0) { tileRows += 3; } else { tileRows += 2; }
        // 라벨 크기 자동 조정
        if (tileRows < 5) { labelSize = 12; textPaint.setTextSize(labelSize); }
    }
}
