/*
 * Produces one tall bitmap of a WebView's whole scrollable content by scrolling it with synthetic
 * slow swipes and stitching a viewport capture from each step. Injected scripts hide fixed and
 * sticky elements, measure whether the window or an inner element scrolls, move that target, and
 * save and restore its position. A small key scanner reads their JSON replies.
 * GestureCaptureCoordinator owns a request and restarts it when the content grows. Each
 * GestureCaptureHost resets to the top, waits for rendering and scrolling to settle, copies
 * pixels, picks a seam in the overlap and draws into the output. Script replies and render waits
 * are capped by OneShotCallback timeouts.
 */
package org.apache.cordova.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.Arrays;

import org.apache.cordova.LOG;

/**
 * Captures the full WebView document by taking several viewport screenshots and
 * stitching them together into one bitmap.
 */
public final class WebViewScreenshotHelper {
    private static final String LOG_TAG = "ZZCWebScreenshot";

    /**
     * Upper bound on the columns and on the rows of the grid that sampleBitmapArea reads, so one
     * sample holds at most 24 × 24 = 576 pixels whatever the bitmap size.
     */
    private static final int SAMPLE_GRID_SIZE = 24;
    /**
     * Time a script reply may take; once it passes, collectScrollInfo and scrollToCssYWithResult
     * deliver their fallback result instead.
     */
    private static final long JS_CALLBACK_TIMEOUT_MS = 500;
    /**
     * Floor for the render wait cap; resolveVisualStateTimeoutMs raises the cap to the post-render
     * pause plus 200 ms when that is larger, e.g. 900 ms for a 700 ms pause.
     */
    private static final long VISUAL_STATE_TIMEOUT_MS = 500;
    /**
     * Default pause between the visual-state callback and the next step.
     */
    private static final long CAPTURE_AFTER_VISUAL_STATE_DELAY_MS = 32;
    /**
     * Fixed pause used instead of the visual-state callback when the WebView is detached or the
     * callback cannot be posted.
     */
    private static final long FALLBACK_RENDER_DELAY_MS = 80;
    /**
     * Time from ACTION_DOWN to ACTION_UP of one synthetic swipe; the move events are spread evenly
     * over it.
     */
    private static final long GESTURE_DURATION_MS = 650L;
    /**
     * Pause after each swipe, counted from the visual-state callback, before the scroll position
     * is polled for settling.
     */
    private static final long GESTURE_AFTER_SCROLL_RENDER_DELAY_MS = 700L;
    /**
     * Pause after scrolling back to the top, before settling is polled.
     */
    private static final long GESTURE_AFTER_RESET_RENDER_DELAY_MS = 120L;
    /**
     * Scroll settling is read every 250 ms until two readings in a row stay within
     * GESTURE_STALL_TOLERANCE_PX of the one before, or until 1800 ms of polling have been counted.
     */
    private static final long GESTURE_SETTLE_POLL_INTERVAL_MS = 250L;
    private static final long GESTURE_SETTLE_MAX_WAIT_MS = 1800L;
    /**
     * Movement of at most 3 px counts as none, both in settle polling and when judging whether a
     * swipe scrolled.
     */
    private static final int GESTURE_STALL_TOLERANCE_PX = 3;
    /**
     * Number of ACTION_MOVE events between down and up.
     */
    private static final int GESTURE_MOVE_STEPS = 12;
    /**
     * Pause after settling, before the viewport is copied.
     */
    private static final long GESTURE_AFTER_SETTLE_RENDER_DELAY_MS = 300L;
    /**
     * Pause after the stabilize script, before the first attempt measures the page.
     */
    private static final long GESTURE_AFTER_STABILIZE_RENDER_DELAY_MS = 120L;
    /**
     * After a restart, content height is read every 250 ms until it repeats twice in a row or 2000
     * ms of polling have been counted.
     */
    private static final long GESTURE_CONTENT_STABLE_POLL_INTERVAL_MS = 250L;
    private static final long GESTURE_CONTENT_STABLE_MAX_WAIT_MS = 2000L;
    /**
     * Both counts of 2 mean three readings: the first only sets the reference, the next two must
     * match it.
     */
    private static final int GESTURE_REQUIRED_STABLE_SAMPLE_COUNT = 2;
    private static final int GESTURE_CONTENT_REQUIRED_STABLE_SAMPLE_COUNT = 2;
    /**
     * Restarts that resolveGestureContentGrowthAction grants as RESTART before the last one,
     * RESTART_FINAL; past that, growth is ignored and the attempt goes on.
     */
    private static final int MAX_GESTURE_CONTENT_GROWTH_RETRIES = 2;
    /**
     * Swipe length as a share of the view height, and the scroll per step that
     * resolveGestureMaxSteps expects from the capture viewport.
     */
    private static final float GESTURE_SCROLL_DISTANCE_RATIO = 0.5f;
    /**
     * Columns compared per overlap row when choosing a seam.
     */
    private static final int GESTURE_SEAM_SAMPLE_COLUMNS = 24;
    /**
     * A seam row needs every row up to 5 on either side to be known and to differ by at most 12
     * between the stitched and the new pixels, on the 0 to 255 scale of channelMeanDiff.
     */
    private static final int GESTURE_SEAM_WINDOW_RADIUS = 5;
    private static final int GESTURE_SEAM_SAFE_MEAN_DIFF = 12;
    /**
     * Runs once before the first attempt. Every body element whose computed position is fixed or
     * sticky is hidden with an important inline visibility rule, so it is not captured again in
     * each scrolled frame. Every image whose loading property is set to something other than eager
     * is switched to eager. The earlier inline visibility, its priority and the loading values are
     * stored in window.__zzcWebScreenshotStabilize for RESTORE_STABILIZE_SCRIPT. The reply is a
     * short status string that is only logged.
     */
    private static final String STABILIZE_SCRIPT =
            "(function(){" +
                    "try{" +
                    "var d=document,b=d.body;" +
                    "if(!b){return 'no-body';}" +
                    "var records=[];" +
                    "var els=b.getElementsByTagName('*');" +
                    "for(var i=0;i<els.length;i++){" +
                    "var el=els[i];" +
                    "var s=window.getComputedStyle?window.getComputedStyle(el):null;" +
                    "if(!s){continue;}" +
                    "var pos=s.position;" +
                    "if(pos==='fixed'||pos==='sticky'||pos==='-webkit-sticky'){" +
                    "records.push({el:el,visibility:el.style.getPropertyValue('visibility'),visibilityPriority:el.style.getPropertyPriority('visibility')});" +
                    "el.style.setProperty('visibility','hidden','important');" +
                    "}" +
                    "}" +
                    "var imgs=b.getElementsByTagName('img');" +
                    "var imgRecords=[];" +
                    "for(var j=0;j<imgs.length;j++){" +
                    "var img=imgs[j];" +
                    "if(img.loading&&img.loading!=='eager'){" +
                    "imgRecords.push({el:img,loading:img.loading});" +
                    "img.loading='eager';" +
                    "}" +
                    "}" +
                    "window.__zzcWebScreenshotStabilize={records:records,imgRecords:imgRecords};" +
                    "return 'stabilized:'+records.length;" +
                    "}catch(e){return 'error:'+(e&&e.message);}" +
                    "})()";
    /**
     * Undoes STABILIZE_SCRIPT from its stored records. A recorded inline visibility is set back
     * with its priority, and an empty one is removed so the stylesheet applies again. Each image
     * gets its recorded loading value back. The stored state is then cleared, so a second run
     * answers 'no-records'.
     */
    private static final String RESTORE_STABILIZE_SCRIPT =
            "(function(){" +
                    "try{" +
                    "var st=window.__zzcWebScreenshotStabilize;" +
                    "if(!st||!st.records){return 'no-records';}" +
                    "var records=st.records;" +
                    "for(var i=0;i<records.length;i++){" +
                    "var r=records[i];" +
                    "if(!r||!r.el){continue;}" +
                    "if(r.visibility){r.el.style.setProperty('visibility',r.visibility,r.visibilityPriority||'');}" +
                    "else{r.el.style.removeProperty('visibility');}" +
                    "}" +
                    "var imgRecords=st.imgRecords||[];" +
                    "for(var k=0;k<imgRecords.length;k++){" +
                    "var ir=imgRecords[k];" +
                    "if(!ir||!ir.el){continue;}" +
                    "ir.el.loading=ir.loading;" +
                    "}" +
                    "window.__zzcWebScreenshotStabilize=null;" +
                    "return 'restored:'+records.length;" +
                    "}catch(e){return 'error:'+(e&&e.message);}" +
                    "})()";
    /**
     * Measures the page in CSS pixels and picks the scroll target. Each element whose scrollHeight
     * exceeds clientHeight by more than 1 is a candidate. A visible one counts as likely when its
     * overflow names auto, scroll or overlay or its excess is over half the window height, and the
     * likely one with the largest excess times on-screen area wins. It is used when the root
     * barely scrolls or its excess beats 1.2 × the root's: root excess 1000 with element 1300
     * picks the element, 1100 keeps the window. The choice and the first-seen positions go to
     * window.__zzcWebScreenshot; num() makes every number a non-negative integer.
     */
    private static final String COLLECT_SCROLL_INFO_SCRIPT =
            "(function(){" +
                    "var d=document,de=d.documentElement,b=d.body;" +
                    "var se=d.scrollingElement;" +
                    "var previous=window.__zzcWebScreenshot;" +
                    "var winW=window.innerWidth||(de&&de.clientWidth)||(b&&b.clientWidth)||0;" +
                    "var winH=window.innerHeight||(de&&de.clientHeight)||(b&&b.clientHeight)||0;" +
                    "function num(v){return Math.max(0,Math.ceil(Number(v)||0));}" +
                    "function str(v){return String(v==null?'':v).replace(/[\\\"\\n\\r]/g,' ').slice(0,120);}" +
                    "function tag(el){return el&&el.tagName?el.tagName:'';}" +
                    "function rootTop(){return window.pageYOffset||(de&&de.scrollTop)||(b&&b.scrollTop)||0;}" +
                    "function rootHeight(){return Math.max((de&&de.scrollHeight)||0,(b&&b.scrollHeight)||0,(se&&se.scrollHeight)||0,winH);}" +
                    "function visible(el,r,s){return r&&r.width>0&&r.height>0&&(!s||(s.display!=='none'&&s.visibility!=='hidden'));}" +
                    "function score(el,r){var w=Math.max(0,Math.min(r.right,winW)-Math.max(r.left,0));var h=Math.max(0,Math.min(r.bottom,winH)-Math.max(r.top,0));return (el.scrollHeight-el.clientHeight)*w*h;}" +
                    "var rootH=rootHeight(),rootClient=winH,rootDelta=Math.max(0,rootH-rootClient);" +
                    "var best=null,candidateCount=0,visibleScrollableCount=0,likelyScrollableCount=0;" +
                    "if(b){" +
                    "var els=b.getElementsByTagName('*');" +
                    "for(var i=0;i<els.length;i++){" +
                    "var el=els[i],delta=el.scrollHeight-el.clientHeight;" +
                    "if(delta<=1)continue;" +
                    "candidateCount++;" +
                    "var r=el.getBoundingClientRect(),s=window.getComputedStyle?window.getComputedStyle(el):null;" +
                    "if(!visible(el,r,s))continue;" +
                    "visibleScrollableCount++;" +
                    "var overflowY=s?(s.overflowY||''):'',overflow=s?((s.overflowY||'')+' '+(s.overflow||'')):'';" +
                    "var likely=/auto|scroll|overlay/i.test(overflow)||delta>winH/2;" +
                    "if(!likely)continue;" +
                    "likelyScrollableCount++;" +
                    "var sc=score(el,r);" +
                    "if(!best||sc>best.score){best={el:el,rect:r,score:sc,delta:delta,overflowY:overflowY,overflow:overflow,position:s?(s.position||''):'',display:s?(s.display||''):'',visibility:s?(s.visibility||''):''};}" +
                    "}" +
                    "}" +
                    "var useElement=best&&(rootDelta<=1||best.delta>rootDelta*1.2);" +
                    "var selectionReason=!best?'no-candidate':(rootDelta<=1?'root-not-scrollable':(best.delta>rootDelta*1.2?'best-delta-dominates':'root-delta-dominates'));" +
                    "function result(type,contentHeight,scrollViewportHeight,targetTop,targetBottom,originalScrollY){" +
                    "var bestEl=best&&best.el,bestRect=best&&best.rect;" +
                    "return {" +
                    "type:type," +
                    "viewportWidth:num(winW)," +
                    "viewportHeight:num(winH)," +
                    "contentHeight:num(contentHeight)," +
                    "scrollViewportHeight:num(scrollViewportHeight)," +
                    "targetTop:num(targetTop)," +
                    "targetBottom:num(targetBottom)," +
                    "originalScrollY:num(originalScrollY)," +
                    "selectionReason:selectionReason," +
                    "candidateCount:num(candidateCount)," +
                    "visibleScrollableCount:num(visibleScrollableCount)," +
                    "likelyScrollableCount:num(likelyScrollableCount)," +
                    "rootHeight:num(rootH)," +
                    "rootClient:num(rootClient)," +
                    "rootDelta:num(rootDelta)," +
                    "rootTop:num(rootTop())," +
                    "pageYOffset:num(window.pageYOffset||0)," +
                    "documentElementScrollTop:num(de&&de.scrollTop)," +
                    "bodyScrollTop:num(b&&b.scrollTop)," +
                    "scrollingElementTag:str(tag(se))," +
                    "scrollingElementScrollTop:num(se&&se.scrollTop)," +
                    "scrollingElementScrollHeight:num(se&&se.scrollHeight)," +
                    "scrollingElementClientHeight:num(se&&se.clientHeight)," +
                    "documentElementScrollHeight:num(de&&de.scrollHeight)," +
                    "documentElementClientHeight:num(de&&de.clientHeight)," +
                    "bodyScrollHeight:num(b&&b.scrollHeight)," +
                    "bodyClientHeight:num(b&&b.clientHeight)," +
                    "bestTag:str(tag(bestEl))," +
                    "bestId:str(bestEl&&bestEl.id)," +
                    "bestClassName:str(bestEl&&bestEl.className)," +
                    "bestScrollHeight:num(bestEl&&bestEl.scrollHeight)," +
                    "bestClientHeight:num(bestEl&&bestEl.clientHeight)," +
                    "bestDelta:num(best&&best.delta)," +
                    "bestScrollTop:num(bestEl&&bestEl.scrollTop)," +
                    "bestRectTop:num(bestRect&&bestRect.top)," +
                    "bestRectBottom:num(bestRect&&bestRect.bottom)," +
                    "bestRectHeight:num(bestRect&&bestRect.height)," +
                    "bestScore:num(best&&best.score)," +
                    "bestOverflowY:str(best&&best.overflowY)," +
                    "bestOverflow:str(best&&best.overflow)," +
                    "bestPosition:str(best&&best.position)," +
                    "bestDisplay:str(best&&best.display)," +
                    "bestVisibility:str(best&&best.visibility)" +
                    "};" +
                    "}" +
                    "if(useElement){" +
                    "window.__zzcWebScreenshot={type:'element',element:best.el," +
                    "originalElementTop:(previous&&previous.type==='element'&&previous.element===best.el?previous.originalElementTop:best.el.scrollTop)," +
                    "originalWindowX:(previous&&previous.originalWindowX!=null?previous.originalWindowX:(window.pageXOffset||0))," +
                    "originalWindowY:(previous&&previous.originalWindowY!=null?previous.originalWindowY:rootTop())};" +
                    "var br=best.el.getBoundingClientRect();" +
                    "return JSON.stringify(result('element',best.el.scrollHeight,best.el.clientHeight,br.top,Math.min(winH,br.bottom),best.el.scrollTop));" +
                    "}" +
                    "window.__zzcWebScreenshot={type:'window',element:null,originalElementTop:0," +
                    "originalWindowX:(previous&&previous.originalWindowX!=null?previous.originalWindowX:(window.pageXOffset||0))," +
                    "originalWindowY:(previous&&previous.originalWindowY!=null?previous.originalWindowY:rootTop())};" +
                    "return JSON.stringify(result('window',rootH,rootClient,0,winH,rootTop()));" +
                    "})()";
    /**
     * Puts back the positions COLLECT_SCROLL_INFO_SCRIPT saved for this request: first the chosen
     * element's scrollTop, then the window offset, written through scrollTo and through every root
     * scrolling property. Without saved state it does nothing.
     */
    private static final String RESTORE_SCROLL_SCRIPT =
            "(function(){" +
                    "var s=window.__zzcWebScreenshot,d=document,de=d.documentElement,b=d.body;" +
                    "function setRoot(x,y){" +
                    "window.scrollTo(x,y);" +
                    "if(d.scrollingElement){d.scrollingElement.scrollTop=y;}" +
                    "if(de){de.scrollTop=y;}" +
                    "if(b){b.scrollTop=y;}" +
                    "}" +
                    "if(s){" +
                    "if(s.type==='element'&&s.element){s.element.scrollTop=s.originalElementTop||0;}" +
                    "setRoot(s.originalWindowX||0,s.originalWindowY||0);" +
                    "}" +
                    "})()";

