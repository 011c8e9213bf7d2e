/*
 * Renders a map as a grid of square tiles painted into an off-screen bitmap, then draws that
 * bitmap shifted, scaled and rotated on the view, together with an optional overlay, a crosshair
 * and a weather radar layer. onSizeChanged picks the cell size and grid through setViewTiles.
 * onDraw repaints the buffer from the center outward through drawTile and loadTileBitmap, which
 * try a circular BitmapCache, then a per-source folder of PNG files, and then start a download
 * task. Touch events build a pixel drag offset that is folded into centerLat/centerLon when the
 * gesture ends, and animateTo spreads a pan, a one-level zoom and a rotation over frames that
 * onDraw advances. The projection's zoom is shared state: the counting and download helpers switch
 * it for their calculations and set it back afterwards.
 */
package app.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

import app.dialog.ProgressDialogBuilder;
import app.net2.HttpDownloader;

/**
 * Abstract because subclasses must supply handleTouch, showMessage, setStatusText and
 * setAttributionText; the other hooks (log, onDragStart, onDragEnd, shouldContinueDownload,
 * getRadarOverlay, getCoordinateLabel) have default bodies that do nothing or return true or null.
 */
public abstract class MapView extends View {

    /**
     * Display names of the tile sources. The index of a name also selects its entry in
     * TILE_SOURCE_MAX_ZOOM and TILE_URL_FORMATS, so the three arrays must keep the same order and
     * length (eleven entries each). Several methods test these names by prefix or by the suffix
     * Satellite, so renaming an entry changes subdomain choice, attribution and crosshair colour.
     */
    public static String TILE_SOURCE_NAMES[]    = {"OSM Road", "OSM Terrain", "OSM Light", "OSM Watercolor",
                                                    "HERE Road", "HERE Terrain", "HERE Satellite",
                                                    "GMap Road", "GMap Terrain", "GMap Satellite", "OSM TileServer"
                                                    };

    /**
     * Highest zoom level per source, in TILE_SOURCE_NAMES order; setSource copies it into maxZoom,
     * which applyZoom and zoomToBounds then use as the upper limit.
     */
    public static int TILE_SOURCE_MAX_ZOOM[]    = { 19, 17, 19,
                                                    19, 20,
                                                    20, 18,
                                                    20, 20,
                                                    20, 20
                                                    };

    public static String TILE_URL_FORMATS[]     = {
                                                "%c.tile.openstreetmap.org/%d/%d/%d.png",
                                                "%c.tile.opentopomap.org:443/%d/%d/%d.png",
                                                "%c.basemaps.cartocdn.com/light_all/%d/%d/%d.png",
                                                "%c.a.ssl.fastly.net/watercolor/%d/%d/%d.png",
                                                "https://%c.base.maps.ls.hereapi.com/maptile/2.1/maptile/newest/normal.day/%d/%d/%d/256/png?apiKey=YOUR_HERE_API_KEY",
                                                "https://%c.aerial.maps.ls.hereapi.com/maptile/2.1/maptile/newest/terrain.day/%d/%d/%d/256/png?apiKey=YOUR_HERE_API_KEY",
                                                "https://%c.aerial.maps.ls.hereapi.com/maptile/2.1/maptile/newest/hybrid.day/%d/%d/%d/256/png?apiKey=YOUR_HERE_API_KEY",
                                                "https://mt%c.google.com/vt?lyrs=m&hl=de&z=%d&x=%d&y=%d",
                                                "https://mt%c.google.com/vt?lyrs=p&hl=de&z=%d&x=%d&y=%d",
                                                "https://mt%c.google.com/vt?lyrs=y&hl=de&z=%d&x=%d&y=%d",
                                                "https://%c.tile.openstreetmap.org/%d/%d/%d.png"
                                                };

    /**
     * Used for display metrics in the constructor, the files directory, and the window service in
     * zoomToBounds.
     */
    Context                 context;
    double 					centerLat;          // center point (== current position)
    /**
     * Longitude in degrees; with centerLat it is moved by dragMap, animateTo and the end of an
     * animation in onDraw, and onDraw derives the whole tile grid from this pair.
     */
    double 					centerLon;
    /**
     * Compared against a limit of 1500 before a new download starts and printed on placeholder
     * tiles in debug mode; the constructor resets it to 0.
     */
    int                     pendingDownloads    = 0;
    String                  userAgent           = null;
    /**
     * Shared Web Mercator converter whose zoom normally equals the zoom field; countCachedTiles,
     * countTiles, downloadTiles and zoomToBounds switch it for their calculations and set it back
     * afterwards.
     */
    WebMercatorProjection   projection;
    /**
     * One Paint shared by the crosshair, placeholder tiles and radar labels, so each drawing step
     * sets its own colour, style and alignment first.
     */
    Paint                   paint;

    // Moving, Dragging: Smooth scroll animation, free scrolling

    float					touchStartX;
    /**
     * Finger position at ACTION_DOWN; the drag offset is always measured from this point, not from
     * the previous move.
     */
    float					touchStartY;
    /**
     * Last sampled position and event time for the velocity estimate; they advance only when a
     * move covers more than 1 px after some time has passed, so tiny jitter does not reset the
     * velocity.
     */
    float					lastTouchX;
    float					lastTouchY;
    long					lastTouchTime;

    /**
     * Subclasses get every touch event first, already mapped through rotationMatrix; returning
     * true skips the built-in drag and fling handling.
     */
    public abstract boolean     handleTouch(MotionEvent event);
    /**
     * Called on a move while the drag offset is still zero; onDragEnd is called when a short or
     * slow drag is committed on release. Both do nothing here.
     */
    public void                 onDragStart() {}
    public void                 onDragEnd() {}

    /**
     * Pixel offset of the finger from touchStartX/Y during a drag; the center coordinates stay
     * unchanged until dragMap folds this offset in, and animateTo refuses to start while either
     * value is non-zero.
     */
    float					dragX               = 0;
    float					dragY               = 0;

    /**
     * Finger speed in pixels per millisecond from the last qualifying move; on release it is
     * capped at 7.5 and multiplied by 7 before a fling starts.
     */
    float					velocityX;
    float					velocityY;
    /**
     * True while a fling runs; onDraw then skips buffer repaints and animateTo refuses to start.
     * resetDrag clears it.
     */
    boolean 				flinging;

    /**
     * animSteps is the frame count of the running animation, 0 when idle; animStep counts the
     * frames already drawn, and onDraw ends the animation when it reaches animSteps + 1.
     */
    int 					animSteps           = 0;
    int 					animStep            = 0;
    /**
     * Per-frame center change in degrees; it is not applied frame by frame but once at the end,
     * multiplied by animSteps.
     */
    double 					animDeltaLat        = 0;
    double 					animDeltaLon        = 0;
    /**
     * Per-frame pan in projection pixels, used only to shift the scaled buffer while animation
     * frames are drawn.
     */
    float 					animDeltaX          = 0;
    float 					animDeltaY          = 0;
    /**
     * Drawing scale of the animation (1 at rest) and its per-frame change: 1/animSteps for a zoom
     * in, which reaches 2, or -0.5/animSteps for a zoom out, which reaches 0.5.
     */
    float 					animScale           = 1;
    float 					animScaleStep       = 0;
    /**
     * Degrees added to rotation on each frame after the first.
     */
    float 					animRotationStep    = 0;
    /**
     * Zoom level applied when the animation finishes; -1 until animateTo or resetAnimation first
     * sets it.
     */
    int 					animTargetZoom      = -1;

    /**
     * Runnable run once after the next completed move: onDraw clears this field before posting it
     * with a delay of callbackDelay milliseconds, so it cannot fire twice.
     */
    Runnable                pendingCallback     = null;
    long 					callbackDelay       = 0;
    /**
     * When true, placeholder tiles also print pendingDownloads.
     */
    boolean                 showDebug           = false;

    /**
     * Handler created on the constructing thread; it runs the delayed callbacks and the
     * MapMoveTask that finishes long jumps.
     */
    Handler                 handler             = new Handler();
    MapOverlay              overlay;
    /**
     * Projection position and start tile of the last buffer repaint; onDraw reuses the buffer only
     * when all four match and no tiles were missing. Setting lastTileX/lastTileY to 0 forces the
     * next repaint unless the start tile really is 0,0.
     */
    double 					lastProjX           = 0;
    double 					lastProjY           = 0;
    long 					lastTileX           = 0;
    long 					lastTileY           = 0;
    /**
     * Off-screen RGB_565 bitmap holding the whole tile grid plus the overlay; bufferCanvas draws
     * into it, and setViewTiles replaces both together.
     */
    Bitmap 				    buffer;
    /**
     * Caches of decoded base tiles and radar tiles, each sized to one grid; applyZoom clears both
     * and setSource the base one, because their keys hold only tile x and y.
     */
    BitmapCache             tileBuffer          = null;
    BitmapCache             radarBuffer         = null;
    /**
     * Read in loadTileBitmap, which starts no new download while it is above 32.
     */
    AtomicInteger           activeDownloads     = new AtomicInteger(0);
    Canvas 				    bufferCanvas;
    /**
     * Shown in getStatusText and reset to 0 by setSource.
     */
    int                     activeThreads       = 0;
    /**
     * Pinch scale set through setScaleFactor, 1 meaning none; onDraw scales the buffer by it,
     * updateStatus shows the fractional zoom it implies, and animateTo will not start while it
     * differs from 1.
     */
    float                   scaleFactor         = 1;
    File                    mapsFolder;

    // Map Tiles

