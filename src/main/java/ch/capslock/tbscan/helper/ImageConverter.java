package ch.capslock.tbscan.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class ImageConverter {
    public static final ImageConverter INSTANCE = new ImageConverter();
    private ImageConverter() {}

     /**
     * An Android context.
     */
    public static Context context;

    /**
     * Converts a byte array containing raw YUV image data into a Bitmap.
     * This method converts the raw YUV data to a JPEG format, then decodes it into a Bitmap.
     * @param image A byte array containing raw YUV image data.
     * @param width The width of the image to be converted.
     * @param height The height of the image to be converted.
     * @return A Bitmap created from the given raw YUV image data.
     * @throws IOException If an I/O error occurs during the conversion.
     */
    public Bitmap yuvToBitmap(byte[] image, int width, int height) throws IOException {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The data must use the NV21 layout; null strides mean rows are tightly packed.
        YuvImage yuvImage = new YuvImage(image, ImageFormat.NV21, width, height, null);

        // Compresses the whole frame at JPEG quality 80, so the Bitmap is a lossy copy of the
        // input.
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 80, stream);
        byte[] byteArray = stream.toByteArray();
        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        stream.close();
        return bmp;
    }

    /**
     * Converts a byte array containing raw YUV (NV21) image data into an RGBA OpenCV Mat.
     * @param image A byte array containing raw YUV image data.
     * @param width The width of the image to be converted.
     * @param height The height of the image to be converted.
     * @return An RGBA OpenCV Mat representing the given image.
     */
    public Mat yuvToMat(byte[] image, int width, int height) {
        // NV21 holds the full-size luma plane followed by half as many rows of chroma, hence
        // height + height / 2 rows. For example, 640x480 gives 720 rows of 640, which is 460,800
        // bytes, and image must supply that many.
        Mat yuv = new Mat(height / 2 + height, width, CvType.CV_8UC1);
        yuv.put(0, 0, image);

        Mat mat = new Mat(height, width, CvType.CV_8UC4);
        Imgproc.cvtColor(yuv, mat, Imgproc.COLOR_YUV2BGRA_NV21);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGRA2RGBA);
        yuv.release();

        return mat;
    }

    public void setContext(Context context) {
        ImageConverter.context = context;
    }
}
