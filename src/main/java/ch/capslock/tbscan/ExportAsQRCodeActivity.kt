package ch.capslock.tbscan

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.viewbinding.library.activity.ActivityViewBindingDelegate
import app.auth.CodeImporter
import ch.capslock.tbscan.databinding.ActivityExportAsQrCodeBinding
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import model.CodeEntry

/**
 * Shows the codes under INTENT_EXTRA_CODES_KEY as a QR code of their tbscan://import link, so
 * that another device can scan and import them.
 */
class ExportAsQRCodeActivity : TBScanAppCompatActivity() {
    private val binding: ActivityExportAsQrCodeBinding by ActivityViewBindingDelegate(ActivityExportAsQrCodeBinding::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val codes = intent.getParcelableArrayListExtra<CodeEntry>("INTENT_EXTRA_CODES_KEY") ?: arrayListOf()
        binding.qrCodeImage.setImageBitmap(qrCode(CodeImporter.INSTANCE.encodeCodes(codes), 800))
    }

    companion object {
        /** A size x size black-on-white QR code of the text. */
        fun qrCode(text: String, size: Int): Bitmap {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
            val pixels = IntArray(matrix.width * matrix.height) { i ->
                if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
            }
            return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        }
    }
}