    int 					measuredWidth;
    /**
     * Edge length of one grid cell in screen pixels, a multiple of 128 chosen in onSizeChanged and
     * cut by 128 in drawBuffer after a failed draw; bufferTileSizePx is set equal to it wherever
     * either changes.
     */
    int 					tileSizePx          = 512;
    int                     bufferTileSizePx    = 512;
    String                  storagePath;
    int 					storageId;
    String                  storageName;
    /**
     * Starts at 15, but the constructor sets 10 before building the projection.
     */
    int 					zoom                = 15;
    /**
     * Upper limit for zoom, copied from TILE_SOURCE_MAX_ZOOM by setSource.
     */
    int						maxZoom             = 18;
    /**
     * Pixel shift of the buffer computed in onDraw so the center coordinate lands at the buffer
     * middle; drawBuffer adds it, and the overlay is drawn with the opposite shift.
     */
    int 					offsetX             = 0;
    int 					offsetY             = 0;
    /**
     * Tiles covered by the grid, doubled in radar mode for the second layer; it is the denominator
     * of the Loading status and, halved, the fill level before loadTileBitmap searches a cache.
     */
    int                     tileCapacity        = 0;
    /**
     * Tiles that could not be drawn in the last repaint; while above zero, onDraw repaints every
     * 250 ms and the status can show a Loading count.
     */
    int 					missingTiles        = 0;
    /**
     * Stay -1 until onSizeChanged reports a non-zero size; animateTo does nothing before then.
     */
    int                     viewWidth           = -1;
    int                     viewHeight          = -1;
    /**
     * Pixel size of the buffer bitmap: tiles across or down times bufferTileSizePx.
     */
    int                     bufferWidth         = -1;
    int                     bufferHeight        = -1;
    /**
     * Map rotation in degrees; onDraw rotates the canvas by its negative around the view center,
     * and rotationMatrix holds the matching forward rotation for touch points.
     */
    float	 				rotation            = 0;
    /**
     * Stored by setPendingRotation and returned by getPendingRotation; this class does not use it
     * for drawing.
     */
    float	 				pendingRotation     = 0;
    /**
     * Grid size in tiles, set by setViewTiles: 3 by 5 on views narrower than 350 px, otherwise 5
     * by 7.
     */
    int                     tilesAcross;
    int                     tilesDown;
    /**
     * Rotates raw touch points by +rotation around the view center, undoing the canvas rotation;
     * setRotation and the end of an animation keep it in step.
     */
    Matrix                  rotationMatrix      = new Matrix();
    /**
     * Counts files removed by deleteTempFiles.
     */
    int                     deletedCount        = 0;
    int                     unusedCounter       = 0;


    /**
     * A null tileSource selects the first entry and a null folder the app's files directory.
     */
    public MapView(Context ctx, String tileSource, File mapsFolder) {
        super(ctx);

        Timer timer = new Timer();

        // Constructor

        log("MyMapView: init");

        context = ctx;

        if (tileSource == null) tileSource = TILE_SOURCE_NAMES[0];


        if (mapsFolder == null) mapsFolder = context.getFilesDir();

        userAgent       = null;
        this.mapsFolder = mapsFolder;
        pendingDownloads = 0;

        // here: create folder .nomedia

        log("MapView: create maps_folder");

        // mkdir creates only the last folder level, so the parent must already exist; a failure is
        // not reported.
        if (!this.mapsFolder.exists()) this.mapsFolder.mkdir();

        // An empty .nomedia file tells the Android media scanner to skip the folder, so tile PNGs
        // stay out of media libraries; an IOException here is ignored.
        File nomedia = new File(this.mapsFolder, ".nomedia");
        if (!nomedia.exists()) {
            try { nomedia.createNewFile(); } catch (IOException e) { }
        }

        log("MapView: clean up");

        new MapWorkTask(this, 1).start();      // cleanup .thr and .tag files

        // default center position

        zoom        = 10;
        // Default center, used until setCenter, setCenterFromLocation or an animation moves it.
        centerLat   = 49.555;
        centerLon   = 6.823;

        // The projection starts with 512 px tiles and is resized in onSizeChanged once the view
        // has a width.
        projection = new WebMercatorProjection(tileSizePx);
        projection.setZoom(zoom);

        downloadEnabled = true;

        setBackgroundColor(Color.rgb(180, 180, 180));

        // Always true here, since a null name was replaced above; setSource sets URL pattern, max
        // zoom and cache folder, then re-applies the zoom against the new limit.
        if (tileSource != null) setSource(tileSource);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // 20 density-independent pixels converted to pixels and rounded: at 480 dpi, 480 / 160 *
        // 20 + 0.5 = 60.5, cast to 60.
        paint.setTextSize((int) (context.getResources().getDisplayMetrics().densityDpi / 160f * 20 + 0.5));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(1);

    }
    //--------------------------------------------------------------------------------------
    //
    //--------------------------------------------------------------------------------------

    private void dragMap(float dragX, float dragY) {
        // Moves the center by a pixel offset at the current zoom, going through projection pixels
        // so the shift is even on screen. Callers pass the negated drag: dragging 100 px right
        // should show the area 100 px further west, so the center's pixel x drops by 100.
        double pixelX   = projection.lonToPixelX(centerLon) + dragX;
        double pixelY   = projection.latToPixelY(centerLat) + dragY;
        centerLon       = projection.pixelXToLon(pixelX);
        centerLat       = projection.pixelYToLat(pixelY);
    }

