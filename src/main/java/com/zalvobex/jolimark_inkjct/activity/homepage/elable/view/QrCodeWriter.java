/*
 * Encodes text as a QR code with ZXing's Encoder and scales the modules into a BitMatrix. encode
 * checks the input and reads the error-correction level (default L) and the quiet-zone width in
 * modules (default 4) from the hints, which are also passed to the encoder. renderMatrix then
 * enlarges each module by the largest whole factor that fits the requested size.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

/**
 * Encodes QR_CODE only. The output is square and modules are surrounded by the quiet zone.
 */
public class QrCodeWriter implements Writer {

    /**
     * The factor is the number of whole times the padded code fits into each requested dimension,
     * taking the smaller of the two. It is at least 1, because the output dimensions are never
     * smaller than the padded code. For example, a 21-module code with quiet zone 4 is 29 wide;
     * for 200 by 150 the factor is min(6, 5) = 5, giving a 145 by 145 output that is smaller than
     * requested.
     */
    private static BitMatrix renderMatrix(QRCode code, int width, int height, int quietZone) {
        ByteMatrix input = code.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        int qrWidth = inputWidth + (quietZone * 2);
        int qrHeight = inputHeight + (quietZone * 2);
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Square output sized from the padded width; modules are drawn inside the quiet zone on every side
        int outputSize = qrWidth * multiple;

        BitMatrix output = new BitMatrix(outputSize, outputSize);
        // Each dark module (value 1) becomes a block of multiple by multiple pixels, offset by
        // quietZone times multiple on both axes.
        for (int inputY = 0, outputY = quietZone * multiple; inputY < inputHeight; inputY++, outputY = outputY + multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = quietZone * multiple; inputX < inputWidth; inputX++, outputX = outputX + multiple) {
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {


        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero is accepted; the output then falls back to the padded code at one pixel per module.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }

        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            // Hint values are read through toString, so either an ErrorCorrectionLevel or its name
            // works, and the margin accepts an Integer or a numeric string.
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }

        QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
        return renderMatrix(code, width, height, quietZone);
    }
}
