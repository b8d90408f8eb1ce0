/*
 * Converts between Android bitmaps and OpenCV matrices and reshapes images in place. It can
 * convert to gray, scale to fill a target size and then crop to that exact size, or rotate by
 * quarter turns.
 */
package ocr;

import org.opencv.core.Rect;
import org.opencv.core.Size;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

// Image Processing utilities.
public final class ImageUtils {

    /**
     * This is the single shared instance; the private constructor prevents any other, and the
     * class holds no state.
     */
    public static final ImageUtils instance = new ImageUtils();

    private ImageUtils() {
    }


    public final Mat toMat(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Mat mat = new Mat();
        Utils.bitmapToMat(bitmap, mat);
        return mat;
    }

    /**
     * Converts in place, and only 8-bit four-channel mats; a mat of any other type is left
     * unchanged.
     */
    public final void convertToGray(Mat mat) {
        Intrinsics.checkNotNullParameter(mat, "mat");
        if (mat.type() == CvType.CV_8UC4) {
            Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGB2GRAY);
        }
    }

    /**
     * Scales so that both sides cover the target, then crops. The resize writes into the given mat
     * itself, and the returned mat is a view into it. For 800x600 to 400x110, height is 300, so
     * the mat is resized to 400x300, yOffset is 95, and rows 95 to 204 are kept.
     */
    public final Mat resizeAndCrop(Mat mat, Size size) {
        Intrinsics.checkNotNullParameter(mat, "imageMat");
        Intrinsics.checkNotNullParameter(size, "size");

        // Calculate aspect fill dimensions
        double width = size.width;
        double height = (double) mat.height() / mat.width() * size.width;

        if (height < size.height) {
            // If height is less than desired, scale by height instead
            height = size.height;
            // For wide input, 1000x100 to 400x110 gives 1100x110, and the crop at x 0 keeps the
            // leftmost 400 columns.
            width = Math.max(height * (mat.width() / (double) mat.height()), size.width);
        } else {
            height = Math.max(height, size.height);
        }

        // Resize mat maintaining aspect ratio
        Size targetResolution = new Size(width, height);
        Imgproc.resize(mat, mat, targetResolution);

        // Crop to desired size
        int yOffset = (int) (height - size.height) / 2;
        Rect cropRect = new Rect(0, yOffset, (int) size.width, (int) size.height);
        return new Mat(mat, cropRect);
    }

    public final Bitmap toBitmap(Mat mat) {
        Intrinsics.checkNotNullParameter(mat, "imageMat");
        Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
        Utils.matToBitmap(mat, bitmap);
        return bitmap;
    }

    public final Mat rotate(Mat mat, int degree) {
        Intrinsics.checkNotNullParameter(mat, "mat");
        Mat dst = new Mat();
        // Folds any angle into 0..359, so -90 becomes 270; 0 and any angle that is not a quarter
        // turn return the input mat itself, not a copy.
        switch (((degree % 360) + 360) % 360) {
            case 90:
                Core.transpose(mat, dst);
                // A transpose followed by a horizontal flip turns the image clockwise.
                Core.flip(dst, dst, 1);
                break;
            case 180:
                Core.flip(mat, dst, -1);
                break;
            case 270:
                Core.transpose(mat, dst);
                // A transpose followed by a vertical flip turns the image counterclockwise.
                Core.flip(dst, dst, 0);
                break;
            default:
                return mat;
        }
        return dst;
    }


}