    /**
     * Deletes children before the directory itself, since File.delete fails on a directory that is
     * not empty; failures are ignored.
     */
    static void deleteRecursive(File fileOrDirectory) {
        File children[] = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    public final String getStatusText() {

        // Tile capacity and thread count, then the cache as tail / lookups minus hits / hits,
        // because loadTileBitmap adds one to count per search and one to evictions per hit.
        String text = "tiles: " + tileCapacity;
        text += "  threads: " + activeThreads;

        if (tileBuffer != null) {

            int usedSlots   = tileBuffer.count - tileBuffer.evictions;

            text += "  buffer: " + format("%d/%d/%d", tileBuffer.tail, usedSlots, tileBuffer.evictions);

        }

        return text;
    }

    /**
     * Returns a decoded tile from the given cache or from the file cache, or null after possibly
     * starting a download; drawTile asks again on later repaints. Tile indexes outside
     * 0..tileCount-1 on either axis give null at once.
     */
    final Bitmap loadTileBitmap(String urlFormat, String path, int zoom, long tileX, long tileY, BitmapCache buffer, boolean radarTile) {

        // check tile indexes

        long tileCount = projection.getTileCount();

        if (tileX < 0 || tileX >= tileCount || tileY < 0 || tileY >= tileCount) return null;

        // Files live at path/zoom/x.y.png, the layout downloadTiles writes and countCachedTiles
        // parses.
        String tileFileName    = MapView.format("%d.%d.png", tileX, tileY);
        String tilePath      = path + "/" + zoom;

        File tileFile       = new File(tilePath, tileFileName);

        File tileDirectory   = new File(tilePath);
        // Creates the zoom folder on every call so a later download can write into it.
        tileDirectory.mkdirs();

        // find existing tile in buffer

        long key = tileX + (tileY << 30);
        // The key packs y from bit 30 upward and x below it: x 5, y 2 gives 5 + 2 * 2^30 =
        // 2147483653. Radar tiles use the negated key so they never match a base tile key; zoom is
        // not part of the key, hence the clears on zoom change.
        if (radarTile) key = -key;

        Bitmap bitmap = null;

        // The cache is searched only once tail (filled slots) reaches half of tileCapacity; for 35
        // tiles that is 17. The scan starts at head, the newest entry, and walks forward, stopping
        // at the first empty slot or matching key.
        if (buffer != null && buffer.tail >= tileCapacity / 2) {
            buffer.count++;
            for (int i = 0; i < buffer.bitmaps.length; i++) {
                int index = (buffer.head + i) % buffer.bitmaps.length;
                bitmap = buffer.bitmaps[index];
                if (bitmap == null) break;
                if (buffer.keys[index] == key) break;
                bitmap = null;
            }

            if (bitmap != null) buffer.evictions++;
            if (bitmap != null) return bitmap;
        }

        // load tile bitmap from file cache

        long mTimeMSec = System.currentTimeMillis();

        // Only the header is read first: files that are not exactly 256 by 256 pixels are never
        // fully decoded, and the full decode asks for RGB_565, two bytes per pixel.
        if (tileFile.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapFactory.decodeFile(tileFile.getPath(), opts);
            if (opts.outWidth == 256 && opts.outHeight == 256) {
                opts.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(tileFile.getPath(), opts);
            }
            // A file that fails to decode or has the wrong size is deleted only if it was last
            // modified more than 100 ms before this call started, so it can be fetched again;
            // newer files are left alone.
            if (bitmap == null) {
                log("Decode Failed\n" + tileFile.getPath() + "");
                if (tileFile.lastModified() < mTimeMSec - 100) tileFile.delete();
            }

        }

        // New bitmaps go in front of head: head steps back one slot, wrapping from 0 to the last
        // index, and the bitmap that sat there is recycled. With 35 slots and head 0 the tile
        // lands at index 34; tail grows until it equals the slot count.
        if (bitmap != null) {
            if (buffer != null) {
                buffer.head--;
                if (buffer.head < 0) buffer.head = buffer.bitmaps.length - 1;
                Bitmap old = buffer.bitmaps[buffer.head];
                if (old != null) old.recycle();
                buffer.keys[buffer.head]    = key;
                buffer.bitmaps[buffer.head] = bitmap;
                if (buffer.tail < buffer.bitmaps.length) buffer.tail++;
            }
            return bitmap;
        }

        // From here on the tile is neither cached nor readable from disk.
        if (!downloadEnabled) return null;

        int maxThreads  = 32;
        int maxPending  = 1500;

        // No new download starts while more than 32 are active or more than 1500 are pending; the
        // tile stays missing until a later repaint asks again.
        if (activeDownloads.get() > maxThreads || pendingDownloads > maxPending) return null;

        // The task gets the target file and URL pattern, and this call returns null without
        // waiting for it.
        new TileDownloadTask(this, tileFile, radarTile, urlFormat, zoom, tileX, tileY).start();

        return null;

    }

    //--------------------------------------------------------------------------------------
    // meters at the equator to pixels

    public final float metersToPixels(float meters) {
        // worldSize is the projection's full map width in pixels and 40075016.686 m the equator
        // length; with 512 px tiles at zoom 10 (worldSize 524288), 1000 m becomes about 13.08 px.
        return (float) (meters * projection.worldSize / 40075016.686);
    }

    /**
     * Counts PNG files of the current source whose tile indexes fall inside the visible area, for
     * each zoom from zoomMin to zoomMax inclusive; zoom folders that do not exist are skipped.
     */
    public final long countCachedTiles(int zoomMin, int zoomMax) {

        double lat[] = new double[2];
        double lon[] = new double[2];

        // lat[0] is the south edge and lat[1] the north; lon[0] is west, lon[1] east.
        computeBounds(lat, lon);

        // count tiles on disk

        long total = 0;

        for (int iZoom = zoomMin; iZoom <= zoomMax; iZoom++) {
            projection.setZoom(iZoom);
            long tx0 = projection.lonToTileX(lon[0]);
            long tx1 = projection.lonToTileX(lon[1]);
            // Tile y grows southward, so the north edge gives the smaller index.
            long ty0 = projection.latToTileY(lat[1]);
            long ty1 = projection.latToTileY(lat[0]);
            File cacheFolder  = new File(cacheDirPath + MapView.format("/%d", iZoom));
            if (!cacheFolder.exists()) continue;
            File files[] = cacheFolder.listFiles();
            for (File tileFile : files) {
                String s = tileFile.getName();
                // Names are split at the first dot and at .png: 12.34.png gives x 12 and y 34;
                // names lacking either part are skipped.
                int p1 = s.indexOf(".");
                int p2 = s.indexOf(".png");
                if (p1 == -1 || p2 == -1) continue;
                int tx = Integer.parseInt(s.substring(0, p1));
                int ty = Integer.parseInt(s.substring(p1+1, p2));
                if (tx < tx0 || tx > tx1 || ty < ty0 || ty > ty1) continue;
                total++;
            }
        }

        // Puts the projection back on the displayed zoom, which the loop changed.
        projection.setZoom(zoom);
        return total;

    }

    /**
     * Tiles the current view spans at each zoom from zoomMin to zoomMax, stored or not: a range of
     * x 10..12 and y 20..21 at one zoom adds 3 * 2 = 6. The range is not clamped to the map edges
     * here.
     */
    public final long countTiles(int zoomMin, int zoomMax) {

        double lat[] = new double[2];
        double lon[] = new double[2];

        computeBounds(lat, lon);

        // count tiles in area
        long total = 0;

        for (int iZoom = zoomMin; iZoom <= zoomMax; iZoom++) {
            projection.setZoom(iZoom);
            long tx0 = projection.lonToTileX(lon[0]);
            long tx1 = projection.lonToTileX(lon[1]);
            long ty0 = projection.latToTileY(lat[1]);
            long ty1 = projection.latToTileY(lat[0]);
            total         += (tx1 - tx0 + 1) * (ty1 - ty0 + 1);
        }

        projection.setZoom(zoom);
        return total;

    }

    //--------------------------------------------------------------------------------------
    // set a callback to run after the next map transition
    //--------------------------------------------------------------------------------------

    public final void setPendingCallback(Runnable callback, long delay) {
        // onDraw runs the callback after the next animation ends, or on the next frame that has no
        // animation; a later call replaces a callback that has not run yet.
        pendingCallback = callback;
        callbackDelay   = delay;
    }

    //--------------------------------------------------------------------------------------
    // center and position
    //--------------------------------------------------------------------------------------

    public final void setCenter(double lat, double lon) {
        // Positions outside ±180 longitude or ±85 latitude are dropped without notice; 85 stays
        // inside the Web Mercator range.
        if (lon < -180 || lon > 180 || lat < -85 || lat > 85) return;
        centerLat = lat;
        centerLon = lon;
        postInvalidate();
    }

    /**
     * Same range check as setCenter, but no redraw is requested, and a null location is ignored.
     */
    public final void setCenterFromLocation(Location loc) {
        if (loc == null) return;
        double lat = loc.getLatitude();
        double lon = loc.getLongitude();
        if (lon < -180 || lon > 180 || lat < -85 || lat > 85) return;
        centerLat = lat;
        centerLon = lon;
    }

    /**
     * Removes leftover .thr and .tag files under the new folder, then re-selects the current
     * source so cacheDirPath points into it.
     */
    public final void setMapsFolder(File mapsFolder) {

        this.mapsFolder = mapsFolder;
        showMessage(mapsFolder.getPath());
        deleteTempFiles(this.mapsFolder);
        setSource(sourceName);

    }

    /**
     * Attaches the new overlay before the next draw; passing null leaves the map without one.
     */
    public final void setOverlay(MapOverlay overlay) { this.overlay = overlay; if (overlay != null) overlay.attachToMap(this); postInvalidate(); }

    /**
     * When true, drawTile paints a radar tile over every base tile; change it only through
     * setRadarMode, which also adjusts capacity, frame and zoom.
     */
    boolean radarMode = false;
    //--------------------------------------------------------------------------------------
    // select Map Source
    //--------------------------------------------------------------------------------------

    String sourceName = "";

    /**
     * Unknown names fall back to index 0; the match is exact and case-sensitive.
     */
    public final void setSource(String sourceRequest) {

        int sourceId = -1;
        for (int i = 0; i < TILE_SOURCE_NAMES.length; i++) {
            if (sourceRequest.equals(TILE_SOURCE_NAMES[i])) sourceId = i;
        }

        if (sourceId == -1) sourceId = 0;

        sourceName      = TILE_SOURCE_NAMES[sourceId];
        urlTemplate     = TILE_URL_FORMATS[sourceId];
        maxZoom         = TILE_SOURCE_MAX_ZOOM[sourceId];
        // Each source has its own tile folder inside mapsFolder, named after the source.
        cacheDirPath    = mapsFolder.getPath() + "/" + sourceName;

        // Only the base cache is emptied; bitmaps of the old source would otherwise match the same
        // keys.
        if (tileBuffer != null) tileBuffer.clear();

        activeThreads   = 0;
        lastTileX       = 0;
        lastTileY       = 0;

        // Re-applies the zoom under the new maxZoom: at zoom 19, a source limited to 17 moves the
        // map to 17 and clears the caches; if the zoom already fits, applyZoom returns early and
        // only the redraw remains.
        setZoom(zoom);
    }

    //--------------------------------------------------------------------------------------
    // Animate Zoom, fixed center
    // zoom factor almost always 2 ^ x
    //--------------------------------------------------------------------------------------

    public final void animateZoom(int targetZoom) {

        // ZoomAnimationTask gets the target zoom; this method returns right after starting it.
        ZoomAnimationTask zm = new ZoomAnimationTask(this, targetZoom);
        zm.start();

    }

    //--------------------------------------------------------------------------------------
    // stop animations and drag
    //--------------------------------------------------------------------------------------

    public final void resetAnimation() {
        // Drops any animation and any uncommitted drag without moving the center: unlike
        // resetDrag, the drag offset is discarded rather than folded in.
        animSteps           = 0;
        animStep            = 0;
        dragX               = 0;
        dragY               = 0;
        animScale           = 1;
        animScaleStep       = 0;
        animRotationStep    = 0;
        animTargetZoom      = zoom;
    }

    //--------------------------------------------------------------------------------------
    // sets a user agent for map requests
    //--------------------------------------------------------------------------------------

    public final void setUserAgent(String server) {
        log("MapView: user_agent = " + server);
        userAgent = server;
    }

    //--------------------------------------------------------------------------------------
    // setup and center on certain zoom layer
    //--------------------------------------------------------------------------------------

    public final void setZoom(int level) {

        // Clamps to 0..maxZoom, clears the caches if the level changes, then schedules a redraw
        // that may be requested from any thread.
        applyZoom(level);

        postInvalidate();
    }

    /**
     * Moves to lat/lon, optionally changing zoom (targetZoom -1 keeps it) and turning to the given
     * absolute rotation. Nothing happens before the view has a size or while a drag, pinch scale,
     * zoom scale, fling or animation is active.
     */
    public final void animateTo(double lat, double lon, int targetZoom, float rotation) {

        if (viewWidth <= 0 || viewHeight <= 0 || dragX != 0.0f || dragY != 0.0f || scaleFactor != 1 || animScale != 1) return;

        if (flinging || animStep > 0) return;

        int requestedZoom = targetZoom;

        // targetZoom becomes a level difference from here on; requestedZoom keeps the absolute
        // level for the MapMoveTask retry.
        if (targetZoom != -1) {
            targetZoom  -= zoom;
        } else {
            targetZoom  = 0;
        }

        // Zeroing the last start tile forces a full buffer repaint on the next draw.
        lastTileX = 0;
        lastTileY = 0;

        // 2x zoom => 1 zoom

        if (targetZoom > 1) {
            // Only one zoom level is animated by scaling the buffer; the rest is applied at once.
            // From 10 to 14 the difference 4 applies zoom 13 now and animates the last step; from
            // 10 to 7 it applies 8 and animates down to 7.
            applyZoom(zoom + targetZoom - 1);
            targetZoom = 1;
        }
        if (targetZoom < -1) {
            applyZoom(zoom + targetZoom + 1);
            targetZoom = -1;
        }

        // The degree deltas are applied once at the end; the pixel deltas, taken after the zoom
        // change above, drive the frames.
        double fromLat  = centerLat;
        double fromLon  = centerLon;
        animDeltaLat    = lat - fromLat;
        animDeltaLon    = lon - fromLon;

        double px0  = projection.lonToPixelX(centerLon);
        double py0  = projection.latToPixelY(centerLat);
        double px1  = projection.lonToPixelX(lon);
        double py1  = projection.latToPixelY(lat);
        double dist = Math.hypot(px1-px0, py1-py0) ;

        animDeltaX    = (float) (px1 - px0);
        animDeltaY    = (float) (py1 - py0);

        // Moves longer than 2001 projection pixels are split: for 5000 px the factor (5000 - 2000)
        // / 5000 = 0.6 moves the center 60% of the way at once, linear in degrees, then a posted
        // MapMoveTask calls back with the original target so the rest is animated.
        double maxDist = 2000;
        double factor = 0;

        if (dist > maxDist + 1) {
            // jump close to the target first, then animate the rest
            factor       = (dist - maxDist) / dist;
            centerLat    = centerLat + factor * animDeltaLat;
            centerLon    = centerLon + factor * animDeltaLon;
            postInvalidate();
            MapMoveTask mm    = new MapMoveTask(this, lat, lon, requestedZoom, rotation);
            handler.post(mm);
            return;
        }

        // Rotation takes the short way round: from 350 to 10 degrees the raw -340 becomes +20.
        float deltaAngle = rotation - this.rotation;
        if (deltaAngle > 180) deltaAngle -= 360;
        if (deltaAngle < -180) deltaAngle += 360;

        // A pure pan under 3 px with under 1 degree of rotation only redraws instead of animating.
        if (targetZoom == 0 && dist < 3 && Math.abs(deltaAngle) < 1) {
            // minimal position change
            postInvalidate();
            return;
        }

        // One frame per 25 px or per 3 degrees, whichever gives more, at least 20 when the zoom
        // changes, and always 10 to 50: a 600 px pan with a 90 degree turn gives max(24, 30) = 30
        // frames; a 100 px zoom-in gives 4, raised to 20.
        animSteps       = (int) (dist / 25);
        int animFromRot = (int) (Math.abs(deltaAngle) / 3 + 0.5f);

        if (animFromRot > animSteps ) animSteps = animFromRot;

        if (targetZoom != 0 && animSteps < 20 ) animSteps = 20;
        if (animSteps > 50)        animSteps = 50;
        if (animSteps < 10)        animSteps = 10;

        animStep            = 0;
        animRotationStep    = deltaAngle / animSteps;
        animScale           = 1;
        animScaleStep       = 0;
        animTargetZoom      = zoom;

        // Zooming in grows the drawing scale from 1 to 2 and zooming out shrinks it to 0.5 over
        // animSteps frames, one level either way; applyZoom swaps in the real tiles at the end.
        if (targetZoom > 0) {
            animScaleStep   = 1.0f / animSteps;
            animTargetZoom++;
        } else if (targetZoom < 0) {
            animScaleStep   = -0.5f / animSteps;
            animTargetZoom--;
        }

        // Totals become per-frame steps; onDraw multiplies the degree steps back by animSteps when
        // it finishes.
        animDeltaLat /= (double) animSteps;
        animDeltaLon /= (double) animSteps;
        animDeltaX   /= (float) animSteps;
        animDeltaY   /= (float) animSteps;

        postInvalidate();

    }

    /**
     * A changed level clears both caches because tile keys carry no zoom; an unchanged level
     * returns early, so the caches survive. Negative levels become 0.
     */
    public final void applyZoom(int level) {
        if (level < 0) level = 0;
        if (level > maxZoom) level = maxZoom;
        if (level == zoom) return;
        if (tileBuffer != null) tileBuffer.clear();
        if (radarBuffer != null) radarBuffer.clear();
        zoom = level;
        projection.setZoom(zoom);
    }

    /**
     * Deletes every file ending in .thr or .tag in this folder and all subfolders; other files
     * stay.
     */
    final void deleteTempFiles(File directory) {

        File files[] = directory.listFiles();
        if (files == null) return;

        for (File file : files) {

            if (file.isDirectory()) {
                deleteTempFiles(file);
                continue;
            }

            String name = file.getName();

            if (name.endsWith(".thr") || name.endsWith(".tag")) {
                file.delete();
                deletedCount++;
            }
        }
    }

    /**
     * Downloads each missing tile of the visible area at targetZoom into the current source's
     * folder, x in the outer loop and y in the inner, waiting for each result. The count argument
     * only reaches the first shouldContinueDownload call and is then reused for the number of
     * successful downloads.
     */
    public final void downloadTiles(int targetZoom, int count) {

        double lat[] = new double[2];
        double lon[] = new double[2];

        computeBounds(lat, lon);

        boolean downloadNext = shouldContinueDownload(targetZoom, count);
        // The projection switches to targetZoom for the tile range and is set back at the end.
        projection.setZoom(targetZoom);
        long tx0 = projection.lonToTileX(lon[0]) ;
        long tx1 = projection.lonToTileX(lon[1]) ;
        long ty0 = projection.latToTileY(lat[1]) ;
        long ty1 = projection.latToTileY(lat[0]) ;

        // Clamps the range to 0..tileCount-1 so edges past the map add no requests.
        if (tx0 < 0) tx0 = 0;
        if (tx1 >= projection.getTileCount()) tx1 = projection.getTileCount()-1;
        if (ty0 < 0) ty0 = 0;
        if (ty1 >= projection.getTileCount()) ty1 = projection.getTileCount()-1;

        count = 0;
        first_loop:
        for (long tx = tx0; tx <= tx1; tx++) {
            for (long ty = ty0; ty <= ty1; ty++) {

                String localPath = MapView.format("%d/%d.%d.png", targetZoom, tx, ty);
                // The subdomain or server number cycles with tx + ty: letters a to c by default,
                // digits 0 to 3 for names starting with GMap, 1 to 4 for HERE or XYZ. Tile 5,7
                // gives 12 % 3 = 0, so a, or 12 % 4 = 0, so 0 or 1.
                char   sub       = (char) ('a' + ((tx + ty) % 3));
                if (sourceName.startsWith("GMap")) {
                    sub       = (char) ('0' + ((tx + ty) % 4));
                }
                if (sourceName.startsWith("HERE")) {
                    sub       = (char) ('1' + ((tx + ty) % 4));
                }
                if (sourceName.startsWith("XYZ")) {
                    sub       = (char) ('1' + ((tx + ty) % 4));
                }
                // Placeholders are filled as subdomain, zoom, x, y.
                String url       = format(urlTemplate, sub, targetZoom, tx, ty);


                {
                    File localFile = new File(cacheDirPath + "/"+ localPath);
                    // Existing files are skipped without consulting shouldContinueDownload, so an
                    // area that is fully on disk never stops early.
                    if (localFile.exists()) continue ;

                    localFile.getParentFile().mkdirs();
                    if (!url.startsWith("https")) url = "https://" + url;
                    HttpDownloader downloader = new HttpDownloader(url, 10000);
                    // Only successful downloads raise count.
                    if (downloader.download(localFile)) count++;
                }

                // After each attempted download the subclass may stop the run; the labelled break
                // leaves both loops.
                downloadNext = shouldContinueDownload(-1, count);
                if (downloadNext == false) {
                    setStatusText("stopped", Color.BLACK);
                    break first_loop;
                }
            }
        }

        projection.setZoom(zoom);

    }

    //--------------------------------------------------------------------------------------
    // radar data
    //--------------------------------------------------------------------------------------

    String 	cacheDirPath    = "";
    /**
     * urlTemplate is the current source's pattern and cacheDirPath its tile folder; setSource sets
     * both.
     */
    String  urlTemplate     = "";
    /**
     * Radar tiles are requested at 256 px with the smooth and snow options after the tile path;
     * drawTile builds the full pattern.
     */
    String radarUrl 		= "https://tilecache.rainviewer.com/v2/radar/";
    int radarTileSize 		= 256;
    int radarSmooth 		= 2;
    int radarSnow 			= 1;
    /**
     * When false, loadTileBitmap returns null for any tile that is neither cached nor on disk
     * instead of starting a download.
     */
    boolean                 downloadEnabled    = true;
    String                  radarTimeLabel      = "";
    /**
     * Time of the radar frame in seconds, a multiple of 600; it also names the folder that holds
     * that frame's tiles.
     */
    long                    radarTimestamp      = 0;
    int                     radarFrame          = 0;        // != 0: animation in progress
    /**
     * Frames in a radar animation; startRadarAnimation begins at frame -13 and sizes the progress
     * bar from this count.
     */
    int                     animFrameCount      = 13;

    /**
     * Turns radar mode on, sets radarFrame to -animFrameCount directly, so timestamp and label
     * still describe frame 0, and shows a progress bar over animFrameCount * tilesAcross *
     * tilesDown tiles, 13 * 5 * 7 = 455 on a wide view, before starting the fetch task with that
     * dialog.
     */
    public final void startRadarAnimation() {

        setRadarMode(true);
        radarFrame = -animFrameCount;
        updateStatus();

        ProgressDialogBuilder dialog = getRadarOverlay();
        dialog.setBackgroundColor(0xFFCCCCCC);                       // 0xAARRGGBB
        dialog.setProgressStyle(1);
        dialog.setProgressFormat("%d / %d  Tiles");
        int progressMax = animFrameCount * tilesAcross * tilesDown;
        dialog.setMaxProgress(progressMax);
        dialog.setProgressValue(0);
        dialog.setCancelListener(new CancelDialogListener(this, dialog));

        new RadarTileFetchTask(this, dialog).start();

    }

    /**
     * Returns to frame 0, the latest timestamp, and forces a full repaint.
     */
    public final void stopRadarAnimation() {
        showMessage("Animation stopped.");
        setRadarFrame(0);
        lastTileX = 0;
        lastTileY = 0;
        postInvalidate();
        updateStatus();
    }

    /**
     * No effect when the mode is unchanged. Turning it on doubles tileCapacity for the second
     * layer, selects frame 0 and switches to zoom 6; turning it off while a frame other than 0 is
     * selected reports a cancelled animation.
     */
    public final void setRadarMode(boolean radarMode) {

        if (radarMode == this.radarMode) return;

        if (radarMode == false && radarFrame != 0) showMessage("Animation canceled.");

        if (radarMode) {
            tileCapacity         = tilesAcross * 2 * tilesDown;  // twice as much Tiles (2 layers)
            setRadarFrame(0);
            applyZoom(6);

        } else {
            tileCapacity         = tilesAcross * tilesDown;
        }

        this.radarMode = radarMode;
        lastTileX = 0;
        lastTileY = 0;

        postInvalidate();
    }

    /**
     * The system property stracks.storage, when set, replaces the given name; the path is fixed.
     */
    public final void setStorage(int storageId, String storageName) {
        this.storageName    = System.getProperty("stracks.storage", storageName);
        this.storageId      = storageId;
        storagePath         = "/disk1/osm";
    }

    //--------------------------------------------------------------------------------------
    // set buffer raster size in tiles, recreate buffers on size change
    //--------------------------------------------------------------------------------------

    final void setViewTiles(int tilesX, int tilesY) {
        // The grid size is stored even when the pixel size is unchanged, in which case buffer and
        // caches are kept.
        tilesAcross = tilesX;
        tilesDown   = tilesY;

        int width   = bufferTileSizePx * tilesX;
        int height  = bufferTileSizePx * tilesY;

        if (width == bufferWidth && height == bufferHeight) return;

        bufferWidth     = width;
        bufferHeight    = height;

        // Each cache holds one grid of tiles; tileCapacity is doubled only afterwards in radar
        // mode, so the caches keep single-layer size.
        tileCapacity    = tilesX * tilesY;
        tileBuffer      = new BitmapCache(this, tileCapacity);
        radarBuffer     = new BitmapCache(this, tileCapacity);
        if (radarMode) tileCapacity *= 2;

        // The old buffer is recycled before the new one is made, so nothing may keep drawing it. A
        // 5 by 7 grid of 768 px cells takes 3840 * 5376 * 2 bytes, about 41 MB, in RGB_565.
        if (buffer != null) buffer.recycle();
        buffer          = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bufferCanvas    = new Canvas(buffer);

        // Overlay and view are invalidated because buffer coordinates changed.
        if (overlay != null) overlay.invalidate();
        invalidate();
    }

    //--------------------------------------------------------------------------------------
    // select radar frame time (10 min steps)
    //--------------------------------------------------------------------------------------

    public final void setRadarFrame(int frame) {
        // Seconds since 1970: one minute back from now, rounded down to a 10-minute boundary, plus
        // frame times 600. At 1000000 s and frame -13: (1000000 - 60) / 600 * 600 = 999600, minus
        // 7800 = 991800.
        radarTimestamp      = (System.currentTimeMillis() / 1000 - 60 ) / 600 * 600 + frame * 600;
        // 24-hour HH:mm label in the device's default time zone.
        radarTimeLabel      = new SimpleDateFormat("HH:mm").format(new Date(radarTimestamp * 1000));
        radarFrame          = frame;
    }

    //--------------------------------------------------------------------------------------
    // converts GPS location to screen point
    //--------------------------------------------------------------------------------------

    public final void locationToPoint(Location loc, Point mPoint) {
        // A null location leaves mPoint unchanged.
        if (loc == null) return;            // ignore
        double lat = loc.getLatitude();
        double lon = loc.getLongitude();
        toScreenPoint(lat, lon, mPoint);
    }

    //--------------------------------------------------------------------------------------
    // converts latitude/longitude to screen point
    //--------------------------------------------------------------------------------------

    public final void toScreenPoint(double lat, double lon, Point mPoint) {

        // The result is in buffer pixels, with the center at bufferWidth/2, bufferHeight/2, not in
        // view pixels; rotation, drag and scale are not applied. A point 10 projection pixels east
        // of the center on a 3840 px wide buffer gives x 1930.
        double px0  = projection.lonToPixelX(centerLon);
        double py0  = projection.latToPixelY(centerLat);
        double px1  = projection.lonToPixelX(lon);
        double py1  = projection.latToPixelY(lat);

        px1 = px1 - (px0 - bufferWidth / 2);
        py1 = py1 - (py0 - bufferHeight / 2);

        // Adding 0.5 before the cast rounds positive values to the nearest pixel.
        mPoint.x    = (int) (px1 + 0.5);
        mPoint.y    = (int) (py1 + 0.5);
    }

    //--------------------------------------------------------------------------------------
    // draw the tile buffer, shrink it if drawing fails
    //--------------------------------------------------------------------------------------

    final void drawBuffer(Canvas canvas, float bufX, float bufY) {            // bufX, bufY is the top left corner, with zoom animation

        // Draws the buffer shifted by offsetX/offsetY. If drawing throws, the cell size drops by
        // 128 px (768 to 640) and setViewTiles builds a smaller buffer for the next frame; this
        // frame shows no map.
        boolean buffered = false;
        try {
            canvas.drawBitmap(buffer, bufX + offsetX, bufY + offsetY, null);
            buffered = true;
        } catch (Exception ex) {
        }

        if (buffered) return;

        int     maxX        = tilesAcross;
        int     maxY        = tilesDown;
        tileSizePx          = tileSizePx - 128;
        bufferTileSizePx    = tileSizePx;

        showMessage( format("Resize Buffer: %d x %d x %d", maxX, maxY, tileSizePx) );

        // update projection for the new tile size
        projection.tileSize     = tileSizePx;
        // Same projection update as in onSizeChanged, because the projection's world size follows
        // the cell size: 640 << 10 = 655360 at zoom 10.
        projection.worldSize    = tileSizePx << projection.zoom;
        projection.maxTileIndex = (1L << projection.zoom) - 1;

        setViewTiles(maxX, maxY);

        // Forces a full repaint into the new buffer.
        lastTileX = 0;
        lastTileY = 0;
    }

    /**
     * Asked by downloadTiles, first with the target zoom and requested count, then with -1 and the
     * success count after each attempted download; returning false stops the run. The default
     * never stops it.
     */
    public boolean shouldContinueDownload(int downloadProgress, int totalBytesDownloaded) { return true; }

    /**
     * Draws a circle of radius viewWidth/60 at the view center with four lines reaching past the
     * view edges, then the label for the coordinate under the center. On a 1080 px wide view the
     * radius is 18 px and the stroke 1.6875 px.
     */
    final void drawCrosshair(Canvas canvas) {

            paint.setStyle(Paint.Style.STROKE);

            // Light yellow on satellite sources, grey on the others.
            if (isSatellite()) paint.setColor(0xFFFFFF80);
            else paint.setColor(0xFF777777);

            float centerX       = viewWidth / 2;
            float centerY       = viewHeight / 2;
            float centerRadius  = viewWidth / 60;
            canvas.save();
            canvas.translate(centerX, centerY);          // draw window center arrows
            paint.setStrokeWidth(viewWidth / 640f);
            canvas.drawCircle(0, 0, centerRadius, paint);
            canvas.drawLine(-viewWidth, 0, -centerRadius, 0, paint);
            canvas.drawLine(+centerRadius, 0, +viewWidth, 0, paint);
            canvas.drawLine(0, -viewHeight, 0, -centerRadius, paint);
            canvas.drawLine(0, +centerRadius, 0, +viewHeight, paint);

            double px0 = projection.lonToPixelX(centerLon);
            double py0 = projection.latToPixelY(centerLat);
            // The drag offset is subtracted because the content moves with the finger: dragging 50
            // px right puts the point 50 px west of the stored center under the crosshair.
            double lat = projection.pixelYToLat(py0 - dragY);
            double lon = projection.pixelXToLon(px0 - dragX);

            paint.setStyle(Paint.Style.FILL);

            paint.setTextAlign(Paint.Align.LEFT);
            if (MapView.this.isSatellite()) {
                paint.setColor(Color.rgb(255, 255, 128));
            } else {
                paint.setColor(Color.BLACK);
            }

        // The default label is null and draws no text; a label is placed just above and right of
        // the circle.
        String mainText = getCoordinateLabel(lat, lon);
        if (mainText != null) {
            canvas.drawText(mainText, centerRadius+2, -centerRadius-2, paint);
        }
        canvas.restore();

    }

    //--------------------------------------------------------------------------------------
    // renderer
    //--------------------------------------------------------------------------------------

    final void drawTile(Canvas canvas, long startTileX, long startTileY, int rasterTileX, int rasterTileY) {

        // Cells outside the grid, such as those the square rings in onDraw reach past a non-square
        // grid, are ignored.
        if (rasterTileX < 0) return;
        if (rasterTileX >= tilesAcross) return;
        if (rasterTileY < 0) return;
        if (rasterTileY >= tilesDown) return;

        // compute output tile indexes

        long tx1 = startTileX + rasterTileX;
        long ty1 = startTileY + rasterTileY;

        // Tiles past the map edge on either axis are left as background.
        long tileCount = projection.getTileCount();

        if (tx1 < 0 || tx1 >= tileCount || ty1 < 0 || ty1 >= tileCount) return;

        // draw output tile

        final int  size = bufferTileSizePx;
        // Local copies of zoom, pattern and folder are passed to loadTileBitmap for this tile.
        final int  zoom = this.zoom;
        final String urlFormat = urlTemplate;
        final String path = cacheDirPath;

        // Cell 2,3 with 768 px cells starts at x 1536, y 2304 in the buffer.
        int y0  = rasterTileY * size;
        int x0  = rasterTileX * size;

        Bitmap bitmap = loadTileBitmap(urlFormat, path, zoom, tx1, ty1, tileBuffer, false);

        if (bitmap != null) {

            // The 256 px tile is stretched to fill the cell.
            Rect target = new Rect(x0, y0, x0 + bufferTileSizePx, y0 + bufferTileSizePx);
            canvas.drawBitmap(bitmap, null, target, null);

            // With no cache, nothing else holds the bitmap, so it is recycled once drawn.
            if (tileBuffer == null) bitmap.recycle();

        } else {

            // A missing tile gets a placeholder with source name, zoom/x/y and the latitude and
            // longitude of its north-west corner, in lines a tenth of a cell apart.
            missingTiles++;

            paint.setColor(0xFFDDDDDD);                     // background

            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(x0, y0, x0+tileSizePx+1, y0+tileSizePx+1, paint);

            paint.setStyle(Paint.Style.FILL);

            paint.setColor(0xFFDDDDDD);
            double lon      = projection.pixelXToLon(projection.tileSize * tx1);
            double lat      = projection.pixelYToLat(projection.tileSize * ty1);
            String zoomText = format("%d/%d/%d", zoom, tx1, ty1);

            int y       = tileSizePx / 10;
            canvas.drawText(sourceName, tileSizePx / 2 + x0, tileSizePx / 2 + y0 - y / 2 - y, paint);
            canvas.drawText(zoomText, tileSizePx / 2 + x0, tileSizePx / 2 + y0 - y / 2, paint);
            canvas.drawText(format("%.6f", lat), tileSizePx / 2 + x0, tileSizePx / 2 + y0 - y / 2 + y, paint);
            canvas.drawText(format("%.6f", lon), tileSizePx / 2 + x0, tileSizePx / 2 + y0 - y / 2 + 2 * y, paint);
            if (showDebug && pendingDownloads > 0) {
                canvas.drawText(format("[ %d ]", pendingDownloads), tileSizePx / 2 + x0, tileSizePx / 2 + y0 - y / 2 + 3 * y, paint);
            }
        }

        // redraw transparent online radar map layer

        if (radarMode) {

            // The radar URL has only zoom, x and y placeholders, and radar tiles are stored under
            // their timestamp, so each frame has its own folder.
            String tileUrl  = radarUrl + radarTimestamp + "/" + radarTileSize + "/%d/%d/%d/" + radarSmooth + "/" + radarSnow + "_0.png";
            String tilePath = mapsFolder.getPath() + "/" + "Radar/" + radarTimestamp;

            BitmapCache radarBuffer  = (radarFrame == 0) ? this.radarBuffer : null;  // no buffering while animating
            Bitmap bmp  = loadTileBitmap(tileUrl, tilePath, zoom, tx1, ty1, radarBuffer, true);

            if (bmp != null) {
                Rect target = new Rect(x0, y0, x0 + bufferTileSizePx, y0 + bufferTileSizePx);
                canvas.drawBitmap(bmp, null, target, null);
                // Recycled after drawing when there is no radar cache at all or the frame is
                // negative; in both cases the bitmap was not stored in a cache.
                if (this.radarBuffer == null || radarFrame < 0) bmp.recycle();
                return;
            }

            // A missing radar tile also counts as missing, which keeps the 250 ms repaint running,
            // and gets its x/y in red over the base tile.
            missingTiles++;

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);

            String text =  format("%d/%d", tx1, ty1);
            canvas.drawText(text, tileSizePx / 2 + x0, tileSizePx / 2 + y0, paint);
        }

    }