    private WebViewScreenshotHelper() {
    }

    /**
     * Entry point; the result arrives later through the callback. A null callback makes the call a
     * no-op, and a null WebView is answered with onCaptured(null) right away. Otherwise the
     * requested scale goes through safeScale and the gesture capture always runs; requestId only
     * prefixes log lines.
     */
    public static void captureWholeWebViewAsync(
            final WebView webView,
            final float requestedScale,
            final String requestId,
            final CaptureCallback callback) {
        if (callback == null) {
            return;
        }
        if (webView == null) {
            LOG.d(LOG_TAG, logPrefix(requestId) + "HELPER_WEBVIEW_NULL");
            callback.onCaptured(null);
            return;
        }

        final float bitmapScale = safeScale(requestedScale);
        LOG.d(LOG_TAG, logPrefix(requestId) + "HELPER_ENTRY requestedScale=" + requestedScale
                + ", safeScale=" + bitmapScale + ", sdk=" + Build.VERSION.SDK_INT);

        LOG.d(LOG_TAG, logPrefix(requestId) + "HELPER_MODE mode=gesture");
        captureByGestureAsync(webView, bitmapScale, requestId, callback);
    }

    /**
     * Turns a zero, negative, NaN or infinite scale into 1 so every size derived from it stays
     * positive and finite; 0.5 passes through, -2 becomes 1.
     */
    private static float safeScale(float scale) {
        if (scale <= 0f || Float.isNaN(scale) || Float.isInfinite(scale)) {
            return 1f;
        }
        return scale;
    }

    /**
     * Single-pass render from the WebView's recorded Picture. The bitmap is the picture's size
     * times scale, each rounded up, and is filled white before the scaled canvas replays the
     * picture into it. Returns null when there is no picture or either size is zero. RGB_565 has
     * no alpha channel, so transparent parts end up white.
     */
    private static Bitmap captureByPicture(WebView webView, float scale) {
        Picture picture = webView.capturePicture();
        if (picture == null) {
            return null;
        }

        PictureDrawable drawable = new PictureDrawable(picture);
        int targetWidth = resolveScaledDimension(drawable.getIntrinsicWidth(), scale);
        int targetHeight = resolveScaledDimension(drawable.getIntrinsicHeight(), scale);
        if (targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.scale(scale, scale);
        canvas.drawPicture(picture);
        return bitmap;
    }

    private static String logPrefix(String requestId) {
        return "[" + requestId + "] ";
    }

    private static String sanitizeForLog(String value) {
        return truncateForLog(value, 160);
    }

    /**
     * Fits a string on one log line: null becomes empty, CR and LF become spaces, and text longer
     * than maxLength is cut with "..." added. So 1200 characters at a limit of 1000 log as 1003. A
     * limit of zero or less keeps the whole text.
     */
    private static String truncateForLog(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        String sanitized = value.replace('\n', ' ').replace('\r', ' ');
        if (maxLength > 0 && sanitized.length() > maxLength) {
            return sanitized.substring(0, maxLength) + "...";
        }
        return sanitized;
    }

    /**
     * Starts one capture request. The view must already have a size, since every plan and bitmap
     * is derived from it. The native scroll offsets are saved before anything moves and the script
     * state of an earlier request is dropped. The first page measurement then becomes the input of
     * a new GestureCaptureCoordinator.
     */
    private static void captureByGestureAsync(
            WebView webView,
            float bitmapScale,
            String requestId,
            CaptureCallback callback) {
        try {
            final int width = webView.getWidth();
            final int height = webView.getHeight();
            // A view not yet laid out has no pixels to copy, so the request ends with a null
            // bitmap rather than an error.
            if (width <= 0 || height <= 0) {
                LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_INVALID_VIEWPORT size=" + width + "x" + height);
                callback.onCaptured(null);
                return;
            }

            final int originalSx = webView.getScrollX();
            final int originalSy = webView.getScrollY();
            // Drops scroll state kept by an earlier request, so this request saves the current
            // position as its own original.
            webView.evaluateJavascript("window.__zzcWebScreenshot=null;", null);

            // When the script does not answer within JS_CALLBACK_TIMEOUT_MS, collectScrollInfo
            // passes a window-mode estimate instead, so the attempt still starts.
            collectScrollInfo(webView, width, height, requestId, new ScrollInfoCallback() {
                @Override
                public void onInfo(final ScrollInfo initialInfo) {
                    LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_SCROLL_INFO type=" + (initialInfo.element ? "element" : "window")
                            + ", contentHeight=" + initialInfo.contentHeight
                            + ", viewport=" + initialInfo.viewportWidth + "x" + initialInfo.viewportHeight
                            + ", scrollViewportHeight=" + initialInfo.scrollViewportHeight
                            + ", target=" + initialInfo.targetTop + "-" + initialInfo.targetBottom
                            + ", jsResult=" + initialInfo.jsResult);
                    logScrollDiagnostics(requestId, "GESTURE_INITIAL", initialInfo);

                    new GestureCaptureCoordinator(
                            webView,
                            bitmapScale,
                            width,
                            height,
                            originalSx,
                            originalSy,
                            requestId,
                            callback
                    ).start(initialInfo);
                }
            });
        } catch (final Throwable error) {
            // Catches what is thrown before collectScrollInfo returns; the onInfo callback runs
            // later, outside this block.
            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_SETUP_ERROR", error);
            callback.onError(error);
        }
    }

