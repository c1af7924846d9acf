/*
 * Downloads an image over HTTP on a new background thread, decodes it, then resizes or crops it
 * and passes the result to a callback on the activity's UI thread. Icons are scaled so their width
 * matches the ad_native_banner_icon_size dimension. Other images whose height is more than 0.8 of
 * their width are cropped to a vertically centred band. Every failure path ends in notifyFailure,
 * which also posts to the UI thread. scaleBitmap and cropBitmap recycle their input once they have
 * drawn it into a new bitmap, so callers must use only the returned bitmap.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.obrobex.baseadlib.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader {

    /**
     * Returns at once. The work runs on a fresh thread, and exactly one of onSuccess or onFailure
     * is posted to the activity's UI thread unless the callback or activity is null. isIcon
     * chooses between scaling to the icon size and the tall-image crop.
     */
    public static void loadAsync(final Activity activity, final String url, final BitmapCallback callback, final boolean isIcon) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    URL uri = new URL(url);
                    HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
                    // Connect timeout is 10 s and read timeout 30 s. A timeout throws and is
                    // handled by the Throwable catch below as a failure.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(30000);
                    urlConnection.setRequestMethod("GET");
                    int responseCode = urlConnection.getResponseCode();
                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, reports failure.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        is = urlConnection.getInputStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(is);
                        // decodeStream returns null for data it cannot decode. Zero sizes are
                        // rejected so that the width division in the icon branch has a nonzero
                        // divisor.
                        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                            notifyFailure(activity, callback);
                            return;
                        }

                        // Icon branch. The scale is the dimension in pixels divided by the bitmap
                        // width and is applied to both axes, so aspect ratio is kept. Example: a
                        // 144 px dimension and a 288x200 image give scale 0.5 and a 144x100
                        // result.
                        if (isIcon) {
                            //icon
                            float scale = activity.getResources().getDimension(R.dimen.ad_native_banner_icon_size) / bitmap.getWidth();
                            final Bitmap scaledBitmap = scaleBitmap(bitmap, scale, scale);
                            if (scaledBitmap == null || scaledBitmap.isRecycled()) {
                                notifyFailure(activity, callback);
                                return;
                            }

                            // 创建Runnable用于在UI线程中更新图片
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(scaledBitmap);
                                    }
                                }
                            });

                        } else {
                            Bitmap finalBitmap = bitmap;
                            // Ratio of height to width. Example: 1000x900 gives 0.9, which is
                            // above 0.8, so it is cropped to 60% height, 1000x540. 1000x700 gives
                            // 0.7 and is passed through unchanged.
                            float scale = (float) finalBitmap.getHeight() / finalBitmap.getWidth();
                            if (scale > 0.8f) {
                                CrashReporter.getInstance().log(activity, "Bitmap height / weight > 0.8f, do crop");
                                finalBitmap = cropBitmap(finalBitmap, 0.6f);
                            }

                            // cropBitmap returns null when both allocation attempts fail.
                            if (finalBitmap == null || finalBitmap.isRecycled()) {
                                notifyFailure(activity, callback);
                                return;
                            }

                            // 创建Runnable用于在UI线程中更新图片
                            final Bitmap b = finalBitmap;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSuccess(b);
                                    }
                                }
                            });
                        }


                    } else {
                        notifyFailure(activity, callback);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    notifyFailure(activity, callback);
                } finally {
                    // The stream is closed after the success or failure callback has been posted.
                    // The posted Runnable may run before or after this close.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Does nothing when activity or callback is null, so no callback fires in that case.
     */
    private static void notifyFailure(final Activity activity, final BitmapCallback callback) {
        if (activity == null || callback == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }

    /**
     * Returns a new ARGB_8888 bitmap of the source scaled by sx and sy, or null if it cannot be
     * allocated. The source is recycled only when a result was produced.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float sx, float sy) {

        Bitmap out = null;
        // Sizes are truncated by the int cast. Example: width 101 with sx 0.5 gives 50.
        int width = (int) (bitmap.getWidth() * sx);
        int height = (int) (bitmap.getHeight() * sy);
        boolean nullOccur = false;

        // createBitmap throws IllegalArgumentException when a computed width or height is 0 or
        // less, for example with a tiny scale factor.
        try {
            out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (NullPointerException e) {
            e.printStackTrace();
            nullOccur = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            nullOccur = true;
        }

        // One retry after asking the VM to collect garbage. If the retry also throws, out stays
        // null and null is returned.
        if (out == null || nullOccur) {
            System.gc();
            System.gc();
            try {
                out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (out != null) {
            Canvas canvas = new Canvas(out);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Matrix matrix = new Matrix();
            // The matrix scales the source onto the new canvas from its top-left, filling exactly
            // width by height up to the truncation above.
            matrix.postScale(sx, sy);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, matrix, paint);
            // The caller's bitmap is no longer usable after this point.
            bitmap.recycle();
        }

        return out;
    }


    /**
     * Returns a copy keeping the full width and the middle scale fraction of the height, or null
     * if allocation fails twice. The source is recycled only on success.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, float scale) {

        Bitmap out = null;
        int width = bitmap.getWidth();
        int height = (int) (bitmap.getHeight() * scale);
        boolean nullOccur = false;

        try {
            out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (NullPointerException e) {
            e.printStackTrace();
            nullOccur = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            nullOccur = true;
        }

        if (out == null || nullOccur) {
            System.gc();
            System.gc();
            try {
                out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (out != null) {
            Canvas canvas = new Canvas(out);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Matrix matrix = new Matrix();
            // Shifts the source up by half the removed height so the centre band lands on the
            // canvas. Example: height 900 with scale 0.6 keeps 540, and the shift is -(900-540)/2
            // = -180.
            matrix.postTranslate(0, -(bitmap.getHeight() - height) / 2.0f);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, matrix, paint);
            bitmap.recycle();
        }

        return out;
    }

    /**
     * Receives the loader's outcome, always on the activity's UI thread.
     */
    public interface BitmapCallback {
        public void onSuccess(Bitmap bitmap);

        public void onFailure();
    }
}