    //--------------------------------------------------------------------------------------
    // update status and attribution text
    //--------------------------------------------------------------------------------------

    final void updateStatus() {

        // Status priority: pinch scale, then animation scale, then radar time, then the Loading
        // count, else source name and rounded zoom. The attribution follows radar mode or the
        // source name prefix.
        double 	scale       = zoom;
        String 	text        = sourceName;
        int     color       = 0xFF303030;
        int     attribColor = (radarMode ? 0xFFC40000 :  0xFF303030);       // radar: red text, else dark-gray
        String 	attribText  = (radarMode ?  " http://rainviewer.com " : (sourceName.startsWith("OSM") ? "© OSM Contributors" : (sourceName.startsWith("GMap") ? "© Google": (sourceName.startsWith("HERE") ? "LOGO:HERE" : ""))));

        if (scaleFactor != 1) {
            // Fractional zoom from the pinch scale: zoom 10 at scale 1.5 gives 10 + log2 1.5 =
            // 10.58.
            double v1   = scale + Math.log((double) scaleFactor) / Math.log(2);
            text        = sourceName + MapView.format("  %.2f", v1);
        } else if (this.animScale != 1) {
            // At zoom 10 and animScale 1.5: 10 + 0.585 - 0.01 = 10.575, printed 10.6; at scale 2
            // the 10.99 prints as 11.0.
            double	v2      = scale + Math.log(this.animScale) / Math.log(2) - 0.01; // jump to more beautiful precision
            text            = sourceName + MapView.format("  %.1f", v2);
        } else if (radarMode) {
            text        = "Radar  " + radarTimeLabel;                       // time in HH:MM
            // Red while a radar frame other than 0 is shown.
            color       = (radarFrame == 0) ? 0xFF303030 : 0xFFC40000;      // dark-gray | red color
        } else if (missingTiles > 0) {
            text =  MapView.format("Loading  %d / %d", missingTiles, tileCapacity);
        } else {
            text = sourceName + MapView.format("  %d ", (int) (scale + 0.5) );
        }
        setStatusText(text, color);
        setAttributionText(attribText, attribColor);
    }