    /**
     * Measures the page once and answers through callback, either with the parsed script reply or
     * with a native window-mode estimate. The estimate is used when the reply arrives after
     * JS_CALLBACK_TIMEOUT_MS, when it cannot be parsed, or when evaluateJavascript throws. A
     * OneShotCallback shared by the reply and the timeout lets only the first of them through, so
     * a reply after the timeout is dropped.
     */
    private static void collectScrollInfo(final WebView webView, final int fallbackWidth, final int fallbackHeight, final String requestId, final ScrollInfoCallback callback) {
        final Runnable fallback = new Runnable() {
            @Override
            public void run() {
                // The native content height is in CSS pixels, so it is multiplied by the WebView
                // scale and never drops below the view height: 2000 × 2.625 gives 5250, and 0
                // gives the view height.
                int contentHeight = resolveBitmapHeight(webView.getContentHeight(), webView.getScale(), fallbackHeight);
                LOG.d(LOG_TAG, logPrefix(requestId) + "SCROLL_INFO_FALLBACK nativeContentHeight=" + webView.getContentHeight()
                        + ", webScale=" + webView.getScale()
                        + ", resolvedHeight=" + contentHeight);
                callback.onInfo(ScrollInfo.fromNative(fallbackWidth, fallbackHeight, contentHeight));
            }
        };

        final OneShotCallback oneShot = new OneShotCallback(webView, fallback);
        oneShot.postTimeout(JS_CALLBACK_TIMEOUT_MS);

        try {
            webView.evaluateJavascript(COLLECT_SCROLL_INFO_SCRIPT, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(final String value) {
                    oneShot.run(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onInfo(ScrollInfo.fromJsResult(value));
                            } catch (final Throwable parseError) {
                                // A reply that cannot be parsed also gets the native estimate.
                                // This path has already spent the one-shot, so the fallback is
                                // called directly rather than through it.
                                LOG.d(LOG_TAG, logPrefix(requestId) + "SCROLL_INFO_PARSE_ERROR value=" + truncateForLog(value, 1000), parseError);
                                fallback.run();
                            }
                        }
                    });
                }
            });
        } catch (final Throwable evalError) {
            // When evaluateJavascript throws, the estimate is delivered at once and the pending
            // timeout later finds the one-shot spent.
            LOG.d(LOG_TAG, logPrefix(requestId) + "SCROLL_INFO_EVAL_ERROR", evalError);
            oneShot.run(fallback);
        }
    }

    /**
     * Mean absolute difference of the red, green and blue bytes of two ARGB colours, ignoring
     * alpha, on a 0 to 255 scale: pure red against black gives (255 + 0 + 0) / 3 = 85, and
     * identical colours give 0.
     */
    public static int channelMeanDiff(int a, int b) {
        int dr = Math.abs(((a >> 16) & 0xFF) - ((b >> 16) & 0xFF));
        int dg = Math.abs(((a >> 8) & 0xFF) - ((b >> 8) & 0xFF));
        int db = Math.abs((a & 0xFF) - (b & 0xFF));
        return (dr + dg + db) / 3;
    }

    /**
     * Scrolls the chosen target to cssY in CSS pixels and reports where it actually landed. Like
     * collectScrollInfo, it races the script reply against JS_CALLBACK_TIMEOUT_MS. On timeout, or
     * when evaluateJavascript throws, the callback gets ScrollResult.fallback, which assumes the
     * requested position was reached.
     */
    private static void scrollToCssYWithResult(final WebView webView, final int cssY, final ScrollResultCallback callback) {
        final Runnable fallback = new Runnable() {
            @Override
            public void run() {
                callback.onScrolled(ScrollResult.fallback(cssY));
            }
        };

        final OneShotCallback oneShot = new OneShotCallback(webView, fallback);
        oneShot.postTimeout(JS_CALLBACK_TIMEOUT_MS);

        try {
            webView.evaluateJavascript(buildScrollScript(cssY), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(final String value) {
                    oneShot.run(new Runnable() {
                        @Override
                        public void run() {
                            callback.onScrolled(parseScrollResult(value, cssY));
                        }
                    });
                }
            });
        } catch (final Throwable evalError) {
            oneShot.run(fallback);
        }
    }

    /**
     * Builds the scroll script with cssY written in as a number literal. When
     * window.__zzcWebScreenshot names an element, it sets that element's scrollTop. Otherwise it
     * writes the position through scrollTo, scrollingElement, documentElement and body, then calls
     * scrollTo again. It dispatches synthetic scroll events on the window, the document, the root
     * elements and the element, once now and once on the next animation frame or after 16 ms, so
     * listeners on any of them see the move. It replies with the reached positions as JSON.
     */
    private static String buildScrollScript(int cssY) {
        return "(function(){" +
                "var y=" + cssY + "," +
                "s=window.__zzcWebScreenshot," +
                "d=document,de=d.documentElement,b=d.body,se=d.scrollingElement;" +
                "function num(v){return Math.round(Number(v)||0);}" +
                "function tag(el){return el&&el.tagName?el.tagName:'';}" +
                "function rootTop(){return window.pageYOffset||(de&&de.scrollTop)||(b&&b.scrollTop)||0;}" +
                "function emit(target,type){" +
                "try{" +
                "if(target&&target.dispatchEvent){" +
                "var e;" +
                "if(typeof Event==='function'){" +
                "e=new Event(type,{bubbles:true,cancelable:false});" +
                "}else{" +
                "e=d.createEvent('Event');" +
                "e.initEvent(type,true,false);" +
                "}" +
                "target.dispatchEvent(e);" +
                "}" +
                "}catch(_){}" +
                "}" +
                "function fireScroll(extra){" +
                "emit(window,'scroll');" +
                "emit(d,'scroll');" +
                "emit(de,'scroll');" +
                "emit(b,'scroll');" +
                "emit(se,'scroll');" +
                "if(extra){emit(extra,'scroll');}" +
                "}" +
                "function scheduleScroll(extra){" +
                "fireScroll(extra);" +
                "if(window.requestAnimationFrame){" +
                "window.requestAnimationFrame(function(){fireScroll(extra);});" +
                "}else{" +
                "setTimeout(function(){fireScroll(extra);},16);" +
                "}" +
                "}" +
                "function setRoot(y){" +
                "window.scrollTo(window.pageXOffset||0,y);" +
                "if(se){se.scrollTop=y;}" +
                "if(de){de.scrollTop=y;}" +
                "if(b){b.scrollTop=y;}" +
                "window.scrollTo(window.pageXOffset||0,y);" +
                "}" +
                "function result(targetType,actualY,elementTop){" +
                "return JSON.stringify({" +
                "scrollY:num(actualY)," +
                "requestedY:num(y)," +
                "targetType:targetType," +
                "rootTop:num(rootTop())," +
                "pageYOffset:num(window.pageYOffset||0)," +
                "documentElementScrollTop:num(de&&de.scrollTop)," +
                "bodyScrollTop:num(b&&b.scrollTop)," +
                "scrollingElementTag:tag(se)," +
                "scrollingElementScrollTop:num(se&&se.scrollTop)," +
                "elementScrollTop:num(elementTop)" +
                "});" +
                "}" +
                "if(s&&s.type==='element'&&s.element){" +
                "s.element.scrollTop=y;" +
                "scheduleScroll(s.element);" +
                "return result('element',s.element.scrollTop||0,s.element.scrollTop||0);" +
                "}" +
                "setRoot(y);" +
                "scheduleScroll();" +
                "return result('window',rootTop(),0);" +
                "})()";
    }

    /**
     * Turns the scroll reply into a ScrollResult; missing numbers default to the requested y. A
     * null or "null" reply unwraps to null, every lookup then misses, and the result carries the
     * requested y with an empty targetType, which resolveNativeWindowScrollY still treats as
     * window. Anything thrown yields ScrollResult.fallback.
     */
    private static ScrollResult parseScrollResult(String value, int fallbackY) {
        try {
            String json = unwrapEvaluateJavascriptResult(value);
            return new ScrollResult(
                    readIntValue(json, "scrollY", fallbackY),
                    readStringValue(json, "targetType", ""),
                    readIntValue(json, "requestedY", fallbackY),
                    readIntValue(json, "rootTop", 0),
                    readIntValue(json, "pageYOffset", 0),
                    readIntValue(json, "documentElementScrollTop", 0),
                    readIntValue(json, "bodyScrollTop", 0),
                    readStringValue(json, "scrollingElementTag", ""),
                    readIntValue(json, "scrollingElementScrollTop", 0),
                    readIntValue(json, "elementScrollTop", 0)
            );
        } catch (final Throwable parseError) {
            return ScrollResult.fallback(fallbackY);
        }
    }

    /**
     * Writes one measurement as three log lines: the root scrolling values, the best inner
     * scroller, and the choice between them with the raw reply cut to 1000 characters.
     */
    private static void logScrollDiagnostics(String requestId, String stage, ScrollInfo info) {
        LOG.d(LOG_TAG, logPrefix(requestId)
                + "SCROLL_ROOT_DIAG stage=" + stage
                + ", rootHeight=" + info.rootHeight
                + ", rootClient=" + info.rootClient
                + ", rootDelta=" + info.rootDelta
                + ", rootTop=" + info.rootTop
                + ", pageYOffset=" + info.pageYOffset
                + ", documentElementScrollTop=" + info.documentElementScrollTop
                + ", bodyScrollTop=" + info.bodyScrollTop
                + ", scrollingElement=" + sanitizeForLog(info.scrollingElementTag)
                + ", scrollingElementScrollTop=" + info.scrollingElementScrollTop
                + ", scrollingElementScrollHeight=" + info.scrollingElementScrollHeight
                + ", scrollingElementClientHeight=" + info.scrollingElementClientHeight
                + ", documentElementScrollHeight=" + info.documentElementScrollHeight
                + ", documentElementClientHeight=" + info.documentElementClientHeight
                + ", bodyScrollHeight=" + info.bodyScrollHeight
                + ", bodyClientHeight=" + info.bodyClientHeight);
        LOG.d(LOG_TAG, logPrefix(requestId)
                + "SCROLL_BEST_DIAG stage=" + stage
                + ", candidateCount=" + info.candidateCount
                + ", visibleScrollableCount=" + info.visibleScrollableCount
                + ", likelyScrollableCount=" + info.likelyScrollableCount
                + ", bestTag=" + sanitizeForLog(info.bestTag)
                + ", bestId=" + sanitizeForLog(info.bestId)
                + ", bestClass=" + sanitizeForLog(info.bestClassName)
                + ", bestScrollHeight=" + info.bestScrollHeight
                + ", bestClientHeight=" + info.bestClientHeight
                + ", bestDelta=" + info.bestDelta
                + ", bestScrollTop=" + info.bestScrollTop
                + ", bestRect=" + info.bestRectTop + "-" + info.bestRectBottom
                + ", bestRectHeight=" + info.bestRectHeight
                + ", bestScore=" + info.bestScore
                + ", bestOverflowY=" + sanitizeForLog(info.bestOverflowY)
                + ", bestOverflow=" + sanitizeForLog(info.bestOverflow)
                + ", bestPosition=" + sanitizeForLog(info.bestPosition)
                + ", bestDisplay=" + sanitizeForLog(info.bestDisplay)
                + ", bestVisibility=" + sanitizeForLog(info.bestVisibility));
        LOG.d(LOG_TAG, logPrefix(requestId)
                + "SCROLL_SELECT_DIAG stage=" + stage
                + ", selectedType=" + (info.element ? "element" : "window")
                + ", selectionReason=" + sanitizeForLog(info.selectionReason)
                + ", originalScrollY=" + info.originalScrollY
                + ", rawJson=" + truncateForLog(info.rawJson, 1000));
    }

    /**
     * Reads the integer after the first "name" key: an optional opening quote, an optional minus
     * and a run of digits. "scrollY":-12 gives -12, "x":"40" gives 40, and "x":1.5 gives 1 because
     * the digits stop at the dot. A missing key, a lone minus, a non-numeric value or a number
     * beyond int range such as 3000000000 gives def.
     */
    private static int readIntValue(String value, String name, int def) {
        int index = findJsonValueStart(value, name);
        if (index < 0 || index >= value.length()) {
            return def;
        }

        char c = value.charAt(index);
        if (c == '"') {
            index++;
        }

        int start = index;
        if (index < value.length() && value.charAt(index) == '-') {
            index++;
        }
        while (index < value.length() && Character.isDigit(value.charAt(index))) {
            index++;
        }

        if (index == start || (index == start + 1 && value.charAt(start) == '-')) {
            return def;
        }

        try {
            return Integer.parseInt(value.substring(start, index));
        } catch (final NumberFormatException error) {
            return def;
        }
    }

    /**
     * Reads the string after the first "name" key up to the closing unescaped quote, decoding
     * two-character escapes such as \" and \n on the way. A missing key, a value that is not a
     * string, or text that ends before the closing quote gives def.
     */
    private static String readStringValue(String value, String name, String def) {
        int index = findJsonValueStart(value, name);
        if (index < 0 || index >= value.length() || value.charAt(index) != '"') {
            return def;
        }

        StringBuilder out = new StringBuilder();
        for (int i = index + 1; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                out.append(unescapeJsonString(value.substring(i, i + 2)));
                i++;
                continue;
            }
            if (c == '"') {
                return out.toString();
            }
            out.append(c);
        }
        return def;
    }

    /**
     * Returns the index just past the colon and any whitespace that follow the first quoted
     * occurrence of name. Returns -1 when value is null or when no key or colon is found. The
     * index can equal value.length(), which callers treat as missing. The first occurrence wins,
     * wherever it is in the text.
     */
    private static int findJsonValueStart(String value, String name) {
        if (value == null) {
            return -1;
        }

        String marker = "\"" + name + "\"";
        int keyIndex = value.indexOf(marker);
        if (keyIndex < 0) {
            return -1;
        }
        int valueIndex = value.indexOf(':', keyIndex + marker.length());
        if (valueIndex < 0) {
            return -1;
        }
        valueIndex++;
        while (valueIndex < value.length() && Character.isWhitespace(value.charAt(valueIndex))) {
            valueIndex++;
        }
        return valueIndex;
    }

    /**
     * evaluateJavascript hands back the script's result encoded as JSON, and the scripts return
     * JSON.stringify output, so the reply is a quoted string whose inner quotes are escaped;
     * stripping the outer quotes and unescaping yields the plain JSON object text. A blank or
     * "null" reply gives null, and an unquoted reply such as a number is returned trimmed.
     */
    private static String unwrapEvaluateJavascriptResult(String value) {
        if (value == null) {
            return null;
        }
        String result = value.trim();
        if (result.length() == 0 || "null".equals(result)) {
            return null;
        }
        if (result.length() >= 2 && result.charAt(0) == '"' && result.charAt(result.length() - 1) == '"') {
            return unescapeJsonString(result.substring(1, result.length() - 1));
        }
        return result;
    }

    /**
     * Decodes JSON backslash escapes in one pass. The known letters map to their control
     * characters, and \", \\ and \/ map to the character itself. Any other escaped character is
     * kept without its backslash, and a backslash at the very end is kept as is.
     */
    private static String unescapeJsonString(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int index = 0; index < value.length(); index++) {
            char c = value.charAt(index);
            if (c != '\\' || index == value.length() - 1) {
                out.append(c);
                continue;
            }

            char next = value.charAt(++index);
            switch (next) {
                case '"':
                case '\\':
                case '/':
                    out.append(next);
                    break;
                case 'b':
                    out.append('\b');
                    break;
                case 'f':
                    out.append('\f');
                    break;
                case 'n':
                    out.append('\n');
                    break;
                case 'r':
                    out.append('\r');
                    break;
                case 't':
                    out.append('\t');
                    break;
                case 'u':
                    if (index + 4 < value.length()) {
                        String code = value.substring(index + 1, index + 5);
                        try {
                            out.append((char) Integer.parseInt(code, 16));
                            index += 4;
                            break;
                        } catch (final NumberFormatException ignored) {
                            out.append("\\u").append(code);
                            index += 4;
                            break;
                        }
                    }
                    out.append("\\u");
                    break;
                default:
                    out.append(next);
                    break;
            }
        }
        return out.toString();
    }

    /**
     * Walks the chain of base contexts until it meets an Activity, since a view's context can be a
     * wrapper around one. Returns null for a chain without one, such as an application context,
     * which makes the viewport copy fall back to drawing.
     */
    private static Activity getActivityFromContext(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        if (current instanceof Activity) {
            return (Activity) current;
        }
        return null;
    }

    /**
     * Assumes min ≤ max; when min is larger, min is returned.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Turns a start row and a height into [top, bottom] rows with 0 ≤ top ≤ bottom ≤ bitmapHeight.
     * Bottom is taken from the unclamped start: for a bitmap 100 rows high, start -10 with height
     * 50 gives [0, 40], and start 90 with height 50 gives [90, 100]. A zero or negative height
     * gives an empty range at the clamped top.
     */
    public static int[] resolveSampleBounds(int bitmapHeight, int sampleTop, int sampleHeight) {
        if (bitmapHeight <= 0) {
            return new int[]{0, 0};
        }

        int top = clamp(sampleTop, 0, bitmapHeight);
        if (sampleHeight <= 0) {
            return new int[]{top, top};
        }

        // The sum is formed in long so a start near Integer.MAX_VALUE plus a height cannot wrap to
        // a negative bottom.
        long bottomLong = (long) sampleTop + (long) sampleHeight;
        int bottom = bottomLong > Integer.MAX_VALUE ? bitmapHeight : (int) bottomLong;
        return new int[]{top, clamp(bottom, top, bitmapHeight)};
    }

    /**
     * Converts CSS pixels to view pixels for CapturePlan with the rounding of
     * resolveScaledDimension, so any positive CSS length maps to at least 1 px and zero or less
     * maps to 0.
     */
    private static int resolveViewDimension(int value, float scale) {
        return resolveScaledDimension(value, scale);
    }

    /**
     * Multiplies a size by the scale after safeScale and rounds up. The result is never below 1
     * for a positive input and is capped at Integer.MAX_VALUE: 1080 × 0.5 gives 540, 3 × 0.1 gives
     * 1, and 0 or less gives 0.
     */
    public static int resolveScaledDimension(int value, float scale) {
        if (value <= 0) {
            return 0;
        }

        double scaled = (double) value * (double) safeScale(scale);
        if (scaled > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }

        return Math.max(1, (int) Math.ceil(scaled));
    }

    /**
     * Adds only the positive values, in long, and stops at Integer.MAX_VALUE instead of wrapping:
     * (140, 7500, 250) gives 7890 and (-5, 10) gives 10.
     */
    private static int safeAdd(int... values) {
        long result = 0L;
        for (int value : values) {
            if (value <= 0) {
                continue;
            }
            result += value;
            if (result > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
        }
        return (int) result;
    }

    /**
     * Summarises sampled ARGB pixels for log lines. A pixel counts as near white when all three
     * channels are at least 250. It counts as pale background when all are at least 225 and
     * red-green and green-blue each differ by less than 20, and as colourful when its largest and
     * smallest channels differ by 40 or more; the groups overlap. Permille values are rounded
     * shares out of 1000, so 288 near-white pixels of 576 give nonWhitePermille 500. The 31-based
     * hash includes alpha and depends on pixel order.
     */
    public static ViewportSample analyzeSampledPixels(int[] pixels, int length) {
        if (pixels == null || length <= 0) {
            return ViewportSample.empty();
        }

        // A length past the end of the array is cut to the array size.
        length = Math.min(length, pixels.length);
        int nearWhiteCount = 0;
        int paleBackgroundCount = 0;
        int colorfulCount = 0;
        int hash = 17;
        for (int index = 0; index < length; index++) {
            int color = pixels[index];
            hash = 31 * hash + color;

            int red = (color >> 16) & 0xFF;
            int green = (color >> 8) & 0xFF;
            int blue = color & 0xFF;
            if (red >= 250 && green >= 250 && blue >= 250) {
                nearWhiteCount++;
            }
            int max = Math.max(red, Math.max(green, blue));
            int min = Math.min(red, Math.min(green, blue));
            if (red >= 225 && green >= 225 && blue >= 225
                    && Math.abs(red - green) < 20
                    && Math.abs(green - blue) < 20) {
                paleBackgroundCount++;
            }
            if ((max - min) >= 40) {
                colorfulCount++;
            }
        }

        int nonWhiteCount = length - nearWhiteCount;
        int nonWhitePermille = length == 0 ? 0 : Math.round(nonWhiteCount * 1000.0f / length);
        int paleBackgroundPermille = length == 0 ? 0 : Math.round(paleBackgroundCount * 1000.0f / length);
        int colorfulPermille = length == 0 ? 0 : Math.round(colorfulCount * 1000.0f / length);
        return new ViewportSample(length, nearWhiteCount, nonWhiteCount, nonWhitePermille,
                paleBackgroundCount, paleBackgroundPermille, colorfulCount, colorfulPermille, hash);
    }

    /**
     * Clamps the rectangle to the bitmap, then samples it on an evenly spread grid of at most
     * SAMPLE_GRID_SIZE columns and rows, both edges included. A null, recycled or empty area gives
     * ViewportSample.empty().
     */
    public static ViewportSample sampleBitmapArea(Bitmap bitmap, int left, int top, int right, int bottom) {
        if (bitmap == null || bitmap.isRecycled()) {
            return ViewportSample.empty();
        }

        int safeLeft = clamp(left, 0, bitmap.getWidth());
        int safeRight = clamp(right, safeLeft, bitmap.getWidth());
        // The height is taken in long and clamped to the int range, so rows at opposite extremes
        // cannot overflow before resolveSampleBounds clamps them.
        long bottomValue = (long) bottom - (long) top;
        int heightValue = bottomValue > Integer.MAX_VALUE
                ? Integer.MAX_VALUE
                : bottomValue < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) bottomValue;
        int[] bounds = resolveSampleBounds(bitmap.getHeight(), top, heightValue);
        int safeTop = bounds[0];
        int safeBottom = bounds[1];

        int width = safeRight - safeLeft;
        int height = safeBottom - safeTop;
        if (width <= 0 || height <= 0) {
            return ViewportSample.empty();
        }

        int columns = Math.min(SAMPLE_GRID_SIZE, width);
        int rows = Math.min(SAMPLE_GRID_SIZE, height);
        int[] pixels = new int[columns * rows];
        int index = 0;
        for (int row = 0; row < rows; row++) {
            // Rows and columns are spread from the first to the last pixel. Across 1080 columns
            // the 24 x positions are col × 1079 / 23, so 0, 46, 93 and so on up to 1079. A single
            // row or column reads the first one.
            int y = safeTop + (rows == 1 ? 0 : (row * (height - 1) / (rows - 1)));
            for (int col = 0; col < columns; col++) {
                int x = safeLeft + (columns == 1 ? 0 : (col * (width - 1) / (columns - 1)));
                pixels[index++] = bitmap.getPixel(x, y);
            }
        }
        return analyzeSampledPixels(pixels, index);
    }

    /**
     * Builds the CapturePlan for one attempt and hands it to a new GestureCaptureHost. A plan with
     * no height ends the request with onCaptured(null). Errors thrown during setup, including a
     * failed allocation of the output or viewport bitmap in the host constructor, reach onError
     * instead.
     */
    private static void startGesture(
            final WebView webView,
            final float bitmapScale,
            final int width,
            final int height,
            final int originalSx,
            final int originalSy,
            final ScrollInfo initialInfo,
            final int retryIndex,
            final String requestId,
            final GestureContentGrowthCallback contentGrowthCallback,
            final CaptureCallback callback) {
        try {
            CapturePlan plan = CapturePlan.create(initialInfo, width, height);
            if (!plan.isValid()) {
                LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_PLAN_INVALID");
                callback.onCaptured(null);
                return;
            }

            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_PLAN type=" + (plan.element ? "element" : "window")
                    + ", pageScale=" + plan.pageScale
                    + ", contentHeight=" + plan.contentHeight
                    + ", bitmapBaseHeight=" + plan.bitmapBaseHeight
                    + ", maxScrollY=" + plan.getMaxScrollY()
                    + ", maxSteps=" + resolveGestureMaxSteps(plan.contentHeight, plan.captureViewportHeight));

            new GestureCaptureHost(
                    webView,
                    bitmapScale,
                    width,
                    height,
                    originalSx,
                    originalSy,
                    plan,
                    retryIndex,
                    requestId,
                    contentGrowthCallback,
                    callback
            ).start();
        } catch (final Throwable error) {
            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_START_ERROR", error);
            callback.onError(error);
        }
    }

    /**
     * Render wait with the default CAPTURE_AFTER_VISUAL_STATE_DELAY_MS pause.
     */
    private static void waitForWebViewRender(final WebView webView, final Runnable next) {
        waitForWebViewRender(webView, next, CAPTURE_AFTER_VISUAL_STATE_DELAY_MS);
    }

    /**
     * Runs next once, at the earlier of two moments. One is delayAfterVisualStateMs after the
     * WebView reports that the content current at the call is ready to draw. The other is when the
     * cap from resolveVisualStateTimeoutMs runs out. A 700 ms pause gets a 900 ms cap, so a report
     * that takes longer than 200 ms ends the wait at the cap. A detached view, or an error while
     * posting the callback, falls back to a fixed 80 ms.
     */
    private static void waitForWebViewRender(final WebView webView, final Runnable next, final long delayAfterVisualStateMs) {
        final OneShotCallback oneShot = new OneShotCallback(webView, next);
        oneShot.postTimeout(resolveVisualStateTimeoutMs(delayAfterVisualStateMs));

        if (!webView.isAttachedToWindow()) {
            oneShot.post(FALLBACK_RENDER_DELAY_MS);
            return;
        }

        try {
            webView.postVisualStateCallback(System.nanoTime(), new WebView.VisualStateCallback() {
                @Override
                public void onComplete(final long requestId) {
                    oneShot.post(delayAfterVisualStateMs);
                }
            });
        } catch (final Throwable error) {
            oneShot.post(FALLBACK_RENDER_DELAY_MS);
        }
    }

    /**
     * Converts a CSS content height to view pixels by the WebView scale, rounding up and capping
     * at Integer.MAX_VALUE, and never returns less than fallbackHeight or 0. A zero or negative
     * height or scale is treated as unknown, so only the fallback counts.
     */
    public static int resolveBitmapHeight(int syntheticHeight, float webScale, int fallbackHeight) {
        int contentHeight = 0;
        if (syntheticHeight > 0 && webScale > 0f) {
            double scaledHeight = (double) syntheticHeight * (double) webScale;
            contentHeight = scaledHeight > Integer.MAX_VALUE
                    ? Integer.MAX_VALUE
                    : (int) Math.ceil(scaledHeight);
        }
        return Math.max(contentHeight, Math.max(fallbackHeight, 0));
    }

    /**
     * Reply of buildScrollScript, in CSS pixels. Only scrollY and targetType steer the capture;
     * the other fields are logged.
     */
    public static final class ScrollResult {
        final int scrollY;
        final String targetType;
        final int requestedY;
        final int rootTop;
        final int pageYOffset;
        final int documentElementScrollTop;
        final int bodyScrollTop;
        final String scrollingElementTag;
        final int scrollingElementScrollTop;
        final int elementScrollTop;

        private ScrollResult(
                int scrollY,
                String targetType,
                int requestedY,
                int rootTop,
                int pageYOffset,
                int documentElementScrollTop,
                int bodyScrollTop,
                String scrollingElementTag,
                int scrollingElementScrollTop,
                int elementScrollTop) {
            this.scrollY = scrollY;
            this.targetType = targetType;
            this.requestedY = requestedY;
            this.rootTop = rootTop;
            this.pageYOffset = pageYOffset;
            this.documentElementScrollTop = documentElementScrollTop;
            this.bodyScrollTop = bodyScrollTop;
            this.scrollingElementTag = scrollingElementTag;
            this.scrollingElementScrollTop = scrollingElementScrollTop;
            this.elementScrollTop = elementScrollTop;
        }

        /**
         * Used when the script times out or its reply cannot be parsed, and assumes the requested
         * position was reached. Its targetType "fallback" is not "element", so
         * resolveNativeWindowScrollY still scrolls the view natively in window mode.
         */
        public static ScrollResult fallback(int cssY) {
            return new ScrollResult(cssY, "fallback", cssY, cssY, 0, 0, 0, "", 0, 0);
        }
    }

    /**
     * Content rows covered by one capture, in view pixels from the content top: destinationTop
     * equals the scroll offset, and drawHeight is the part of the capture viewport still inside
     * the content.
     */
    public static final class GestureFrame {
        final boolean valid;
        final int destinationTop;
        final int drawHeight;

        private GestureFrame(boolean valid, int destinationTop, int drawHeight) {
            this.valid = valid;
            this.destinationTop = destinationTop;
            this.drawHeight = drawHeight;
        }

        private static GestureFrame invalid() {
            return new GestureFrame(false, 0, 0);
        }
    }

    /**
     * Part of the current capture to copy into the output: sourceTop is a row of the viewport
     * bitmap, destinationTop a content row before the top inset is added, and drawHeight the
     * number of rows.
     */
    public static final class GestureDrawSlice {
        final boolean valid;
        final int sourceTop;
        final int destinationTop;
        final int drawHeight;

        private GestureDrawSlice(boolean valid, int sourceTop, int destinationTop, int drawHeight) {
            this.valid = valid;
            this.sourceTop = sourceTop;
            this.destinationTop = destinationTop;
            this.drawHeight = drawHeight;
        }

        private static GestureDrawSlice invalid() {
            return new GestureDrawSlice(false, 0, 0, 0);
        }
    }

    /**
     * Pixel statistics from analyzeSampledPixels, used only in log lines; the permille fields are
     * shares of sampleCount out of 1000.
     */
    public static final class ViewportSample {
        final int sampleCount;
        final int nearWhiteCount;
        final int nonWhiteCount;
        final int nonWhitePermille;
        final int paleBackgroundCount;
        final int paleBackgroundPermille;
        final int colorfulCount;
        final int colorfulPermille;
        final int hash;

        private ViewportSample(
                int sampleCount,
                int nearWhiteCount,
                int nonWhiteCount,
                int nonWhitePermille,
                int paleBackgroundCount,
                int paleBackgroundPermille,
                int colorfulCount,
                int colorfulPermille,
                int hash) {
            this.sampleCount = sampleCount;
            this.nearWhiteCount = nearWhiteCount;
            this.nonWhiteCount = nonWhiteCount;
            this.nonWhitePermille = nonWhitePermille;
            this.paleBackgroundCount = paleBackgroundCount;
            this.paleBackgroundPermille = paleBackgroundPermille;
            this.colorfulCount = colorfulCount;
            this.colorfulPermille = colorfulPermille;
            this.hash = hash;
        }

        public static ViewportSample empty() {
            return new ViewportSample(0, 0, 0, 0, 0, 0, 0, 0, 0);
        }

        public String toLogString() {
            return "samples=" + sampleCount
                    + ", nearWhite=" + nearWhiteCount
                    + ", nonWhite=" + nonWhiteCount
                    + ", nonWhitePermille=" + nonWhitePermille
                    + ", paleBackground=" + paleBackgroundCount
                    + ", paleBackgroundPermille=" + paleBackgroundPermille
                    + ", colorful=" + colorfulCount
                    + ", colorfulPermille=" + colorfulPermille
                    + ", hash=" + hash;
        }
    }

    /**
     * Runs one request across attempts. It hides fixed elements once, starts a GestureCaptureHost
     * per attempt and stands between that host and the caller's callback. When a host discards its
     * attempt because the content grew, the coordinator scrolls back to the top and waits until
     * the content height stops changing. It then starts a new host with the tallest measurement.
     * Whatever ends the request first, a bitmap or an error, sets completed; the stabilize script
     * is then undone and later results are dropped.
     */
    public static final class GestureCaptureCoordinator {
        private final WebView webView;
        private final float bitmapScale;
        private final int width;
        private final int height;
        private final int originalSx;
        private final int originalSy;
        /**
         * Scrollbar settings read before a host turns them off, so fail() can put them back even
         * when it runs between attempts.
         */
        private final boolean originalVerticalScrollBarEnabled;
        private final boolean originalHorizontalScrollBarEnabled;
        private final String requestId;
        private final CaptureCallback callback;

        /**
         * Restarts done so far; each host receives it and passes it to
         * resolveGestureContentGrowthAction.
         */
        private int retryIndex;
        /**
         * Set when the bitmap or the error has been passed on; every later callback checks it and
         * stops.
         */
        private boolean completed;

        public GestureCaptureCoordinator(
                WebView webView,
                float bitmapScale,
                int width,
                int height,
                int originalSx,
                int originalSy,
                String requestId,
                CaptureCallback callback) {
            this.webView = webView;
            this.bitmapScale = bitmapScale;
            this.width = width;
            this.height = height;
            this.originalSx = originalSx;
            this.originalSy = originalSy;
            this.originalVerticalScrollBarEnabled = webView.isVerticalScrollBarEnabled();
            this.originalHorizontalScrollBarEnabled = webView.isHorizontalScrollBarEnabled();
            this.requestId = requestId;
            this.callback = callback;
        }

        /**
         * Hides fixed and sticky elements and switches lazy images to eager, then starts the first
         * attempt after a render wait of GESTURE_AFTER_STABILIZE_RENDER_DELAY_MS. The script reply
         * is only logged. An error from it does not stop the capture; the attempt then runs with
         * those elements still visible.
         */
        public void start(ScrollInfo initialInfo) {
            try {
                webView.evaluateJavascript(STABILIZE_SCRIPT, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(final String value) {
                        LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_STABILIZE result=" + sanitizeForLog(value));
                    }
                });
            } catch (final Throwable error) {
                LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_STABILIZE_ERROR", error);
            }

            waitForWebViewRender(webView, new Runnable() {
                @Override
                public void run() {
                    startAttempt(initialInfo);
                }
            }, GESTURE_AFTER_STABILIZE_RENDER_DELAY_MS);
        }

        /**
         * Starts a host for the current retryIndex with the given measurement. The host's growth
         * callback leads to restartAfterContentGrowth, and its result callbacks complete this
         * coordinator.
         */
        private void startAttempt(final ScrollInfo initialInfo) {
            if (completed) {
                return;
            }
            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_ATTEMPT_START retryCount=" + retryIndex
                    + ", contentHeight=" + initialInfo.contentHeight);
            startGesture(
                    webView,
                    bitmapScale,
                    width,
                    height,
                    originalSx,
                    originalSy,
                    initialInfo,
                    retryIndex,
                    requestId,
                    new GestureContentGrowthCallback() {
                        @Override
                        public void onContentGrowth(ScrollInfo latestInfo) {
                            restartAfterContentGrowth(latestInfo);
                        }
                    },
                    new CaptureCallback() {
                        @Override
                        public void onCaptureStarted() {
                            // Forwarded from each attempt, so the caller can hear it again after a
                            // restart.
                            callback.onCaptureStarted();
                        }

                        // A bitmap that arrives after the request has ended has no receiver, so it
                        // is recycled here. Otherwise the fixed elements are shown again before
                        // the bitmap, or null for an invalid plan, goes to the caller; the host
                        // has already put back the scroll state.
                        @Override
                        public void onCaptured(Bitmap bitmap) {
                            if (completed) {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                return;
                            }
                            completed = true;
                            restoreStabilize();
                            callback.onCaptured(bitmap);
                        }

                        @Override
                        public void onError(Throwable error) {
                            fail(error);
                        }
                    }
            );
        }

        /**
         * Begins the next attempt after a host discarded its own. The host has already restored
         * the starting scroll, so the target is scrolled to the top again. In window mode the view
         * is also scrolled natively to the reported position, converted by the latest plan. After
         * a render wait, the content height is polled until it stays put.
         */
        private void restartAfterContentGrowth(ScrollInfo latestInfo) {
            if (completed) {
                return;
            }
            retryIndex++;
            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_CONTENT_GROWTH_RESTART retryCount=" + retryIndex
                    + ", latestContentHeight=" + latestInfo.contentHeight);
            // Built only to convert the reset position to view pixels.
            final CapturePlan plan = CapturePlan.create(latestInfo, width, height);
            scrollToCssYWithResult(webView, 0, new ScrollResultCallback() {
                @Override
                public void onScrolled(ScrollResult result) {
                    if (completed) {
                        return;
                    }
                    int requestedNativeY = resolveNativeWindowScrollY(plan, result.targetType, result.scrollY);
                    if (requestedNativeY >= 0) {
                        webView.scrollTo(webView.getScrollX(), requestedNativeY);
                    }
                    webView.invalidate();
                    waitForWebViewRender(webView, new Runnable() {
                        @Override
                        public void run() {
                            // A last height of -1 makes the first reading serve only as the
                            // reference.
                            waitForStableContent(latestInfo, -1, 0, 0L);
                        }
                    }, GESTURE_AFTER_RESET_RENDER_DELAY_MS);
                }
            });
        }

        /**
         * Polls the page every GESTURE_CONTENT_STABLE_POLL_INTERVAL_MS. The next attempt starts
         * once the planned content height has repeated for two readings after the first, or once
         * GESTURE_CONTENT_STABLE_MAX_WAIT_MS of polling have been counted. Readings of 9000, 9400,
         * 9400 and 9400 give stable counts 0, 0, 1 and 2, so the attempt starts at the fourth
         * reading with 9400. It uses the tallest measurement seen, including the one that caused
         * the restart.
         */
        private void waitForStableContent(
                final ScrollInfo previousInfo,
                final int lastContentHeight,
                final int stableSampleCount,
                final long waitedMs) {
            if (completed) {
                return;
            }
            collectScrollInfo(webView, width, height, requestId, new ScrollInfoCallback() {
                @Override
                public void onInfo(ScrollInfo currentInfo) {
                    if (completed) {
                        return;
                    }
                    try {
                        CapturePlan currentPlan = CapturePlan.create(currentInfo, width, height);
                        int currentContentHeight = currentPlan.contentHeight;
                        int nextStableSampleCount = resolveGestureContentStableSampleCount(
                                lastContentHeight,
                                currentContentHeight,
                                stableSampleCount
                        );
                        // Ties keep the earlier measurement.
                        ScrollInfo selectedInfo = pickLargerContentInfo(previousInfo, currentInfo, width, height);
                        CapturePlan selectedPlan = CapturePlan.create(selectedInfo, width, height);
                        boolean shouldWait = shouldWaitForGestureContentStable(nextStableSampleCount, waitedMs);
                        LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_CONTENT_STABLE_SAMPLE retryCount=" + retryIndex
                                + ", waitedMs=" + waitedMs
                                + ", currentContentHeight=" + currentContentHeight
                                + ", largestContentHeight=" + selectedPlan.contentHeight
                                + ", previousContentHeight=" + lastContentHeight
                                + ", stableSamples=" + nextStableSampleCount
                                + ", shouldWait=" + shouldWait);
                        if (!shouldWait) {
                            startAttempt(selectedInfo);
                            return;
                        }

                        final long nextWaitedMs = waitedMs + GESTURE_CONTENT_STABLE_POLL_INTERVAL_MS;
                        final int nextLastContentHeight = currentContentHeight;
                        final int nextStableSampleCountFinal = nextStableSampleCount;
                        final ScrollInfo nextPreviousInfoFinal = selectedInfo;
                        Runnable retry = new Runnable() {
                            @Override
                            public void run() {
                                waitForStableContent(
                                        nextPreviousInfoFinal,
                                        nextLastContentHeight,
                                        nextStableSampleCountFinal,
                                        nextWaitedMs
                                );
                            }
                        };
                        // When postDelayed reports failure, the next poll runs at once instead of
                        // stopping the wait.
                        if (!webView.postDelayed(retry, GESTURE_CONTENT_STABLE_POLL_INTERVAL_MS)) {
                            retry.run();
                        }
                    } catch (final Throwable error) {
                        fail(error);
                    }
                }
            });
        }

        /**
         * Undoes the stabilize script; the reply is only logged and errors are ignored.
         */
        private void restoreStabilize() {
            try {
                webView.evaluateJavascript(RESTORE_STABILIZE_SCRIPT, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(final String value) {
                        LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_RESTORE_STABILIZE result=" + sanitizeForLog(value));
                    }
                });
            } catch (final Throwable error) {
                LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_RESTORE_STABILIZE_ERROR", error);
            }
        }

        /**
         * Ends the request with an error, only once. It undoes the stabilize script and puts back
         * the saved scroll positions in the page and in the view, then the scrollbar settings,
         * before onError runs. Reached from a host error or from a failure while waiting for the
         * content to settle.
         */
        private void fail(Throwable error) {
            if (completed) {
                return;
            }
            completed = true;
            restoreStabilize();
            try {
                webView.evaluateJavascript(RESTORE_SCROLL_SCRIPT, null);
            } catch (final Throwable ignored) {
                // Best-effort cleanup only.
            }
            try {
                webView.scrollTo(originalSx, originalSy);
                webView.setVerticalScrollBarEnabled(originalVerticalScrollBarEnabled);
                webView.setHorizontalScrollBarEnabled(originalHorizontalScrollBarEnabled);
                webView.invalidate();
            } catch (final Throwable ignored) {
                // Best-effort cleanup only.
            }
            callback.onError(error);
        }
    }

    /**
     * Carries out one attempt: scroll to the top, then per step let rendering and scrolling
     * settle, measure, copy the viewport into testBitmap and draw its new rows into the output
     * bitmap, then swipe up for the next step. It stops when the stitched rows reach the content
     * height, the step limit is hit, a frame is invalid or scrolling stalls twice. Before
     * finishing and at each measurement it checks whether the content has grown; if so, it
     * discards its bitmaps and hands the newer measurement to the coordinator.
     */
    public static final class GestureCaptureHost {
        private final WebView webView;
        private final float bitmapScale;
        private final int width;
        private final int height;
        private final int originalSx;
        private final int originalSy;
        private final CapturePlan plan;
        /**
         * Step limit from resolveGestureMaxSteps, at least 1.
         */
        private final int maxSteps;
        /**
         * Output width: the view width times bitmapScale, rounded up.
         */
        private final int bitmapWidth;
        /**
         * Output bitmap covering the whole plan; it is recycled on failure or abort and handed to
         * the callback on success.
         */
        private final Bitmap bitmap;
        /**
         * One capture of the whole view at view resolution, reused at each step and recycled when
         * the host ends.
         */
        private final Bitmap testBitmap;
        private final Canvas testCanvas;
        private final Canvas canvas;
        private final boolean originalVerticalScrollBarEnabled;
        private final boolean originalHorizontalScrollBarEnabled;
        private final String requestId;
        private final CaptureCallback callback;

        /**
         * Steps taken, including steps whose slice was skipped because its rows were already
         * stitched.
         */
        private int stepIndex;
        /**
         * Stalled swipes in a row; a second one ends the attempt.
         */
        private int noProgressCount;
        /**
         * Scroll offset of the last processed step; -1 before the first, which turns the stall
         * check off.
         */
        private int lastActualScrollY = -1;
        /**
         * Content row, in view pixels without the top inset, down to which the output is filled;
         * new slices start at it or, at a seam, above it.
         */
        private int lastStitchedBottom;
        /**
         * The area above an element target is copied only once, from the first capture.
         */
        private boolean topInsetDrawn;
        private boolean completed;
        /**
         * A finish is waiting for its last measurement; any further finish call meanwhile is
         * ignored.
         */
        private boolean finishing;
        private boolean captureStartedNotified;
        /**
         * Rectangles reused by drawViewportSlice.
         */
        private final Rect src = new Rect();
        private final RectF dst = new RectF();
        private final int retryIndex;
        private final GestureContentGrowthCallback contentGrowthCallback;

        /**
         * Allocates both bitmaps and hides the scrollbars for the attempt; restoreWebViewState
         * sets them back to the values read here. With a 1080 × 2000 view, a plan base height of
         * 7890 and bitmapScale 0.5, the output is 540 × 3945 and takes 4,260,600 bytes in RGB_565.
         * The viewport bitmap takes 4,320,000 bytes. The output starts white, so rows never drawn
         * stay white.
         */
        public GestureCaptureHost(
                WebView webView,
                float bitmapScale,
                int width,
                int height,
                int originalSx,
                int originalSy,
                CapturePlan plan,
                int retryIndex,
                String requestId,
                GestureContentGrowthCallback contentGrowthCallback,
                CaptureCallback callback) {
            this.webView = webView;
            this.bitmapScale = bitmapScale;
            this.width = width;
            this.height = height;
            this.plan = plan;
            this.bitmapWidth = resolveScaledDimension(width, bitmapScale);
            int bitmapHeight = resolveScaledDimension(plan.bitmapBaseHeight, bitmapScale);
            this.bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
            this.testBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            this.testCanvas = new Canvas(testBitmap);
            this.canvas = new Canvas(bitmap);
            this.originalSx = originalSx;
            this.originalSy = originalSy;
            this.originalVerticalScrollBarEnabled = webView.isVerticalScrollBarEnabled();
            this.originalHorizontalScrollBarEnabled = webView.isHorizontalScrollBarEnabled();
            this.requestId = requestId;
            this.contentGrowthCallback = contentGrowthCallback;
            this.callback = callback;
            this.maxSteps = Math.max(1, resolveGestureMaxSteps(plan.contentHeight, plan.captureViewportHeight));
            this.retryIndex = retryIndex;

            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            canvas.drawColor(Color.WHITE);
            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_BITMAP_ALLOCATED output=" + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + ", outputBytes=" + bitmap.getByteCount()
                    + ", viewportBytes=" + testBitmap.getByteCount()
                    + ", maxSteps=" + maxSteps);
        }

        /**
         * Starts with a scroll to the top; later steps are driven by the callbacks below.
         */
        public void start() {
            resetToTop();
        }

        /**
         * Scrolls the target to CSS 0. In window mode it also scrolls the view natively to the
         * reported position converted to view pixels, so both offsets agree before the first
         * frame. After a render wait of GESTURE_AFTER_RESET_RENDER_DELAY_MS and settling, the
         * first step is measured and captured.
         */
        private void resetToTop() {
            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_RESET_SCROLL requestedScrollY=0");
            scrollToCssYWithResult(webView, 0, new ScrollResultCallback() {
                @Override
                public void onScrolled(ScrollResult result) {
                    if (completed) {
                        return;
                    }
                    int beforeNativeScrollY = webView.getScrollY();
                    int requestedNativeY = resolveNativeWindowScrollY(plan, result.targetType, result.scrollY);
                    if (requestedNativeY >= 0) {
                        webView.scrollTo(webView.getScrollX(), requestedNativeY);
                    }
                    int afterNativeScrollY = webView.getScrollY();
                    LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_RESET_SCROLLED actualCssScrollY=" + result.scrollY
                            + ", targetType=" + result.targetType
                            + ", nativeScrollYBefore=" + beforeNativeScrollY
                            + ", requestedNativeScrollY=" + requestedNativeY
                            + ", nativeScrollYAfter=" + afterNativeScrollY
                            + ", rootTop=" + result.rootTop
                            + ", pageYOffset=" + result.pageYOffset
                            + ", documentElementScrollTop=" + result.documentElementScrollTop
                            + ", bodyScrollTop=" + result.bodyScrollTop
                            + ", scrollingElement=" + sanitizeForLog(result.scrollingElementTag)
                            + ", scrollingElementScrollTop=" + result.scrollingElementScrollTop
                            + ", elementScrollTop=" + result.elementScrollTop);
                    webView.invalidate();
                    waitForWebViewRender(webView, new Runnable() {
                        @Override
                        public void run() {
                            waitForGestureRenderReady("reset", new Runnable() {
                                @Override
                                public void run() {
                                    collectAndCaptureCurrentStep();
                                }
                            });
                        }
                    }, GESTURE_AFTER_RESET_RENDER_DELAY_MS);
                }
            });
        }

        /**
         * One step: measure, check for growth, derive the scroll offset and the frame, then
         * finish, swipe again without capturing, or capture and move on. The frame comes from the
         * measured offset rather than from stepIndex, so a swipe that scrolled more or less than
         * planned still puts its rows in the right place.
         */
        private void collectAndCaptureCurrentStep() {
            if (completed) {
                return;
            }
            collectScrollInfo(webView, width, height, requestId, new ScrollInfoCallback() {
                @Override
                public void onInfo(ScrollInfo info) {
                    if (completed) {
                        return;
                    }

                    try {
                        if (handleContentGrowth(info)) {
                            return;
                        }
                        int actualViewScrollY = resolveGestureActualScrollY(plan, info,
                                webView.getScrollY());
                        GestureFrame frame = resolveGestureFrame(actualViewScrollY, plan.contentHeight,
                                plan.captureViewportHeight);
                        LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_STEP index=" + stepIndex
                                + ", actualViewScrollY=" + actualViewScrollY
                                + ", nativeScrollY=" + webView.getScrollY()
                                + ", frameValid=" + frame.valid
                                + ", destinationTop=" + frame.destinationTop
                                + ", drawHeight=" + frame.drawHeight
                                + ", stitchedBottom=" + lastStitchedBottom
                                + ", maxSteps=" + maxSteps
                                + ", type=" + (info.element ? "element" : "window")
                                + ", originalScrollY=" + info.originalScrollY
                                + ", rootTop=" + info.rootTop
                                + ", bestScrollTop=" + info.bestScrollTop
                                + ", contentHeight=" + info.contentHeight);
                        logScrollDiagnostics(requestId, "GESTURE_STEP_" + stepIndex, info);
                        // An offset at or past the content end leaves nothing to capture.
                        if (!frame.valid) {
                            finish();
                            return;
                        }
                        // Two stalls in a row, or a stall once the step limit is reached, end the
                        // attempt. A single stall gets one more swipe, and its frame is not
                        // captured, since it shows almost the same rows as the last one.
                        if (isStalled(actualViewScrollY)) {
                            noProgressCount++;
                            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_NO_PROGRESS index=" + stepIndex
                                    + ", actualViewScrollY=" + actualViewScrollY
                                    + ", lastActualScrollY=" + lastActualScrollY
                                    + ", noProgressCount=" + noProgressCount);
                            if (noProgressCount > 1 || stepIndex >= maxSteps) {
                                finish();
                                return;
                            }
                            dispatchNextGesture(actualViewScrollY);
                            return;
                        }
                        noProgressCount = 0;
                        // stepIndex and lastActualScrollY only change after the slice has been
                        // drawn or skipped, so the stall check compares with the last processed
                        // offset.
                        captureFrame(frame, actualViewScrollY, info, new Runnable() {
                            @Override
                            public void run() {
                                if (completed) {
                                    return;
                                }
                                stepIndex++;
                                lastActualScrollY = actualViewScrollY;
                                // Filling the output down to the content height ends the attempt
                                // even when steps remain.
                                if (lastStitchedBottom >= plan.contentHeight) {
                                    finish();
                                    return;
                                }
                                if (stepIndex >= maxSteps) {
                                    LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_MAX_STEPS_REACHED"
                                            + " steps=" + stepIndex
                                            + ", maxSteps=" + maxSteps
                                            + ", lastStitchedBottom=" + lastStitchedBottom
                                            + ", contentHeight=" + plan.contentHeight);
                                    finish();
                                    return;
                                }
                                dispatchNextGesture(actualViewScrollY);
                            }
                        });
                    } catch (final Throwable error) {
                        fail(error);
                    }
                }
            });
        }

        /**
         * Draws the part of the current view that lies below lastStitchedBottom. When the whole
         * frame was already stitched, nothing is copied and next runs at once. Otherwise the
         * viewport is copied and up to three parts are drawn: the top inset (element mode, first
         * time only), the slice, possibly moved up to a seam, and the bottom inset at the last
         * slice. Then next runs.
         */
        private void captureFrame(GestureFrame frame, int actualViewScrollY, ScrollInfo info, Runnable next) {
            // In element mode the capture viewport starts captureTop rows down the view; in window
            // mode it is the whole view.
            int sourceTop = plan.element ? plan.captureTop : 0;
            GestureDrawSlice slice = resolveGestureDrawSlice(frame, lastStitchedBottom, sourceTop, height, false);
            if (!slice.valid) {
                LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_SLICE_SKIP index=" + stepIndex
                        + ", actualViewScrollY=" + actualViewScrollY
                        + ", frameDestinationTop=" + frame.destinationTop
                        + ", frameDrawHeight=" + frame.drawHeight
                        + ", lastStitchedBottom=" + lastStitchedBottom
                        + ", sourceTop=" + sourceTop);
                next.run();
                return;
            }

            notifyCaptureStarted();
            captureViewportBitmap(new GestureViewportCaptureCallback() {
                @Override
                public void onCaptured(String captureSource) {
                    if (completed) {
                        return;
                    }
                    try {
                        // Copies the rows above the element from the first capture, so an area
                        // above the element appears once, at the top of the output.
                        if (plan.element && !topInsetDrawn && plan.topInset > 0) {
                            drawViewportSlice(0, 0, plan.topInset);
                            topInsetDrawn = true;
                        }

                        GestureDrawSlice drawSlice = slice;
                        int overlapTop = frame.destinationTop;
                        int overlapBottom = lastStitchedBottom;
                        // When the new frame starts above lastStitchedBottom, the two overlap. The
                        // seam moves up to the row where old and new pixels agree best, and the
                        // slice is drawn from there so the join falls on matching rows. Without a
                        // row whose neighbourhood matches within GESTURE_SEAM_SAFE_MEAN_DIFF, the
                        // cut stays at lastStitchedBottom.
                        if (overlapTop < overlapBottom) {
                            int[] rowMeans = computeOverlapRowMeanDiffs(overlapTop, overlapBottom, frame.destinationTop, sourceTop);
                            GestureSeam seam = resolveGestureSeam(frame.destinationTop, lastStitchedBottom, rowMeans);
                            int effectiveSeamBottom = seam.seamBottom;
                            if (effectiveSeamBottom != lastStitchedBottom) {
                                GestureDrawSlice seamSlice = resolveGestureDrawSlice(frame, effectiveSeamBottom, sourceTop, height, false);
                                if (seamSlice.valid) {
                                    drawSlice = seamSlice;
                                } else {
                                    effectiveSeamBottom = lastStitchedBottom;
                                }
                            }
                            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_SEAM"
                                    + " index=" + stepIndex
                                    + ", overlapTop=" + frame.destinationTop
                                    + ", hardCutBottom=" + lastStitchedBottom
                                    + ", seamBottom=" + effectiveSeamBottom
                                    + ", safe=" + seam.safe
                                    + ", matchedDiff=" + seam.matchedDiff
                                    + (seam.safe ? "" : " GESTURE_SEAM_FALLBACK_HARD_CUT"));
                        }

                        // The three samples below only go to the log.
                        int outputDestinationTop = getDestinationTop(drawSlice.destinationTop);
                        ViewportSample testSample = sampleBitmapArea(testBitmap, 0, 0, width, height);
                        ViewportSample cropSample = sampleBitmapArea(testBitmap, 0, sourceTop, width, sourceTop + Math.min(frame.drawHeight, height - sourceTop));
                        ViewportSample drawSample = sampleBitmapArea(testBitmap, 0, drawSlice.sourceTop, width, drawSlice.sourceTop + drawSlice.drawHeight);
                        LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_FRAME_SAMPLE index=" + stepIndex
                                + ", actualViewScrollY=" + actualViewScrollY
                                + ", nativeScrollY=" + webView.getScrollY()
                                + ", captureSource=" + captureSource
                                + ", sourceTop=" + sourceTop
                                + ", destinationTop=" + getDestinationTop(frame.destinationTop)
                                + ", drawHeight=" + Math.min(frame.drawHeight, height - sourceTop)
                                + ", viewportSample={" + testSample.toLogString() + "}"
                                + ", frameSample={" + cropSample.toLogString() + "}"
                                + ", type=" + (info.element ? "element" : "window"));
                        LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_NEW_REGION_SAMPLE index=" + stepIndex
                                + ", sourceTop=" + drawSlice.sourceTop
                                + ", destinationTop=" + outputDestinationTop
                                + ", drawHeight=" + drawSlice.drawHeight
                                + ", lastStitchedBottomBefore=" + lastStitchedBottom
                                + ", sample={" + drawSample.toLogString() + "}");
                        drawViewportSlice(drawSlice.sourceTop, outputDestinationTop, drawSlice.drawHeight);
                        // Every slice of a frame ends at the frame's bottom whatever its start, so
                        // the mark moves to that row; max keeps it from moving back.
                        lastStitchedBottom = Math.max(lastStitchedBottom, safeAdd(drawSlice.destinationTop, drawSlice.drawHeight));

                        ViewportSample outputSample = sampleOutputBitmapArea(outputDestinationTop, drawSlice.drawHeight);
                        LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_STITCH_SAMPLE index=" + stepIndex
                                + ", destinationTop=" + outputDestinationTop
                                + ", drawHeight=" + drawSlice.drawHeight
                                + ", stitchedBottom=" + lastStitchedBottom
                                + ", sample={" + outputSample.toLogString() + "}");
                        // When this slice reaches the content end in element mode, the rows below
                        // the element in the current view are copied under the content, filling
                        // the bottomInset rows the plan reserved.
                        if (plan.element
                                && drawSlice.destinationTop + drawSlice.drawHeight >= plan.contentHeight
                                && plan.bottomInset > 0) {
                            drawViewportSlice(
                                    plan.captureTop + plan.captureViewportHeight,
                                    plan.topInset + plan.contentHeight,
                                    plan.bottomInset
                            );
                        }
                        next.run();
                    } catch (final Throwable error) {
                        fail(error);
                    }
                }
            });
        }

        /**
         * Copies what the WebView shows on screen into testBitmap. On Android 8.0 and later, with
         * the view attached and its Activity window found, PixelCopy reads the window area under
         * the view, and the listener runs on the main looper. In every other case, and after a
         * PixelCopy failure or error, the view is drawn into testCanvas instead. The capture
         * source string only goes to the log.
         */
        private void captureViewportBitmap(final GestureViewportCaptureCallback callback) {
            // Cleared to white before each copy so nothing from the previous step remains.
            testBitmap.eraseColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && webView.isAttachedToWindow()) {
                Activity activity = getActivityFromContext(webView.getContext());
                Window window = activity == null ? null : activity.getWindow();
                if (window != null) {
                    int[] location = new int[2];
                    webView.getLocationInWindow(location);
                    final Rect rect = new Rect(location[0], location[1], location[0] + width, location[1] + height);
                    if (rect.width() > 0 && rect.height() > 0) {
                        try {
                            PixelCopy.request(window, rect, testBitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                                @Override
                                public void onPixelCopyFinished(final int result) {
                                    if (completed) {
                                        return;
                                    }
                                    if (result == PixelCopy.SUCCESS) {
                                        LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_PIXEL_COPY success"
                                                + " rect=" + rect.left + "," + rect.top + "-" + rect.right + "," + rect.bottom);
                                        callback.onCaptured("pixelCopy");
                                        return;
                                    }
                                    LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_PIXEL_COPY_FAIL"
                                            + " result=" + result
                                            + ", rect=" + rect.left + "," + rect.top + "-" + rect.right + "," + rect.bottom);
                                    captureViewportByDraw("draw-pixelcopy-fail-" + result, callback);
                                }
                            }, new Handler(Looper.getMainLooper()));
                            return;
                        } catch (final Throwable error) {
                            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_PIXEL_COPY_ERROR"
                                    + " rect=" + rect.left + "," + rect.top + "-" + rect.right + "," + rect.bottom, error);
                            captureViewportByDraw("draw-pixelcopy-error", callback);
                            return;
                        }
                    }
                    captureViewportByDraw("draw-empty-window-rect", callback);
                    return;
                }
                captureViewportByDraw("draw-no-window", callback);
                return;
            }

            captureViewportByDraw(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "draw-detached" : "draw-sdk", callback);
        }

        /**
         * Fallback path: clears testBitmap, draws the view into it synchronously and reports at
         * once.
         */
        private void captureViewportByDraw(String captureSource, GestureViewportCaptureCallback callback) {
            testBitmap.eraseColor(Color.WHITE);
            webView.draw(testCanvas);
            callback.onCaptured(captureSource);
        }

        /**
         * Swipes up, waits GESTURE_AFTER_SCROLL_RENDER_DELAY_MS for rendering, then waits for the
         * scroll to settle and measures the next step. Whether the touch was handled is only
         * logged; progress is judged from the next measurement.
         */
        private void dispatchNextGesture(final int actualViewScrollY) {
            final int beforeNativeScrollY = webView.getScrollY();
            dispatchSlowSwipeUp(new GestureDispatchCallback() {
                @Override
                public void onDispatched(boolean handled) {
                    LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_TOUCH index=" + stepIndex
                            + ", handled=" + handled
                            + ", beforeActualViewScrollY=" + actualViewScrollY
                            + ", beforeNativeScrollY=" + beforeNativeScrollY
                            + ", afterDispatchNativeScrollY=" + webView.getScrollY()
                            + ", distanceRatio=" + GESTURE_SCROLL_DISTANCE_RATIO
                            + ", durationMs=" + GESTURE_DURATION_MS);
                    waitForWebViewRender(webView, new Runnable() {
                        @Override
                        public void run() {
                            if (completed) {
                                return;
                            }
                            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_SCROLLED index=" + stepIndex
                                    + ", beforeNativeScrollY=" + beforeNativeScrollY
                                    + ", afterWaitNativeScrollY=" + webView.getScrollY());
                            waitForGestureRenderReady("scroll", new Runnable() {
                                @Override
                                public void run() {
                                    collectAndCaptureCurrentStep();
                                }
                            });
                        }
                    }, GESTURE_AFTER_SCROLL_RENDER_DELAY_MS);
                }
            });
        }

        /**
         * Posts a slow upward swipe at the horizontal centre. Down is at 78% of the height, then
         * GESTURE_MOVE_STEPS moves follow, evenly spread over GESTURE_DURATION_MS, and up comes
         * GESTURE_SCROLL_DISTANCE_RATIO of the height higher. For a 2000 px view, down is at 1560
         * and up at 560. The first move comes after round(650 / 13) = 50 ms at about 1483, the
         * twelfth after 600 ms at about 637, and the up after 650 ms. The callback runs right
         * after the up event.
         */
        private void dispatchSlowSwipeUp(final GestureDispatchCallback callback) {
            final long startTime = SystemClock.uptimeMillis();
            final float x = width * 0.5f;
            final float startY = height * 0.78f;
            final float endY = Math.max(1f, startY - Math.max(1f, height * GESTURE_SCROLL_DISTANCE_RATIO));
            // An array so the posted runnables can OR their results into one value; it ends true
            // if any event was consumed.
            final boolean[] handled = new boolean[]{false};

            postGestureEvent(0L, new Runnable() {
                @Override
                public void run() {
                    handled[0] |= dispatchMotionEvent(MotionEvent.ACTION_DOWN, startTime,
                            SystemClock.uptimeMillis(), x, startY);
                }
            });
            for (int step = 1; step <= GESTURE_MOVE_STEPS; step++) {
                final float progress = step / (float) (GESTURE_MOVE_STEPS + 1);
                final long delay = Math.round(GESTURE_DURATION_MS * progress);
                final float y = startY + ((endY - startY) * progress);
                postGestureEvent(delay, new Runnable() {
                    @Override
                    public void run() {
                        handled[0] |= dispatchMotionEvent(MotionEvent.ACTION_MOVE, startTime,
                                SystemClock.uptimeMillis(), x, y);
                    }
                });
            }
            postGestureEvent(GESTURE_DURATION_MS, new Runnable() {
                @Override
                public void run() {
                    handled[0] |= dispatchMotionEvent(MotionEvent.ACTION_UP, startTime,
                            SystemClock.uptimeMillis(), x, endY);
                    webView.invalidate();
                    if (callback != null) {
                        callback.onDispatched(handled[0]);
                    }
                }
            });
        }

        /**
         * Runs the event now for a zero delay, otherwise after delayMs, or at once when
         * postDelayed reports failure. Once the host has completed, the event is skipped, so no
         * touch reaches the page after the attempt has ended.
         */
        private void postGestureEvent(long delayMs, final Runnable event) {
            Runnable guarded = new Runnable() {
                @Override
                public void run() {
                    if (!completed) {
                        event.run();
                    }
                }
            };
            if (delayMs <= 0L) {
                guarded.run();
                return;
            }
            if (!webView.postDelayed(guarded, delayMs)) {
                guarded.run();
            }
        }

        /**
         * All events of one swipe share startTime as their down time, which ties them into one
         * gesture; the event is recycled after dispatch.
         */
        private boolean dispatchMotionEvent(int action, long startTime, long eventTime, float x, float y) {
            MotionEvent event = MotionEvent.obtain(startTime, eventTime, action, x, y, 0);
            try {
                return webView.dispatchTouchEvent(event);
            } finally {
                event.recycle();
            }
        }

        /**
         * A step counts as stalled when the offset grew by no more than GESTURE_STALL_TOLERANCE_PX
         * since the last processed step: from 1000, 1003 is stalled and 1004 is not.
         */
        private boolean isStalled(int actualViewScrollY) {
            return lastActualScrollY >= 0 && actualViewScrollY <= lastActualScrollY + GESTURE_STALL_TOLERANCE_PX;
        }

        /**
         * Tells the caller once per host, before its first viewport copy.
         */
        private void notifyCaptureStarted() {
            if (captureStartedNotified) {
                return;
            }
            captureStartedNotified = true;
            callback.onCaptureStarted();
        }

        /**
         * Ends the attempt after one last measurement, so content that grew during the final steps
         * still leads to a restart instead of a short bitmap.
         */
        private void finish() {
            if (completed || finishing) {
                return;
            }
            finishing = true;
            collectScrollInfo(webView, width, height, requestId, new ScrollInfoCallback() {
                @Override
                public void onInfo(ScrollInfo info) {
                    if (completed) {
                        return;
                    }
                    try {
                        finishing = false;
                        if (handleContentGrowth(info)) {
                            return;
                        }
                        completeFinish();
                    } catch (final Throwable error) {
                        fail(error);
                    }
                }
            });
        }

        /**
         * Returns true when the latest measurement has ended this step. On growth the attempt is
         * discarded for a restart, or it fails for a FAIL action. On false, the caller goes on
         * with the current plan.
         */
        private boolean handleContentGrowth(ScrollInfo info) {
            GestureContentGrowthAction action = resolveGestureContentGrowthAction(
                    plan, info, width, height, retryIndex);
            if (action == GestureContentGrowthAction.CONTINUE) {
                return false;
            }

            CapturePlan latestPlan = CapturePlan.create(info, width, height);
            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_CONTENT_HEIGHT_GREW retryCount=" + retryIndex
                    + ", action=" + action
                    + ", plannedContentHeight=" + plan.contentHeight
                    + ", latestContentHeight=" + latestPlan.contentHeight
                    + ", latestCssContentHeight=" + info.contentHeight
                    + ", stepIndex=" + stepIndex);
            if (action == GestureContentGrowthAction.FAIL) {
                fail(new IllegalStateException("WebView content height kept growing after "
                        + MAX_GESTURE_CONTENT_GROWTH_RETRIES + " retries"));
            } else {
                abortForContentGrowth(info);
            }
            return true;
        }

        /**
         * Discards this attempt. It puts back the scroll state and scrollbars, recycles both
         * bitmaps, and passes the measurement that showed growth to the coordinator, which starts
         * the next attempt.
         */
        private void abortForContentGrowth(ScrollInfo latestInfo) {
            if (completed) {
                return;
            }
            completed = true;
            restoreWebViewState();
            recycleViewportBitmap();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_ATTEMPT_DISCARDED retryCount=" + retryIndex
                    + ", frames=" + stepIndex
                    + ", lastStitchedBottom=" + lastStitchedBottom);
            contentGrowthCallback.onContentGrowth(latestInfo);
        }

        /**
         * Successful end: puts back the view state and frees the viewport bitmap, then passes the
         * output bitmap to the callback, which owns it from then on.
         */
        private void completeFinish() {
            if (completed) {
                return;
            }
            completed = true;
            restoreWebViewState();
            recycleViewportBitmap();
            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_FINISH bitmap=" + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + ", bytes=" + bitmap.getByteCount()
                    + ", frames=" + stepIndex
                    + ", lastStitchedBottom=" + lastStitchedBottom
                    + ", contentHeight=" + plan.contentHeight);
            callback.onCaptured(bitmap);
        }

        /**
         * Failed end: puts back the view state, recycles both bitmaps and reports the error; later
         * callbacks find completed set.
         */
        private void fail(Throwable error) {
            if (completed) {
                return;
            }
            completed = true;
            restoreWebViewState();
            recycleViewportBitmap();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_FAIL", error);
            callback.onError(error);
        }

        /**
         * Each step runs in its own try, so a failure in one does not skip the others. The order
         * is the page positions saved by COLLECT_SCROLL_INFO_SCRIPT, then the native offsets saved
         * before the request, then the scrollbar settings.
         */
        private void restoreWebViewState() {
            try {
                webView.evaluateJavascript(RESTORE_SCROLL_SCRIPT, null);
            } catch (final Throwable ignored) {
                // Best-effort cleanup only.
            }
            try {
                webView.scrollTo(originalSx, originalSy);
            } catch (final Throwable ignored) {
                // Best-effort cleanup only.
            }
            try {
                webView.setVerticalScrollBarEnabled(originalVerticalScrollBarEnabled);
                webView.setHorizontalScrollBarEnabled(originalHorizontalScrollBarEnabled);
                webView.invalidate();
            } catch (final Throwable ignored) {
                // Best-effort cleanup only.
            }
        }

        private void recycleViewportBitmap() {
            if (!testBitmap.isRecycled()) {
                testBitmap.recycle();
            }
        }

        /**
         * Copies rows sourceTop to sourceTop + drawHeight of the viewport bitmap, full width, into
         * the output at destinationTop scaled by bitmapScale. At scale 0.5, 805 rows drawn at 1750
         * land on output rows 875 to 1277.5.
         */
        private void drawViewportSlice(int sourceTop, int destinationTop, int drawHeight) {
            src.set(0, sourceTop, width, sourceTop + drawHeight);
            dst.set(0, destinationTop * bitmapScale, bitmapWidth, (destinationTop + drawHeight) * bitmapScale);
            canvas.drawBitmap(testBitmap, src, dst, null);
        }

        /**
         * In element mode, content rows start below the top inset; in window mode there is no
         * inset. With topInset 140, content row 1610 becomes output row 1750 before scaling.
         */
        private int getDestinationTop(int sourceVisualTop) {
            return (plan.element ? plan.topInset : 0) + sourceVisualTop;
        }

        /**
         * Samples the output rows a slice has just covered, for the log only.
         */
        private ViewportSample sampleOutputBitmapArea(int top, int height) {
            int left = 0;
            int right = bitmapWidth;
            int outputTop = toOutputBitmapY(top);
            int outputBottom = toOutputBitmapY(safeAdd(top, height));
            return sampleBitmapArea(bitmap, left, outputTop, right, outputBottom);
        }

        /**
         * Maps an unscaled output row to the output bitmap, rounding to the nearest row and
         * clamping to its height; zero or negative rows map to 0.
         */
        private int toOutputBitmapY(int sourceTop) {
            if (sourceTop <= 0) {
                return 0;
            }
            double scaled = (double) sourceTop * (double) bitmapScale;
            if (scaled > Integer.MAX_VALUE) {
                return bitmap.getHeight();
            }
            return clamp((int) Math.round(scaled), 0, bitmap.getHeight());
        }

        /**
         * For each content row of the overlap, computes the mean colour difference between the
         * output row already stitched and the same content row in the new capture. It uses up to
         * GESTURE_SEAM_SAMPLE_COLUMNS columns spread over the width. The capture row is
         * captureTopInTestBitmap plus the distance from newRegionTopInOutput; the output row adds
         * the top inset and bitmapScale. Rows outside either bitmap, or all rows when a bitmap is
         * recycled, get -1, which resolveGestureSeam treats as unknown.
         */
        private int[] computeOverlapRowMeanDiffs(int overlapTop, int overlapBottom,
                                                 int newRegionTopInOutput, int captureTopInTestBitmap) {
            int overlapCount = overlapBottom - overlapTop;
            if (overlapCount <= 0) {
                return new int[0];
            }
            int[] rowMeanDiffs = new int[overlapCount];
            int sampleCount = Math.min(GESTURE_SEAM_SAMPLE_COLUMNS, width);
            if (sampleCount <= 0 || bitmap.isRecycled() || testBitmap.isRecycled()) {
                Arrays.fill(rowMeanDiffs, -1);
                return rowMeanDiffs;
            }

            final int outputHeight = bitmap.getHeight();
            for (int i = 0; i < overlapCount; i++) {
                int destinationTop = overlapTop + i;
                int testY = captureTopInTestBitmap + (destinationTop - newRegionTopInOutput);
                int outputY = toOutputBitmapY(getDestinationTop(destinationTop));
                if (testY < 0 || testY >= height || outputY < 0 || outputY >= outputHeight) {
                    rowMeanDiffs[i] = -1;
                    continue;
                }
                long sum = 0;
                for (int column = 0; column < sampleCount; column++) {
                    int testX = sampleCount == 1 ? 0 : (column * (width - 1) / (sampleCount - 1));
                    int outputX = clamp((int) Math.round((double) testX * (double) bitmapScale),
                            0, bitmapWidth - 1);
                    int outputPixel = bitmap.getPixel(outputX, outputY);
                    int testPixel = testBitmap.getPixel(testX, testY);
                    sum += channelMeanDiff(outputPixel, testPixel);
                }
                rowMeanDiffs[i] = (int) (sum / sampleCount);
            }
            return rowMeanDiffs;
        }

        /**
         * Starts settle polling with no earlier reading.
         */
        private void waitForGestureRenderReady(String stage, Runnable next) {
            waitForGestureSettle(stage, -1, 0, 0L, next);
        }

        /**
         * Polls the scroll offset every GESTURE_SETTLE_POLL_INTERVAL_MS. It stops once the offset
         * has stayed within the tolerance for two readings after the first, or once
         * GESTURE_SETTLE_MAX_WAIT_MS of polling have been counted. It then invalidates, waits
         * GESTURE_AFTER_SETTLE_RENDER_DELAY_MS and runs next. Readings of 1000, 1002 and 1002 stop
         * at the third. Each reading also checks for content growth, which can end the attempt
         * here.
         */
        private void waitForGestureSettle(
                final String stage,
                final int lastActualViewScrollY,
                final int stableSampleCount,
                final long waitedMs,
                final Runnable next) {
            if (completed) {
                return;
            }
            collectScrollInfo(webView, width, height, requestId, new ScrollInfoCallback() {
                @Override
                public void onInfo(ScrollInfo settleInfo) {
                    if (completed) {
                        return;
                    }

                    try {
                        if (handleContentGrowth(settleInfo)) {
                            return;
                        }
                        int nativeScrollY = webView.getScrollY();
                        int actualViewScrollY = resolveGestureActualScrollY(plan, settleInfo, nativeScrollY);
                        int nextStableSampleCount = resolveGestureStableSampleCount(
                                lastActualViewScrollY, actualViewScrollY, stableSampleCount);
                        boolean shouldWait = shouldWaitForGestureSettle(nextStableSampleCount, waitedMs);
                        LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_SETTLE_SAMPLE reason=" + stage
                                + ", index=" + stepIndex
                                + ", waitedMs=" + waitedMs
                                + ", actualViewScrollY=" + actualViewScrollY
                                + ", previousActualViewScrollY=" + lastActualViewScrollY
                                + ", nativeScrollY=" + nativeScrollY
                                + ", stableSamples=" + nextStableSampleCount
                                + ", shouldWait=" + shouldWait
                                + ", rootTop=" + settleInfo.rootTop
                                + ", bestScrollTop=" + settleInfo.bestScrollTop);
                        if (!shouldWait) {
                            LOG.d(LOG_TAG, logPrefix(requestId) + "GESTURE_SETTLE_DONE reason=" + stage
                                    + ", index=" + stepIndex
                                    + ", waitedMs=" + waitedMs
                                    + ", stableSamples=" + nextStableSampleCount
                                    + ", renderDelayMs=" + GESTURE_AFTER_SETTLE_RENDER_DELAY_MS);
                            webView.invalidate();
                            waitForWebViewRender(webView, next, GESTURE_AFTER_SETTLE_RENDER_DELAY_MS);
                            return;
                        }

                        final long nextWaitedMs = waitedMs + GESTURE_SETTLE_POLL_INTERVAL_MS;
                        final int nextLastActualViewScrollY = actualViewScrollY;
                        final int nextStableSampleCountFinal = nextStableSampleCount;
                        Runnable retry = new Runnable() {
                            @Override
                            public void run() {
                                waitForGestureSettle(stage, nextLastActualViewScrollY,
                                        nextStableSampleCountFinal, nextWaitedMs, next);
                            }
                        };
                        if (!webView.postDelayed(retry, GESTURE_SETTLE_POLL_INTERVAL_MS)) {
                            retry.run();
                        }
                    } catch (final Throwable error) {
                        fail(error);
                    }
                }
            });
        }

        /**
         * Result of one synthetic swipe; handled is true when any of its events was consumed.
         */
        public interface GestureDispatchCallback {
            void onDispatched(boolean handled);
        }

        /**
         * Called when testBitmap holds the viewport; captureSource names the path taken, for the
         * log.
         */
        public interface GestureViewportCaptureCallback {
            void onCaptured(String captureSource);
        }
    }

    /**
     * One page measurement. Script results hold CSS pixels. fromNative holds view pixels and the
     * view width as viewportWidth, so CapturePlan derives a pageScale of 1 and uses them as they
     * are. The fields copied from diagnostics are mostly for logging; rootTop and bestScrollTop
     * also feed resolveGestureActualScrollY.
     */
    public static final class ScrollInfo {
        /**
         * True when the script chose an inner element rather than the window.
         */
        final boolean element;
        final int viewportWidth;
        final int viewportHeight;
        final int contentHeight;
        final int scrollViewportHeight;
        final int targetTop;
        final int targetBottom;
        /**
         * Position of the chosen target when the script ran (the element's scrollTop or the root
         * offset), not the one saved for restoring; resolveGestureActualScrollY reads it as the
         * current position.
         */
        final int originalScrollY;
        /**
         * True when parsed from a script reply; only logged.
         */
        final boolean jsResult;
        final ScrollDiagnostics diagnostics;
        /**
         * Unwrapped reply text, null for native estimates; logged cut to 1000 characters.
         */
        final String rawJson;
        final String selectionReason;
        final int candidateCount;
        final int visibleScrollableCount;
        final int likelyScrollableCount;
        final int rootHeight;
        final int rootClient;
        final int rootDelta;
        final int rootTop;
        final int pageYOffset;
        final int documentElementScrollTop;
        final int bodyScrollTop;
        final String scrollingElementTag;
        final int scrollingElementScrollTop;
        final int scrollingElementScrollHeight;
        final int scrollingElementClientHeight;
        final int documentElementScrollHeight;
        final int documentElementClientHeight;
        final int bodyScrollHeight;
        final int bodyClientHeight;
        final String bestTag;
        final String bestId;
        final String bestClassName;
        final int bestScrollHeight;
        final int bestClientHeight;
        final int bestDelta;
        final int bestScrollTop;
        final int bestRectTop;
        final int bestRectBottom;
        final int bestRectHeight;
        final int bestScore;
        final String bestOverflowY;
        final String bestOverflow;
        final String bestPosition;
        final String bestDisplay;
        final String bestVisibility;

        private ScrollInfo(boolean element, int viewportWidth, int viewportHeight, int contentHeight,
                           int scrollViewportHeight, int targetTop, int targetBottom, int originalScrollY,
                           boolean jsResult) {
            this(
                    element,
                    viewportWidth,
                    viewportHeight,
                    contentHeight,
                    scrollViewportHeight,
                    targetTop,
                    targetBottom,
                    originalScrollY,
                    jsResult,
                    ScrollDiagnostics.EMPTY,
                    null
            );
        }

        /**
         * Window-mode measurement from native values, covering the whole viewport at offset 0;
         * used when the script gives no usable reply.
         */
        public static ScrollInfo fromNative(int viewportWidth, int viewportHeight, int contentHeight) {
            return new ScrollInfo(false, viewportWidth, viewportHeight, contentHeight, viewportHeight, 0,
                    viewportHeight, 0, false);
        }

        /**
         * Parses an evaluateJavascript reply and throws IllegalArgumentException for an empty or
         * "null" one, which collectScrollInfo answers with the native estimate. Any type other
         * than "element" means window. scrollViewportHeight and targetBottom default to the
         * viewport height when missing.
         */
        public static ScrollInfo fromJsResult(String value) {
            if (value == null || "null".equals(value)) {
                throw new IllegalArgumentException("empty scroll info");
            }

            String json = unwrapEvaluateJavascriptResult(value);
            if (json == null || json.length() == 0 || "null".equals(json)) {
                throw new IllegalArgumentException("invalid scroll info");
            }

            boolean element = "element".equals(readStringValue(json, "type", "window"));
            int viewportWidth = readIntValue(json, "viewportWidth", 0);
            int viewportHeight = readIntValue(json, "viewportHeight", 0);
            int contentHeight = readIntValue(json, "contentHeight", 0);
            int scrollViewportHeight = readIntValue(json, "scrollViewportHeight", viewportHeight);
            int targetTop = readIntValue(json, "targetTop", 0);
            int targetBottom = readIntValue(json, "targetBottom", viewportHeight);
            int originalScrollY = readIntValue(json, "originalScrollY", 0);
            ScrollDiagnostics diagnostics = ScrollDiagnostics.fromJson(json);

            return new ScrollInfo(element, viewportWidth, viewportHeight, contentHeight, scrollViewportHeight,
                    targetTop, targetBottom, originalScrollY, true, diagnostics, json);
        }

        private ScrollInfo(boolean element, int viewportWidth, int viewportHeight, int contentHeight,
                           int scrollViewportHeight, int targetTop, int targetBottom, int originalScrollY,
                           boolean jsResult, ScrollDiagnostics diagnostics, String rawJson) {
            this.element = element;
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
            this.contentHeight = contentHeight;
            this.scrollViewportHeight = scrollViewportHeight;
            this.targetTop = targetTop;
            this.targetBottom = targetBottom;
            this.originalScrollY = originalScrollY;
            this.jsResult = jsResult;
            this.diagnostics = diagnostics == null ? ScrollDiagnostics.EMPTY : diagnostics;
            this.rawJson = rawJson;
            this.selectionReason = this.diagnostics.selectionReason;
            this.candidateCount = this.diagnostics.candidateCount;
            this.visibleScrollableCount = this.diagnostics.visibleScrollableCount;
            this.likelyScrollableCount = this.diagnostics.likelyScrollableCount;
            this.rootHeight = this.diagnostics.rootHeight;
            this.rootClient = this.diagnostics.rootClient;
            this.rootDelta = this.diagnostics.rootDelta;
            this.rootTop = this.diagnostics.rootTop;
            this.pageYOffset = this.diagnostics.pageYOffset;
            this.documentElementScrollTop = this.diagnostics.documentElementScrollTop;
            this.bodyScrollTop = this.diagnostics.bodyScrollTop;
            this.scrollingElementTag = this.diagnostics.scrollingElementTag;
            this.scrollingElementScrollTop = this.diagnostics.scrollingElementScrollTop;
            this.scrollingElementScrollHeight = this.diagnostics.scrollingElementScrollHeight;
            this.scrollingElementClientHeight = this.diagnostics.scrollingElementClientHeight;
            this.documentElementScrollHeight = this.diagnostics.documentElementScrollHeight;
            this.documentElementClientHeight = this.diagnostics.documentElementClientHeight;
            this.bodyScrollHeight = this.diagnostics.bodyScrollHeight;
            this.bodyClientHeight = this.diagnostics.bodyClientHeight;
            this.bestTag = this.diagnostics.bestTag;
            this.bestId = this.diagnostics.bestId;
            this.bestClassName = this.diagnostics.bestClassName;
            this.bestScrollHeight = this.diagnostics.bestScrollHeight;
            this.bestClientHeight = this.diagnostics.bestClientHeight;
            this.bestDelta = this.diagnostics.bestDelta;
            this.bestScrollTop = this.diagnostics.bestScrollTop;
            this.bestRectTop = this.diagnostics.bestRectTop;
            this.bestRectBottom = this.diagnostics.bestRectBottom;
            this.bestRectHeight = this.diagnostics.bestRectHeight;
            this.bestScore = this.diagnostics.bestScore;
            this.bestOverflowY = this.diagnostics.bestOverflowY;
            this.bestOverflow = this.diagnostics.bestOverflow;
            this.bestPosition = this.diagnostics.bestPosition;
            this.bestDisplay = this.diagnostics.bestDisplay;
            this.bestVisibility = this.diagnostics.bestVisibility;
        }
    }

    /**
     * Values copied from the script reply; a missing key leaves 0 or an empty string. EMPTY is
     * shared by measurements without a reply.
     */
    public static final class ScrollDiagnostics {
        static final ScrollDiagnostics EMPTY = new ScrollDiagnostics();

        String selectionReason = "";
        int candidateCount;
        int visibleScrollableCount;
        int likelyScrollableCount;
        int rootHeight;
        int rootClient;
        int rootDelta;
        int rootTop;
        int pageYOffset;
        int documentElementScrollTop;
        int bodyScrollTop;
        String scrollingElementTag = "";
        int scrollingElementScrollTop;
        int scrollingElementScrollHeight;
        int scrollingElementClientHeight;
        int documentElementScrollHeight;
        int documentElementClientHeight;
        int bodyScrollHeight;
        int bodyClientHeight;
        String bestTag = "";
        String bestId = "";
        String bestClassName = "";
        int bestScrollHeight;
        int bestClientHeight;
        int bestDelta;
        int bestScrollTop;
        int bestRectTop;
        int bestRectBottom;
        int bestRectHeight;
        int bestScore;
        String bestOverflowY = "";
        String bestOverflow = "";
        String bestPosition = "";
        String bestDisplay = "";
        String bestVisibility = "";

        public static ScrollDiagnostics fromJson(String json) {
            ScrollDiagnostics diagnostics = new ScrollDiagnostics();
            diagnostics.selectionReason = readStringValue(json, "selectionReason", "");
            diagnostics.candidateCount = readIntValue(json, "candidateCount", 0);
            diagnostics.visibleScrollableCount = readIntValue(json, "visibleScrollableCount", 0);
            diagnostics.likelyScrollableCount = readIntValue(json, "likelyScrollableCount", 0);
            diagnostics.rootHeight = readIntValue(json, "rootHeight", 0);
            diagnostics.rootClient = readIntValue(json, "rootClient", 0);
            diagnostics.rootDelta = readIntValue(json, "rootDelta", 0);
            diagnostics.rootTop = readIntValue(json, "rootTop", 0);
            diagnostics.pageYOffset = readIntValue(json, "pageYOffset", 0);
            diagnostics.documentElementScrollTop = readIntValue(json, "documentElementScrollTop", 0);
            diagnostics.bodyScrollTop = readIntValue(json, "bodyScrollTop", 0);
            diagnostics.scrollingElementTag = readStringValue(json, "scrollingElementTag", "");
            diagnostics.scrollingElementScrollTop = readIntValue(json, "scrollingElementScrollTop", 0);
            diagnostics.scrollingElementScrollHeight = readIntValue(json, "scrollingElementScrollHeight", 0);
            diagnostics.scrollingElementClientHeight = readIntValue(json, "scrollingElementClientHeight", 0);
            diagnostics.documentElementScrollHeight = readIntValue(json, "documentElementScrollHeight", 0);
            diagnostics.documentElementClientHeight = readIntValue(json, "documentElementClientHeight", 0);
            diagnostics.bodyScrollHeight = readIntValue(json, "bodyScrollHeight", 0);
            diagnostics.bodyClientHeight = readIntValue(json, "bodyClientHeight", 0);
            diagnostics.bestTag = readStringValue(json, "bestTag", "");
            diagnostics.bestId = readStringValue(json, "bestId", "");
            diagnostics.bestClassName = readStringValue(json, "bestClassName", "");
            diagnostics.bestScrollHeight = readIntValue(json, "bestScrollHeight", 0);
            diagnostics.bestClientHeight = readIntValue(json, "bestClientHeight", 0);
            diagnostics.bestDelta = readIntValue(json, "bestDelta", 0);
            diagnostics.bestScrollTop = readIntValue(json, "bestScrollTop", 0);
            diagnostics.bestRectTop = readIntValue(json, "bestRectTop", 0);
            diagnostics.bestRectBottom = readIntValue(json, "bestRectBottom", 0);
            diagnostics.bestRectHeight = readIntValue(json, "bestRectHeight", 0);
            diagnostics.bestScore = readIntValue(json, "bestScore", 0);
            diagnostics.bestOverflowY = readStringValue(json, "bestOverflowY", "");
            diagnostics.bestOverflow = readStringValue(json, "bestOverflow", "");
            diagnostics.bestPosition = readStringValue(json, "bestPosition", "");
            diagnostics.bestDisplay = readStringValue(json, "bestDisplay", "");
            diagnostics.bestVisibility = readStringValue(json, "bestVisibility", "");
            return diagnostics;
        }
    }

    /**
     * Runs its callback at most once, at whichever trigger comes first: a delay posted through
     * post or postTimeout, or an explicit run with any Runnable. Later triggers do nothing. Posted
     * runnables are not removed, so they still fire and find completed set.
     */
    public static final class OneShotCallback {
        private final WebView webView;
        private final Runnable callback;
        private boolean completed;

        public OneShotCallback(WebView webView, Runnable callback) {
            this.webView = webView;
            this.callback = callback;
        }

        /**
         * Arms the shot with the stored callback after timeoutMs; the same as post.
         */
        public void postTimeout(long timeoutMs) {
            post(timeoutMs);
        }

        /**
         * Schedules the stored callback through the shot; when postDelayed reports failure, it
         * runs at once.
         */
        public void post(long delayMs) {
            final Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    OneShotCallback.this.run(callback);
                }
            };
            if (!webView.postDelayed(timeout, delayMs)) {
                run(callback);
            }
        }

        /**
         * Runs next and spends the shot if it is still unspent; next may differ from the stored
         * callback, as with a script reply.
         */
        public void run(Runnable next) {
            if (completed) {
                return;
            }
            completed = true;
            next.run();
        }
    }

    /**
     * Result of a request. onCaptureStarted comes before the first viewport copy of each attempt,
     * so again after a restart. onCaptured carries the stitched bitmap, which the receiver then
     * owns, or null when the view has no size or no valid plan. onError carries the failure.
     */
    public interface CaptureCallback {
        void onCaptureStarted();

        void onCaptured(Bitmap bitmap);

        void onError(Throwable error);
    }

    public interface ScrollInfoCallback {
        void onInfo(ScrollInfo info);
    }

    /**
     * A host uses it to hand the measurement that showed growth to the coordinator after
     * discarding its attempt.
     */
    public interface GestureContentGrowthCallback {
        void onContentGrowth(ScrollInfo latestInfo);
    }

    public interface ScrollResultCallback {
        void onScrolled(ScrollResult result);
    }

    /**
     * What a host does when a measurement shows taller content. CONTINUE keeps the plan, RESTART
     * and RESTART_FINAL both discard the attempt for a new one, and FAIL ends the request with an
     * error.
     */
    public enum GestureContentGrowthAction {
        CONTINUE,
        RESTART,
        RESTART_FINAL,
        FAIL
    }

    /**
     * Geometry of one attempt in view pixels, derived from a ScrollInfo and the view size.
     */
    public static final class CapturePlan {
        final boolean element;
        /**
         * View pixels per CSS pixel: the view width over the CSS viewport width.
         */
        final float pageScale;
        /**
         * Height of the scrolled content, never less than the view height or the capture viewport.
         */
        final int contentHeight;
        /**
         * First view row of the scroll target; 0 in window mode.
         */
        final int captureTop;
        /**
         * Rows of the target visible in the view, the most any single capture contributes.
         */
        final int captureViewportHeight;
        /**
         * View rows above and below the target, drawn once into the output; both are 0 in window
         * mode.
         */
        final int topInset;
        final int bottomInset;
        /**
         * Output height before bitmapScale is applied.
         */
        final int bitmapBaseHeight;

        private CapturePlan(boolean element, float pageScale, int contentHeight, int captureTop,
                            int captureViewportHeight, int topInset, int bottomInset, int bitmapBaseHeight) {
            this.element = element;
            this.pageScale = pageScale;
            this.contentHeight = contentHeight;
            this.captureTop = captureTop;
            this.captureViewportHeight = captureViewportHeight;
            this.topInset = topInset;
            this.bottomInset = bottomInset;
            this.bitmapBaseHeight = bitmapBaseHeight;
        }

        /**
         * pageScale comes from the view width over the CSS width: a 1080 px view with
         * window.innerWidth 412 gives about 2.621, and a missing CSS width gives 1. Window mode
         * uses the whole view as the capture viewport, and the output is the content height.
         */
        public static CapturePlan create(ScrollInfo info, int viewportWidth, int viewportHeight) {
            float pageScale = safeScale(info.viewportWidth > 0 ? (float) viewportWidth / (float) info.viewportWidth : 1f);
            int contentHeight = Math.max(resolveViewDimension(info.contentHeight, pageScale), viewportHeight);

            if (!info.element) {
                return new CapturePlan(
                        false,
                        pageScale,
                        contentHeight,
                        0,
                        viewportHeight,
                        0,
                        0,
                        contentHeight
                );
            }

            // Worked element-mode example: a 2000 px view at pageScale 2.5, target rows 56 to 700
            // CSS, a client height of 644 and 3000 CSS of content. This gives captureTop 140,
            // target bottom 1750, a capture viewport of min(1610, 1610) = 1610, bottomInset 250,
            // content 7500 and base height 7890. When the target bottom is not below its top, the
            // client height places the bottom instead.
            int captureTop = clamp(resolveViewDimension(info.targetTop, pageScale), 0, viewportHeight - 1);
            int targetBottom = resolveViewDimension(info.targetBottom, pageScale);
            int targetHeight = targetBottom - captureTop;
            if (targetHeight <= 0) {
                targetBottom = captureTop + resolveViewDimension(info.scrollViewportHeight, pageScale);
            }
            int captureViewportHeight = Math.max(1, Math.min(
                    clamp(targetBottom, captureTop + 1, viewportHeight) - captureTop,
                    resolveViewDimension(info.scrollViewportHeight, pageScale)));
            contentHeight = Math.max(contentHeight, captureViewportHeight);
            int topInset = captureTop;
            int bottomInset = Math.max(0, viewportHeight - captureTop - captureViewportHeight);
            // Output holds the fixed area above the element, the whole scrolled content and the area below it.
            int bitmapBaseHeight = safeAdd(topInset, contentHeight, bottomInset);

            return new CapturePlan(
                    true,
                    pageScale,
                    contentHeight,
                    captureTop,
                    captureViewportHeight,
                    topInset,
                    bottomInset,
                    bitmapBaseHeight
            );
        }

        /**
         * Largest scroll offset in view pixels: 7500 − 1610 = 5890 in the example above, and 0
         * when the content fits.
         */
        public int getMaxScrollY() {
            return Math.max(contentHeight - captureViewportHeight, 0);
        }

        /**
         * A plan without a positive content, output or viewport height cannot be captured.
         */
        public boolean isValid() {
            return contentHeight > 0
                    && bitmapBaseHeight > 0
                    && captureViewportHeight > 0;
        }

        /**
         * Converts a view offset back to CSS pixels, rounded and never below 0: 263 at pageScale
         * 2.625 gives 100.
         */
        public int toCssScrollY(int nativeScrollY) {
            return Math.max(0, Math.round(nativeScrollY / pageScale));
        }

    }

    /**
     * Counts readings in a row that moved by at most GESTURE_STALL_TOLERANCE_PX from the one
     * before. A first reading (last below 0) or a larger move gives 0. From 1000, 1003 adds one
     * and 1004 resets.
     */
    public static int resolveGestureStableSampleCount(int lastActualViewScrollY, int actualViewScrollY,
                                                      int previousStableSampleCount) {
        if (lastActualViewScrollY < 0) {
            return 0;
        }
        int delta = Math.abs(actualViewScrollY - lastActualViewScrollY);
        if (delta <= GESTURE_STALL_TOLERANCE_PX) {
            return Math.max(0, previousStableSampleCount) + 1;
        }
        return 0;
    }

    /**
     * Keeps polling until two stable readings or until GESTURE_SETTLE_MAX_WAIT_MS. With 250 ms
     * steps the readings are counted at 0, 250 and so on, and the one counted at 2000 ms is the
     * last, so at most nine.
     */
    public static boolean shouldWaitForGestureSettle(int stableSampleCount, long waitedMs) {
        return stableSampleCount < GESTURE_REQUIRED_STABLE_SAMPLE_COUNT
                && waitedMs < GESTURE_SETTLE_MAX_WAIT_MS;
    }

    /**
     * Same counting for content heights, except that any change resets the count and only an exact
     * repeat adds to it.
     */
    public static int resolveGestureContentStableSampleCount(int lastContentHeight, int contentHeight,
                                                             int previousStableSampleCount) {
        if (lastContentHeight < 0 || contentHeight != lastContentHeight) {
            return 0;
        }
        return Math.max(0, previousStableSampleCount) + 1;
    }

    /**
     * Polls stop at two repeats or when the counted wait reaches 2000 ms, so at most nine readings
     * are taken.
     */
    public static boolean shouldWaitForGestureContentStable(int stableSampleCount, long waitedMs) {
        return stableSampleCount < GESTURE_CONTENT_REQUIRED_STABLE_SAMPLE_COUNT
                && waitedMs < GESTURE_CONTENT_STABLE_MAX_WAIT_MS;
    }

    /**
     * Cap for waitForWebViewRender: at least VISUAL_STATE_TIMEOUT_MS, and 200 ms beyond the pause
     * so the pause can run out first when the report comes quickly. Pauses of 32, 120 and 300 ms
     * get 500 ms; 700 ms gets 900.
     */
    public static long resolveVisualStateTimeoutMs(long delayAfterVisualStateMs) {
        return Math.max(VISUAL_STATE_TIMEOUT_MS, delayAfterVisualStateMs + 200L);
    }

    /**
     * Returns the measurement whose plan has more content rows; a null one loses, and a tie keeps
     * the first.
     */
    private static ScrollInfo pickLargerContentInfo(ScrollInfo first, ScrollInfo second, int viewportWidth, int viewportHeight) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        CapturePlan firstPlan = CapturePlan.create(first, viewportWidth, viewportHeight);
        CapturePlan secondPlan = CapturePlan.create(second, viewportWidth, viewportHeight);
        return secondPlan.contentHeight > firstPlan.contentHeight ? second : first;
    }

    /**
     * Step limit: one swipe of half the capture viewport per step, plus 4 spare steps. Content
     * 7500 and viewport 1610 give a step of 805 and 4 + ceil(5890 / 805) = 12. Content that fits
     * gives 1, and no height gives 0.
     */
    public static int resolveGestureMaxSteps(int contentHeight, int captureViewportHeight) {
        if (contentHeight <= 0 || captureViewportHeight <= 0) {
            return 0;
        }
        if (contentHeight <= captureViewportHeight) {
            return 1;
        }
        int gestureStepPx = Math.max(1, Math.round(captureViewportHeight * GESTURE_SCROLL_DISTANCE_RATIO));
        return 4 + (int) Math.ceil((contentHeight - captureViewportHeight) / (double) gestureStepPx);
    }

    /**
     * Current scroll offset in view pixels, clamped to 0..getMaxScrollY. Element mode reads the
     * element's scrollTop from the measurement and scales it: originalScrollY while the script
     * still picks an element, bestScrollTop otherwise. For example, 322 CSS at 2.5 gives 805.
     * Window mode uses the native offset above GESTURE_STALL_TOLERANCE_PX. At or below it, a
     * window-mode measurement's root offset is scaled and the larger of the two is used, so a
     * document offset is not lost while the native offset reads near 0.
     */
    public static int resolveGestureActualScrollY(CapturePlan plan, ScrollInfo info, int nativeScrollY) {
        if (plan == null) {
            return Math.max(0, nativeScrollY);
        }
        if (plan.element) {
            int elementScrollY = info != null
                    ? (info.element ? info.originalScrollY : info.bestScrollTop)
                    : 0;
            return clamp(resolveViewDimension(elementScrollY, plan.pageScale), 0, plan.getMaxScrollY());
        }
        int actualScrollY = Math.max(0, nativeScrollY);
        if (actualScrollY > GESTURE_STALL_TOLERANCE_PX) {
            return clamp(actualScrollY, 0, plan.getMaxScrollY());
        }
        if (info != null) {
            int infoWindowScrollY = resolveViewDimension(Math.max(info.rootTop, info.originalScrollY), plan.pageScale);
            if (!info.element) {
                return clamp(Math.max(actualScrollY, infoWindowScrollY), 0, plan.getMaxScrollY());
            }
        }
        return clamp(actualScrollY, 0, plan.getMaxScrollY());
    }

    /**
     * Native offset matching a window-mode scroll reply: the CSS value in view pixels, clamped to
     * getMaxScrollY, so 100 CSS at 2.625 gives 263. Returns -1, meaning leave the view alone, for
     * element plans or element replies.
     */
    public static int resolveNativeWindowScrollY(CapturePlan plan, String targetType, int resultScrollY) {
        if (plan == null || plan.element || "element".equals(targetType)) {
            return -1;
        }
        return clamp(resolveViewDimension(resultScrollY, plan.pageScale), 0, plan.getMaxScrollY());
    }

    /**
     * Decides what taller content means for an attempt. Missing inputs, an invalid new plan or no
     * growth in planned content rows give CONTINUE. Otherwise retryIndex 0 and 1 give RESTART and
     * 2 gives RESTART_FINAL. From 3 on, growth is accepted with CONTINUE, so a request has at most
     * four attempts.
     */
    public static GestureContentGrowthAction resolveGestureContentGrowthAction(CapturePlan initialPlan,
                                                                               ScrollInfo latestInfo,
                                                                               int viewportWidth,
                                                                               int viewportHeight,
                                                                               int retryIndex) {
        if (initialPlan == null || latestInfo == null || viewportWidth <= 0 || viewportHeight <= 0) {
            return GestureContentGrowthAction.CONTINUE;
        }
        CapturePlan latestPlan = CapturePlan.create(latestInfo, viewportWidth, viewportHeight);
        if (!latestPlan.isValid() || latestPlan.contentHeight <= initialPlan.contentHeight) {
            return GestureContentGrowthAction.CONTINUE;
        }
        if (retryIndex < MAX_GESTURE_CONTENT_GROWTH_RETRIES) {
            return GestureContentGrowthAction.RESTART;
        }
        if (retryIndex == MAX_GESTURE_CONTENT_GROWTH_RETRIES) {
            return GestureContentGrowthAction.RESTART_FINAL;
        }
        return GestureContentGrowthAction.CONTINUE;
    }

    /**
     * Frame of a step: content rows from the scroll offset down by the capture viewport height,
     * cut at the content end. Offset 805 with content 7500 and viewport 1610 gives rows 805 to
     * 2415. An offset below 0, or at or past the content end, is invalid.
     */
    public static GestureFrame resolveGestureFrame(int actualViewScrollY, int contentHeight, int captureViewportHeight) {
        if (actualViewScrollY < 0 || contentHeight <= 0 || captureViewportHeight <= 0
                || actualViewScrollY >= contentHeight) {
            return GestureFrame.invalid();
        }

        int destinationTop = clamp(actualViewScrollY, 0, contentHeight);

        int drawHeight = Math.min(captureViewportHeight, contentHeight - destinationTop);
        if (drawHeight <= 0) {
            return GestureFrame.invalid();
        }
        return new GestureFrame(true, destinationTop, drawHeight);
    }

    /**
     * Cuts a frame down to the rows not yet stitched. Its height is limited to the viewport bitmap
     * rows below sourceTop. Unless forceFullCurrentFrame is set, it starts at lastStitchedBottom
     * when that row lies below the frame top. A frame at 805 with 1610 rows, 1610 rows stitched
     * and sourceTop 140 in a 2000-row view skips 805 rows and copies 805 rows from source row 945
     * to content row 1610. A frame already covered, or a sourceTop outside the bitmap, is invalid.
     */
    public static GestureDrawSlice resolveGestureDrawSlice(GestureFrame frame, int lastStitchedBottom,
                                                           int sourceTop, int captureViewportHeight,
                                                           boolean forceFullCurrentFrame) {
        if (frame == null || !frame.valid || captureViewportHeight <= 0 || sourceTop < 0
            || sourceTop >= captureViewportHeight) {
            return GestureDrawSlice.invalid();
        }

        int maxSourceHeight = captureViewportHeight - sourceTop;
        int frameDrawHeight = Math.min(frame.drawHeight, maxSourceHeight);
        if (frameDrawHeight <= 0) {
            return GestureDrawSlice.invalid();
        }
        int destinationTop = forceFullCurrentFrame
            ? frame.destinationTop
            : Math.max(frame.destinationTop, lastStitchedBottom);
        int offset = destinationTop - frame.destinationTop;
        if (offset < 0 || offset >= frameDrawHeight) {
            return GestureDrawSlice.invalid();
        }
        int drawHeight = frameDrawHeight - offset;
        if (drawHeight <= 0) {
            return GestureDrawSlice.invalid();
        }
        return new GestureDrawSlice(true, sourceTop + offset, destinationTop, drawHeight);
    }

    /**
     * Chooses the join inside an overlap from its per-row differences. Candidates are known rows
     * whose neighbourhood of ±GESTURE_SEAM_WINDOW_RADIUS rows is all known and within
     * GESTURE_SEAM_SAFE_MEAN_DIFF. The candidate with the lowest difference wins, the first on
     * ties, and the seam is overlapTop plus its index. For an overlap from 805 to 1610, a best row
     * at index 300 gives seam 1105 with safe true. Without such a row the seam stays at
     * hardCutBottom, with safe false and matchedDiff Integer.MAX_VALUE.
     */
    public static GestureSeam resolveGestureSeam(int overlapTop, int hardCutBottom, int[] rowMeanDiffs) {
        if (rowMeanDiffs == null || rowMeanDiffs.length == 0 || hardCutBottom <= overlapTop) {
            return new GestureSeam(hardCutBottom, false, Integer.MAX_VALUE);
        }

        int bestOffset = -1;
        int bestAsBottom = hardCutBottom;
        int bestMatchedDiff = Integer.MAX_VALUE;
        for (int i = 0; i < rowMeanDiffs.length; i++) {
            int selected = rowMeanDiffs[i];
            if (selected < 0) {
                continue;
            }
            int windowMaxDiff = resolveSeamWindowMaxDiff(rowMeanDiffs, i, GESTURE_SEAM_WINDOW_RADIUS);
            if (windowMaxDiff < 0 || windowMaxDiff > GESTURE_SEAM_SAFE_MEAN_DIFF) {
                continue;
            }
            if (selected < bestMatchedDiff) {
                bestOffset = i;
                bestAsBottom = overlapTop + i;
                bestMatchedDiff = selected;
            }
        }
        if (bestOffset < 0) {
            return new GestureSeam(hardCutBottom, false, Integer.MAX_VALUE);
        }
        return new GestureSeam(bestAsBottom, true, bestMatchedDiff);
    }

    /**
     * Largest difference within radius rows of offset, with the window cut to the array: offset 1
     * with radius 5 in 10 rows looks at rows 0 to 6. Any unknown row in the window, or an empty
     * array, gives -1.
     */
    public static int resolveSeamWindowMaxDiff(int[] rowMeanDiffs, int offset, int radius) {
        if (rowMeanDiffs == null || rowMeanDiffs.length == 0) {
            return -1;
        }
        int start = Math.max(0, offset - radius);
        int end = Math.min(rowMeanDiffs.length - 1, offset + radius);
        int maxDiff = 0;
        for (int i = start; i <= end; i++) {
            if (rowMeanDiffs[i] < 0) {
                return -1;
            }
            if (rowMeanDiffs[i] > maxDiff) {
                maxDiff = rowMeanDiffs[i];
            }
        }
        return maxDiff;
    }

    /**
     * Seam choice: seamBottom is the content row where the new capture starts, safe tells whether
     * a matching row was found, and matchedDiff is that row's difference.
     */
    public static final class GestureSeam {
        final int seamBottom;
        final boolean safe;
        final int matchedDiff;

        public GestureSeam(int seamBottom, boolean safe, int matchedDiff) {
            this.seamBottom = seamBottom;
            this.safe = safe;
            this.matchedDiff = matchedDiff;
        }
    }

}
