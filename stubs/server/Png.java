// Stand-in for the content server's image files: draws a small PNG for each image URL it hands out.
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * RGBA pictures: a gradient of the given colour with diagonal stripes, or (badge) a round spot on a
 * transparent ground, for the tiles' effect layers.
 */
public final class Png {

	private Png() {
	}

	public static byte[] draw(int width, int height, int rgb, boolean badge) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		int r0 = (rgb >> 16) & 0xff, g0 = (rgb >> 8) & 0xff, b0 = rgb & 0xff;
		float cx = width / 2f, cy = height / 2f, radius = Math.min(width, height) / 2f;
		byte[] row = new byte[1 + width * 4];
		for (int y = 0; y < height; y++) {
			row[0] = 0;
			for (int x = 0; x < width; x++) {
				int r, g, b, a;
				if (badge) {
					float dx = x - cx, dy = y - cy;
					boolean inside = dx * dx + dy * dy <= radius * radius;
					r = r0; g = g0; b = b0;
					a = inside ? 200 : 0;
				} else {
					float shade = 1f - 0.5f * y / Math.max(1, height - 1);
					boolean stripe = ((x + y) / Math.max(4, width / 12)) % 2 == 0;
					float k = stripe ? shade : shade * 0.85f;
					r = (int) (r0 * k); g = (int) (g0 * k); b = (int) (b0 * k);
					a = 255;
				}
				int i = 1 + x * 4;
				row[i] = (byte) r;
				row[i + 1] = (byte) g;
				row[i + 2] = (byte) b;
				row[i + 3] = (byte) a;
			}
			z.write(row);
		}
		z.close();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(out);
		data.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.writeByte(8);
		h.writeByte(6);
		h.writeByte(0);
		h.writeByte(0);
		h.writeByte(0);
		chunk(data, "IHDR", header.toByteArray());
		chunk(data, "IDAT", raw.toByteArray());
		chunk(data, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
		byte[] name = type.getBytes("US-ASCII");
		out.writeInt(body.length);
		out.write(name);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(body);
		out.writeInt((int) crc.getValue());
	}
}