    /**
     * Each frame recomputes the grid for the current center, repaints the buffer when needed,
     * draws it with drag, pinch scale and rotation, then advances a running animation, which keeps
     * itself going through invalidate. With no animation it posts the pending callback.
     */
    @Override
    protected final void onDraw(Canvas canvas) {

        //-------------------------------------------------------------------------------------
        // Initialization
        //-------------------------------------------------------------------------------------

        updateStatus();

        double px        = projection.lonToPixelX(centerLon);
        double py        = projection.latToPixelY(centerLat);
        // The start tile puts the center tile in the middle cell: with 5 tiles across and center
        // tile 100, the grid covers tiles 98 to 102.
        long startTileX  = projection.lonToTileX(centerLon) - tilesAcross / 2;
        long startTileY  = projection.latToTileY(centerLat) - tilesDown / 2;

        // With an even count there is no single middle cell, so the grid moves one tile east or
        // south when the center lies in the far half of its tile.
        if (tilesAcross % 2 == 0 && (px % tileSizePx) > (tileSizePx / 2)) startTileX++;
        if (tilesDown % 2 == 0 && (py % tileSizePx) > (tileSizePx / 2)) startTileY++;

        // With 512 px cells, px 51400, start tile 98 and a 2560 px buffer: 512 * 98 - (51400 -
        // 1280) = 56, so the buffer is drawn 56 px right to bring the center to its middle.
        offsetX = (int) (tileSizePx * startTileX - (px - bufferWidth / 2));
        offsetY = (int) (tileSizePx * startTileY - (py - bufferHeight / 2));

        boolean tilesUnchanged = false;
        // The buffer is reused only when the projection position and start tile exactly match the
        // last repaint and nothing was missing.
        tilesUnchanged = missingTiles == 0 && px == lastProjX && py == lastProjY && startTileX == lastTileX && startTileY == lastTileY;

        boolean     animMoving  = dragX != 0 || dragY != 0 || flinging;
        boolean     hideOverlay = (overlay == null || !overlay.isEnabled());

        // redraw buffer when tiles moved or an active overlay needs painting
        if (!animMoving && animStep <= 0 && (!tilesUnchanged || !hideOverlay)) {

            //-------------------------------------------------------------------------------------
            // 1. draw root background
            //-------------------------------------------------------------------------------------

            Canvas canvas2 = bufferCanvas;
            // The whole buffer is cleared first, so cells that draw nothing show plain grey.
            canvas2.drawColor(Color.rgb(165, 165, 165));                      // clear buffer

            paint.setStrokeWidth(viewWidth/640f);
            paint.setTextAlign(Paint.Align.CENTER);

            int     scanLength;

            int     i, j;

            // The new grid state is recorded before drawing, and missingTiles restarts at 0 for
            // drawTile to count.
            lastTileX   = startTileX;
            lastTileY   = startTileY;
            lastProjX   = px;
            lastProjY   = py;
            missingTiles   = 0;

            // Center cell, 2,3 on a 5 by 7 grid.
            i = tilesAcross / 2;          // center tile
            j = tilesDown / 2;

            drawTile(canvas2, startTileX, startTileY, i, j);

            // Square rings of side 3, 5, 7 are drawn around the center cell, so tiles nearest the
            // crosshair are loaded and queued for download first. On a 5 by 7 grid the last ring
            // spans columns -1 to 5, and drawTile skips those outside 0 to 4.
            for (int iMax = 3; iMax <= tilesAcross || iMax <= tilesDown; iMax += 2) {

                i--;
                j--;
                scanLength = iMax  - 1;                 // 3 -> 2
                // Each edge covers side - 1 cells from a different corner, so the four edges cover
                // the ring once: for side 3 at i 1, j 2 the top edge takes columns 1 and 2 of row
                // 2, the right edge rows 2 and 3 of column 3.
                for (int ix = 0; ix < scanLength; ix++) {
                    drawTile(canvas2, startTileX, startTileY, i+ix, j);                      // 1.1 | top right
                    drawTile(canvas2, startTileX, startTileY, i+scanLength, j+ix);           // 1.2 | bottom right
                    drawTile(canvas2, startTileX, startTileY, i+scanLength-ix, j+scanLength); // 1.3| bottom left
                    drawTile(canvas2, startTileX, startTileY, i, j+scanLength-ix);           // 1.4| top left
                }

            }


            // The overlay is painted into the buffer, so it moves, scales and rotates with the
            // tiles and is redrawn only in this branch.
            if (overlay != null ) {
                canvas2.save();
                canvas2.translate(-offsetX,-offsetY);       // overlay in buffer coordinates
                overlay.draw(canvas2);
                canvas2.restore();
            }

            // Refreshed again after drawing so the Loading count reflects this repaint.
            updateStatus();

        } else {
            updateStatus();
        }

        //-------------------------------------------------------------------------------------
        // 2. draw MAP
        //-------------------------------------------------------------------------------------

        float  bufScreenW = bufferWidth * scaleFactor ;
        // The buffer is centered in the view, moved by the drag, scaled by the pinch factor around
        // its top-left corner and rotated around the view center.
        float  bufScreenH = bufferHeight * scaleFactor ;
        float  bufX      = (viewWidth - bufScreenW) / 2 + dragX;
        float  bufY      = (viewHeight - bufScreenH) / 2 + dragY;

        canvas.save();

        canvas.rotate(-rotation, viewWidth / 2, viewHeight / 2);
        canvas.scale(scaleFactor, scaleFactor, bufX, bufY);
        canvas.drawColor(Color.rgb(180, 180, 180));
        drawBuffer(canvas, bufX, bufY);

        canvas.restore();

        //-------------------------------------------------------------------------------------
        // 3. draw crosshair
        //-------------------------------------------------------------------------------------

        drawCrosshair(canvas);

        //-------------------------------------------------------------------------------------
        // special: repaint on download pending, wait 0.25 seconds
        //-------------------------------------------------------------------------------------

        if (missingTiles > 0 && dragX == 0 && dragY == 0) postInvalidateDelayed(250);

        //-------------------------------------------------------------------------------------
        // 1. check if animation is active
        //-------------------------------------------------------------------------------------

        if (animSteps == 0) {
            // No animation: the pending callback is taken and cleared before posting, so it runs
            // only once.
            if (pendingCallback != null) {                              // start pending callback
                Runnable runnable = pendingCallback;
                pendingCallback = null;
                handler.postDelayed(new DispatchRunnable(runnable, 0), callbackDelay);
            }
            return;
        }

        //-------------------------------------------------------------------------------------
        // 2. compute scaled buffer and transformation center = crosshair
        //-------------------------------------------------------------------------------------

        bufScreenW    = bufferWidth * animScale;
        // Second pass for animation frames, drawn over the first with the animation scale.
        bufScreenH    = bufferHeight * animScale;
        bufX          = (viewWidth - bufScreenW) / 2;
        bufY          = (viewHeight - bufScreenH) / 2;
        float  zoomCenterX  = bufX;
        float  zoomCenterY  = bufY;

        // The buffer's top-left is pulled against the pan done so far, halved while zooming out
        // and doubled while zooming in: after 10 frames of 5 px east while zooming in, x moves 100
        // px left.
        if (animScaleStep < 0) {
            zoomCenterX = bufX - animDeltaX * animStep * 0.5f; // compute bufferTopLeft
            zoomCenterY = bufY - animDeltaY * animStep * 0.5f;

        } else if (animScaleStep > 0) {
            zoomCenterX = bufX - animDeltaX * animStep * 2.0f; // compute bufferTopLeft
            zoomCenterY = bufY - animDeltaY * animStep * 2.0f;

        } else {
            zoomCenterX = bufX - animDeltaX * animStep; // compute bufferTopLeft
            zoomCenterY = bufY - animDeltaY * animStep;
        }

        //-------------------------------------------------------------------------------------
        // 3. draw buffer
        //-------------------------------------------------------------------------------------

        canvas.save();

        canvas.rotate(-rotation, viewWidth / 2, viewHeight / 2);
        canvas.scale(animScale, animScale, zoomCenterX, zoomCenterY);
        canvas.drawColor(Color.rgb(180, 180, 180));
        drawBuffer(canvas, zoomCenterX, zoomCenterY);

        canvas.restore();

        drawCrosshair(canvas);

        //-------------------------------------------------------------------------------------
        // 3. update animation
        //-------------------------------------------------------------------------------------

        animScale += animScaleStep;
        // Rotation starts changing from the second frame; animStep then counts the frame just
        // drawn.
        if (animStep > 0) rotation += animRotationStep;
        animStep++;

        // finished when the step drawn before the increment was the last one
        if (animStep == animSteps + 1) {
            // With 20 steps, frames are drawn for animStep 0 to 20 (21 frames; scale 1.0, 1.05 up
            // to 2.0 when zooming in); after the last one animStep is 21 and the final zoom, touch
            // matrix and center are applied.
            applyZoom(animTargetZoom);              // may adjust if zoom limits reached
            rotationMatrix.setRotate(rotation, viewWidth / 2, viewHeight / 2);
            // animSteps per-frame steps add up to the full delta, landing on the requested center.
            centerLat += animSteps * animDeltaLat;  // following requested center/zoom
            centerLon += animSteps * animDeltaLon;
            // animSteps becomes 0, so the next frame takes the idle path.
            resetAnimation();
            if (pendingCallback != null) {          // start pending callback
                Runnable runnable = pendingCallback;
                pendingCallback = null;
                handler.postDelayed(new DispatchRunnable(runnable, 1), callbackDelay);
            }
        }

        //-------------------------------------------------------------------------------------
        // 4. force redraw animation
        //-------------------------------------------------------------------------------------

        invalidate();
    }

