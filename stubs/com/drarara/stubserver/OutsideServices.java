// Stand-ins for the outside services the app names: QR-code chart, image search, speed-test file (part of StubServer).
package com.drarara.stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-ins for the outside services the app names (part of StubServer): the chart service that
 * draws the sign-in QR code (a real QR code of the `chl` text), the image search that
 * BingCoverArtResolver reads (a result page whose image is drawn from the query), the speed-test
 * file, and cover images scaled to the `=s<size>` the client asks for.
 */
final class OutsideServices {

	private OutsideServices() {
	}

	/** GET /chart?cht=qr&chs=WxH&chl=TEXT&chld=LEVEL|MARGIN as a PNG. */
	static byte[] qrCode(String text, String chs, String chld) throws IOException {
		int w = 200;
		int h = 200;
		if (chs != null && chs.matches("\\d+x\\d+")) {
			w = Integer.parseInt(chs.substring(0, chs.indexOf('x')));
			h = Integer.parseInt(chs.substring(chs.indexOf('x') + 1));
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		if (chld != null && chld.length() > 0) {
			String[] parts = chld.split("\\|");
			try {
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(parts[0]));
			} catch (IllegalArgumentException e) {
				// unknown level: the default one
			}
			if (parts.length > 1 && parts[1].matches("\\d+")) {
				hints.put(EncodeHintType.MARGIN, Integer.valueOf(parts[1]));
			}
		}
		BitMatrix m;
		try {
			m = new QRCodeWriter().encode(text == null ? "" : text, BarcodeFormat.QR_CODE, w, h, hints);
		} catch (WriterException e) {
			throw new IOException(e);
		}
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
			}
		}
		return encode(img, "png");
	}

	/** GET /images/more?q=QUERY: a result page in the form BingCoverArtResolver reads. */
	static String imageSearchPage(String baseUrl, String query) throws IOException {
		String q = query == null ? "" : query;
		String img = baseUrl + "/art/" + Accounts.digest(q).substring(0, 16) + ".jpg?q=" + URLEncoder.encode(q, "UTF-8");
		return "<html><head><title>" + escape(q) + "</title></head><body>\n"
				+ "<div class=\"item\"><div class=\"fsLink\"><a href=\"" + img.replace("\"", "%22") + "\">" + escape(q) + "</a></div></div>\n"
				+ "</body></html>\n";
	}

	/** GET /art/...jpg?q=QUERY: a 300x300 picture whose colours and bands come from the query. */
	static byte[] artFor(String query) throws IOException {
		String d = Accounts.digest(query == null ? "" : query);
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Integer.parseInt(d.substring(0, 6), 16)));
		g.fillRect(0, 0, 300, 300);
		for (int i = 0; i < 5; i++) {
			g.setColor(new Color(Integer.parseInt(d.substring(6 + i * 6, 12 + i * 6), 16)));
			int v = Character.digit(d.charAt(35 + i), 16);
			g.fillRect(i * 60, v * 10, 60, 300 - v * 10);
		}
		g.dispose();
		return encode(img, "jpg");
	}

	/** GET /speed_test_dummy.txt: 256 KiB of text. */
	static byte[] speedTestFile() {
		byte[] b = new byte[256 * 1024];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (i % 64 == 63 ? '\n' : 'a' + i % 26);
		}
		return b;
	}

	/** A cover image scaled to fit size x size; bytes that are no image pass unchanged. */
	static byte[] scaled(byte[] image, int size) throws IOException {
		BufferedImage src = size <= 0 ? null : ImageIO.read(new ByteArrayInputStream(image));
		if (src == null) {
			return image;
		}
		double f = Math.min(1.0, (double) size / Math.max(src.getWidth(), src.getHeight()));
		int w = Math.max(1, (int) Math.round(src.getWidth() * f));
		int h = Math.max(1, (int) Math.round(src.getHeight() * f));
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		return encode(dst, "jpg");
	}

	private static byte[] encode(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format, out);
		return out.toByteArray();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
