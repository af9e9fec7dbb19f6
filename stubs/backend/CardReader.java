/*
 * Replacement backend: a stand-in for the card-recognition web service that VcardActivity posts a
 * card's picture to (POST /BCRService/BCR_VCF?PIN=..&user=..&pass=..&lang=..&size=<bytes>, the picture
 * as the body), on the file server's port; it is not that service. No served package reads printed
 * text, so it reads what ZXing can read from the picture: the card's QR code holding its vCard. It
 * answers that vCard, as the service answers a card it read; a picture without one gets the failure
 * answer, HTTP 400.
 */
package backend;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class CardReader {
	private CardReader() {
	}

	/** The vCard in the QR code of the picture (JPEG, PNG, ...), or null when it holds none. */
	static String vcard(byte[] picture) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
		if (image == null) {
			return null;
		}
		int w = image.getWidth(), h = image.getHeight();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(w, h, image.getRGB(0, 0, w, h, null, 0, w)))), hints).getText();
			return text.startsWith("BEGIN:VCARD") ? text : null;
		} catch (ReaderException e) {
			return null;
		}
	}
}