    /**
     * Keeps the size the base class measured, storing the width in measuredWidth.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Zero sizes are ignored, so grid and buffer keep their last size.
        if (w == 0 || h == 0) return;

        viewWidth   = w;
        viewHeight  = h;

        // Cell size is the view width in 128 px units, rounded, minus 2, and at least 2 units:
        // 1080 px gives 8 - 2 = 6, so 768 px; 720 px gives 6 - 2 = 4, so 512 px.
        int size    = (int) (w / 128f + 0.5f) - 2;
        if (size < 2) size = 2;

        tileSizePx          = 128 * size;
        bufferTileSizePx    = tileSizePx;

        // update projection for the new tile size
        projection.tileSize     = tileSizePx;
        // Projection fields are set directly so its pixel coordinates follow the new cell size;
        // worldSize is the cell size shifted left by the zoom.
        projection.worldSize    = tileSizePx << projection.zoom;
        projection.maxTileIndex = (1L << projection.zoom) - 1;

        // Narrow views get a 3 by 5 grid, the others 5 by 7.
        if (w < 350) {
            setViewTiles(3, 5);
        } else {
            setViewTiles(5, 7);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Always returns true so the view keeps receiving the events of the gesture, whether or not a
     * subclass handled them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Map raw point to rotated canvas coordinates
        final float[] points = new float[2];
        points[0] = event.getX();
        points[1] = event.getY();
        // Mapping through rotationMatrix turns screen points into the unrotated map frame; the
        // event itself is changed, so handleTouch and the code below see the mapped position.
        rotationMatrix.mapPoints(points);
        event.setLocation(points[0], points[1]);

        if (handleTouch(event)) return true;

        float x = event.getX();
        float y = event.getY();

        long time;
        float dx = 0, dy = 0, speed, dragDistance;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // A new touch first commits any leftover drag and stops a fling.
                resetDrag();                                   // finish any previous drag

                time            = event.getEventTime();
                touchStartX     = x;
                touchStartY     = y;
                lastTouchTime   = time;
                lastTouchX      = x;
                lastTouchY      = y;


            break;

            case MotionEvent.ACTION_MOVE:

            // velocity from the last move > 1 px
            time  = event.getEventTime();
            dx      = x - lastTouchX;
            dy      = y - lastTouchY;

            double distance = Math.hypot(dx, dy);
            long timeDiff = time - lastTouchTime;
            // Velocity in pixels per millisecond, updated only when the finger moved more than 1
            // px since the last sample and time has passed.
            if (timeDiff > 0 && distance > 1) {
                velocityX       = dx / timeDiff;
                velocityY       = dy / timeDiff;
                lastTouchTime   = time;
                lastTouchX      = x;
                lastTouchY      = y;
            }

            if (dragX == 0 && dragY == 0) onDragStart();    // Intro for drag/fling

            // The drag is the total offset from the touch-down point; invalidate redraws with the
            // buffer shifted, without repainting tiles.
            dragX   = x - touchStartX;
            dragY   = y - touchStartY;
            invalidate();


            break;

            case MotionEvent.ACTION_UP:

                time            = event.getEventTime();

                speed           = (float) Math.hypot(velocityX, velocityY);
                dragDistance    = (float) Math.hypot(dragX, dragY);

                // Fast flicks are capped at 7.5 px/ms, keeping the direction: velocity 9, 12 has
                // speed 15 and becomes 4.5, 6.
                if (speed > 7.5f) {
                    velocityX = velocityX * (7.5f / speed);
                    velocityY = velocityY * (7.5f / speed);
                }

                // A tap or slow release, under 0.5 px/ms or under 10 px of drag, commits the drag
                // into the center; the test uses the speed measured before capping.
                if (speed < 0.5f || dragDistance < 10) {         // slow finger speed for click/drop
                    if (dragX != 0 || dragY != 0) onDragEnd();
                    dragMap(-dragX, -dragY);                    // finish drag, move center
                    dragX = 0;
                    dragY = 0;
                    invalidate();                               // sync ui

                }
                else {
                    // Otherwise the fling task takes over with seven times the velocity, and
                    // flinging holds off buffer repaints and animateTo until resetDrag.
                    flinging        = true;
                    velocityX       = velocityX * 7;
                    velocityY       = velocityY * 7;
                    new MapWorkTask(this, 0).start();         // fling
                }

            break;

        }

        return true;
    }

    /**
     * Folds the drag offset into the center and clears velocity and the fling flag.
     */
    final void resetDrag() {
        dragMap(-dragX, -dragY);                    // finish drag, move center
        dragX       = 0;
        dragY       = 0;
        velocityX   = 0;
        velocityY   = 0;
        flinging    = false;
    }

    //--------------------------------------------------------------------------------------
    // map public
    //--------------------------------------------------------------------------------------

    public final void computeBounds(double lat[], double lon[]) {
        // Unrotated view bounds at the current zoom: lat[0] is the south edge because pixel y
        // grows southward, lat[1] the north; lon[0] west, lon[1] east. Drag and rotation are
        // ignored.
        double px       = projection.lonToPixelX(centerLon);
        double py       = projection.latToPixelY(centerLat);
        lon[0]  = projection.pixelXToLon(px - viewWidth / 2);
        lon[1]  = projection.pixelXToLon(px + viewWidth / 2);
        lat[0]  = projection.pixelYToLat(py + viewHeight / 2);
        lat[1]  = projection.pixelYToLat(py - viewHeight / 2);
    }

    //--------------------------------------------------------------------------------------
    // Get Location at screen point
    //--------------------------------------------------------------------------------------

    public final Location getLocationAt(int scrX, int scrY) {
        // The screen point is relative to the view's top-left corner; rotation, drag and pinch
        // scale are not applied.
        double px       = projection.lonToPixelX(centerLon);
        double py       = projection.latToPixelY(centerLat);
        double lon = projection.pixelXToLon(px - viewWidth / 2 + scrX);
        double lat = projection.pixelYToLat(py - viewHeight / 2 + scrY);
        Location loc = new Location("map");
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        return loc;
    }

    /**
     * Clears any animation and uncommitted drag first so animateTo's checks pass; a running fling
     * or a pinch scale still blocks it.
     */
    public final void zoomIn() {
        resetAnimation();
        animateTo(centerLat, centerLon, zoom+1, rotation);
    }

    public final void zoomOut() {
        resetAnimation();
        animateTo(centerLat, centerLon, zoom-1, rotation);
    }

    //--------------------------------------------------------------------------------------
    // if rotating
    //--------------------------------------------------------------------------------------

    @Override
    public final float getRotation() { return rotation; }          // base rotation in degrees

    /**
     * Ignored while an animation runs; otherwise rotation and the touch matrix change together.
     */
    @Override
    public final void setRotation (float angle) {

        if (animStep > 0) return;

        rotation = angle;
        rotationMatrix.setRotate(angle, viewWidth / 2, viewHeight / 2);
        postInvalidate();
    }

    /**
     * Centers on the middle of the box and picks the highest zoom at which the box fits in 90% of
     * the view, then animates there and runs a DelayedMapCallback 100 ms after the move ends.
     */
    public final void zoomToBounds(double minLat, double minLon, double maxLat, double maxLon) {

        double lon  = (minLon + maxLon) / 2;
        double lat  = (minLat + maxLat) / 2;
        // Each side is pushed at least 0.0005 degrees from the middle, a minimum span of 0.001
        // degrees, so a single point still gets a finite zoom.
        if (minLat > lat - 0.0005) minLat = lat - 0.0005;
        if (maxLat < lat + 0.0005) maxLat = lat + 0.0005;
        if (minLon > lon - 0.0005) minLon = lon - 0.0005;
        if (maxLon < lon + 0.0005) maxLon = lon + 0.0005;

        int zoom    = 0;
        // A box with all four bounds within 0.001 of zero gets zoom 2.
        if (Math.abs(minLon) < 0.001 && Math.abs(maxLon) < 0.001 && Math.abs(minLat) < 0.001 && Math.abs(maxLat) < 0.001) {
            zoom = 2;

        } else {
            double    w = viewWidth * 0.9;
            double    h = viewHeight * 0.9;
            // Before layout the view size is 0, so 90% of the display width and 70% of its height
            // are used instead.
            if (w == 0 || h == 0) {
                WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowService.getDefaultDisplay();
                Point mDisplaySize = new Point();
                display.getSize(mDisplaySize);
                w =  mDisplaySize.x * 0.9;
                h =  mDisplaySize.y * 0.7;
            }

            // Walks down from maxZoom and stops at the first level where the box is narrower and
            // shorter than the area; if none fits, zoom ends at 0.
            for (zoom = maxZoom; zoom > 0; zoom--) {
                projection.setZoom(zoom);

                double xMin  = projection.lonToPixelX(minLon);
                double xMax  = projection.lonToPixelX(maxLon);
                double yMin  = projection.latToPixelY(maxLat);      // north is on top
                double yMax  = projection.latToPixelY(minLat);

                if (xMax - xMin >= w || yMax - yMin >= h) continue;
                break;
            }

            // The local zoom hides the field, so this.zoom restores the displayed level.
            projection.setZoom(this.zoom);
        }

        pendingCallback = new DelayedMapCallback(0, this);        // delayed after animation
        callbackDelay 	= 100;
        // animateTo applies all but the last zoom level at once and animates the rest.
        animateToLatLon(lat, lon, zoom);
    }

    //--------------------------------------------------------------------------------------
    // get latitude / longitude of center + drag offset
    //--------------------------------------------------------------------------------------

    public final void getCenterOffsetLatLon(double ref[]) {
        // Same coordinate the crosshair label shows: ref[0] latitude, ref[1] longitude, with the
        // drag offset applied.
        double px0  = projection.lonToPixelX(centerLon);
        double py0  = projection.latToPixelY(centerLat);
        ref[0]      = projection.pixelYToLat(py0 - dragY);
        ref[1]      = projection.pixelXToLon(px0 - dragX);
    }

    //--------------------------------------------------------------------------------------
    // utility functions
    //--------------------------------------------------------------------------------------

    public void log(String s) {     }       // override this implementation for debug

    /**
     * Formats with Locale.US so numbers in file names, URLs and labels do not depend on the device
     * language; any formatting error yields an empty string instead of an exception.
     */
    static String format(String s, Object... args) {
        String s2 = "";
        try {
            s2  = String.format(Locale.US, s, args);
        } catch (Exception e) {	}
        return s2;
    }

    public final int getTilesX() { return tilesAcross; }

    public final int getTilesY() { return tilesDown; }

    public final int getTileSize() { return tileSizePx; }
    public final String getSource() { return sourceName; }

    public final int getZoom() { return zoom; }

    /**
     * Satellite sources are recognized by the name suffix; drawCrosshair switches to yellow for
     * them.
     */
    public final boolean isSatellite() { return sourceName.endsWith("Satellite");}

    public final int getMaxZoom() { return maxZoom; }

    /**
     * True while a negative radar frame is selected.
     */
    public final boolean isRadarFuture() { return radarFrame < 0; }

    public final void setShowDebug(boolean enabled) { showDebug = enabled; }

    public final void setPendingRotation(float pendingRotation) {
            // Ignored while an animation frame is in progress.
            if (animStep == 0) this.pendingRotation = pendingRotation;
    }
    public final float getPendingRotation() { return pendingRotation; }

    /**
     * Passing the current zoom gives a level difference of 0, so only the rotation is animated.
     */
    public final void animateRotation(float targetTotalRotation) {
        animateTo(centerLat, centerLon, zoom, targetTotalRotation);
    }

    public final void setDownloadEnabled(boolean enabled) {
        downloadEnabled = enabled;
    }

    //--------------------------------------------------------------------------------------
    // convenience
    //--------------------------------------------------------------------------------------

    public abstract void showMessage(String text);
    public abstract void setStatusText(String text, int color);

    public final void animateToLatLon(double lat, double lon, int targetZoom) {
        animateTo(lat, lon, targetZoom, rotation);
    }

    /**
     * Does not request a redraw by itself.
     */
    public final void setScaleFactor(float factor) { this.scaleFactor = factor; }
    public final void animateToLocation(Location location, int targetZoom) { animateToLatLon(location.getLatitude(), location.getLongitude(), targetZoom ); }

    /**
     * The default returns null; startRadarAnimation uses the result without a check, so a subclass
     * that starts radar animations must return a dialog.
     */
    public ProgressDialogBuilder getRadarOverlay() { return null; }
    public abstract void setAttributionText(String sText, int color);
    public final int getBufferHeight() { return bufferHeight; }
    public final int getBufferWidth() { return bufferWidth; }
    public final int getViewHeight() { return viewHeight; }
    public final int getViewWidth() { return viewWidth; }
    public String getCoordinateLabel(double lat, double lon) { return null; }
    public final boolean isRadarMode() { return radarMode; }

    /**
     * Reports the radar animation, not map movement: true whenever a radar frame other than 0 is
     * selected.
     */
    public final boolean isAnimationRunning() { return radarFrame != 0; }

}
