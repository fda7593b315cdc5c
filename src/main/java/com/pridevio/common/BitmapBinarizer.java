/*
 * Converts Android bitmaps to grayscale or to black-and-white images, and shrinks or rescales
 * them. toGrayscale, binarize and thresholdBitmap each call setSourceBitmap first, which loads the
 * bitmap's pixels into shared static fields. A threshold search and an apply step then read and
 * overwrite that same pixel array before copying it into a new RGB_565 bitmap. Because this state
 * is static, calls have to run one at a time, and each result reflects only the latest bitmap
 * loaded. The compression and scaling helpers do not touch that state; instead they recycle the
 * bitmap passed in (scaleBitmap does so only when it got back a different object).
 */
package com.pridevio.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapBinarizer {
	/**
	 * Shared working state filled by setSourceBitmap: pixels holds width * height packed ARGB ints
	 * in row-major order, so pixel (x, y) sits at x + y * width.
	 */
	private static Bitmap sourceBitmap;
	private static int width;
	private static int height;
	private static int pixels[];
	/**
	 * Luminance, on a scale of about 0 to 255, of the threshold found by the last binarize call;
	 * it stays 0 until binarize runs.
	 */
	private static int threshold = 0;

	/**
	 * 设置图片
	 */
	private static void setSourceBitmap(Bitmap bm) {
		sourceBitmap = bm;
		width = sourceBitmap.getWidth();
		height = sourceBitmap.getHeight();
		pixels = new int[width * height];
		// getPixels copies into the array, so later in-place edits to pixels leave the source
		// bitmap unchanged.
		sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	}

	/**
	 * 图片(bm)灰度化
	 * 
	 * @param bm
	 *            原图
	 * @return 灰度图
	 */
	public static Bitmap toGrayscale(Bitmap bm) {
		setSourceBitmap(bm);
		return buildGrayscaleBitmap();
	}

	/**
	 * 先按尺寸采样缩小图片，再进行质量压缩
	 * 
	 * @param bitmap
	 *            原图(会被回收)
	 * @return 新的bitmap
	 */
	private static Bitmap compressAndDownscale(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The size test uses whole kilobytes: 1,100,000 bytes gives 1074 KB, which is above 1024,
		// so the image is re-encoded at quality 60.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if ((baos.toByteArray().length / 1024) > 1024) {// 压缩后大于1M:重置
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);// 质量60
		}
		// The source is recycled here, so callers must not use the bitmap they passed in after
		// this call.
		bitmap.recycle();

		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设为true
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(isBm, null, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 1920f;// 这里设置高度为1920f
		float ww = 1080f;// 这里设置宽度为1080f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Example: a 4000x3000 image gives be = (int)(4000 / 1080) = 3, and a 3000x4000 one gives
		// (int)(4000 / 1920) = 2. A square image matches neither branch and keeps be = 1.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		// BitmapFactory treats inSampleSize as a divisor on each side and may round it down to a
		// power of two, so be = 3 can decode at half size.
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		// 压缩好比例大小后再进行质量压缩
		return compressToTargetSize(bitmap);
	}

	/**
	 * 质量压缩图片直到不大于100kb
	 * 
	 * @param bitmap
	 *            原图(会被回收)
	 * @return 新的bitmap
	 */
	private static Bitmap compressToTargetSize(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		// Quality starts at 100 and drops only after each compress, so the tries use 100, 95, 90
		// and so on; the first try repeats the initial quality-100 encoding.
		int options = 100;
		// Integer division means the loop stops once the data is under 101 * 1024 = 103424 bytes.
		// If quality 0 still leaves it larger, the next pass hands -5 to Bitmap.compress, which
		// throws IllegalArgumentException.
		while ((baos.toByteArray().length / 1024) > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 5;// 每次都减少5
		}
		// Recycles the input; the returned bitmap is a fresh decode of the JPEG bytes.
		bitmap.recycle();
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * 高质量缩放图片
	 * 
	 * @param bitmap
	 *            原图(会被回收)
	 * @param dstWidth
	 *            目标宽度
	 * @param dstHeight
	 *            目标高度
	 * @return 缩放后的图片
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 计算缩放比例
		float sx = (float) dstWidth / width;
		// Each axis scales on its own, so the aspect ratio changes when the two ratios differ:
		// scaling 200x100 to 100x100 gives sx = 0.5 and sy = 1.0.
		float sy = (float) dstHeight / height;
		// 使用矩阵缩放
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		// The filter flag true gives bilinear smoothing while scaling.
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
		Log.d("BitmapBinarizer", "--------------newbm:" + newbm.getWidth() + "  "
				+ newbm.getHeight());
		// createBitmap can hand back the source itself, for example with an identity scale, so
		// recycling is skipped in that case to keep the returned bitmap usable.
		if (newbm != bitmap)
			bitmap.recycle();
		return newbm;
	}

	public static int getThreshold() {
		return threshold;
	}

	/**
	 * 使用迭代法求阈值后二值化图片
	 */
	public static Bitmap binarize(Bitmap bm) {
		setSourceBitmap(bm);
		// mm[0] receives the smallest and mm[1] the largest packed ARGB value, not a gray level.
		int[] mm = new int[2];
		computeMinMax(mm);
		// The search and applyThreshold both compare whole ARGB ints as signed values. Opaque
		// pixels have a top byte of 0xFF and so are all negative, and their order is set by the
		// red bits, then green, then blue.
		int thre = findIterativeThreshold(mm[0], mm[1]);
		// Only the stored value is converted to a gray level, so getThreshold reports roughly 0 to
		// 255 while applyThreshold works on the packed colour.
		threshold = luminance(thre);
		return applyThreshold(thre);
	}

	private static int luminance(int color) {
		int a = 0xff000000 & color;
		int r = (0xff0000 & color) >> 16;
		int g = (0xff00 & color) >> 8;
		int b = 0xff & color;

		// The weights 0.30, 0.59 and 0.11 sum to one, giving about 0 to 255; pure green 0xFF00FF00
		// gives (int)(0.59 * 255) = 150. Alpha does not affect the result.
		return (int) (0.30 * r + 0.59 * g + 0.11 * b);
	}

	/**
	 * threshold is a gray level on the 0 to 255 scale, such as the value getThreshold returns.
	 */
	public static Bitmap thresholdBitmap(Bitmap bm, int threshold) {

		setSourceBitmap(bm);
		return applyGrayThreshold(threshold);
	}

	/**
	 * 得到灰度化后的图片
	 * 
	 * @return 灰度图
	 */
	private static Bitmap buildGrayscaleBitmap() {

		int alpha, red, green, blue;

		// Writes gray values back into the shared pixels array, so after this loop pixels holds
		// the grayscale image instead of the source colours.
		for (int y = 0; y < height; y++) {

			for (int x = 0; x < width; x++) {

				int pixColor = pixels[x + y * width];

				// alpha固定为不透明
				alpha = 0xFF000000;
				// 得到图片RGB值
				red = (0x00FF0000 & pixColor) >> 16;
				green = (0x0000FF00 & pixColor) >> 8;
				blue = 0x000000FF & pixColor;

				// 根据人眼对RGB的敏感程度，得到灰度化的近似值
				red = (int) (red * 0.3 + green * 0.59 + blue * 0.11);

				// RGB色所有的灰度值是一样的
				green = red;
				blue = red;

				// 更新调整RGB过的新颜色值
				pixels[x + y * width] = alpha | (red << 16) | (green << 8)
						| blue;
			}
		}

		// RGB_565 keeps 5, 6 and 5 bits per channel, so the stored gray is quantized and alpha is
		// dropped.
		Bitmap grayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		grayBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return grayBitmap;
	}

	/**
	 * 将彩色像素转换为灰度像素
	 * 
	 * @param pixColor
	 *            彩色像素值
	 * @return 不透明的灰度像素值
	 */
	private static int toGrayColor(int pixColor) {

		int red, green, blue;

		red = (0x00FF0000 & pixColor) >> 16;
		green = (0x0000FF00 & pixColor) >> 8;
		blue = 0x000000FF & pixColor;

		red = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
		green = red;
		blue = red;

		// Uses the same weights as buildGrayscaleBitmap, with alpha forced to opaque.
		return (0xFF000000 | (red << 16) | (green << 8) | blue);
	}

	/**
	 * 
	 * Iterative threhold.
	 * 
	 * @param min
	 *            the min
	 * @param max
	 *            the max
	 * @return the int
	 */
	private static int findIterativeThreshold(int min, int max) {
		// Starts at the midpoint of min and max. It then repeatedly sets the threshold to the mean
		// of the average value below it and the average value above it, until the threshold stops
		// changing.
		int thre = (max + min) / 2;
		while (true) {
			double s1 = 0, s2 = 0;
			double count1 = 0, count2 = 0;
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					int index = j + i * width;
					// Pixels equal to thre join neither group.
					if (pixels[index] < thre) {
						s1 += pixels[index];
						count1++;
					}
					if (pixels[index] > thre) {
						s2 += pixels[index];
						count2++;
					}
				}
			}
			// When every pixel lies on one side, as in a single-colour image, there is nothing to
			// average and the current threshold is returned.
			if (count1 == 0 || count2 == 0)
				break;
			s1 = s1 / count1;
			s2 = s2 / count2;
			// The cast applies to the sum before halving, so the new threshold is an integer and
			// repeats exactly once the means settle.
			int next_thre = (int) (s1 + s2) / 2;
			if (thre == next_thre)
				break;
			thre = next_thre;
		}
		return thre;
	}

	/**
	 * Find Otsu threhold，OTSU给出的阈值是使得前景和背景
	 * 两部分的比例和方差的乘积最大的那一个阈值，是一种全局化的
	 * 算法。
	 * (Ostu，maximum between-class variance)
	 * 
	 * @param min
	 *            the min
	 * @param max
	 *            the max
	 * @return the int
	 */
	private static int findOtsuThreshold(int min, int max) {

		int thre = 0;
		double tmp_v = 0d;
		double variance_max = 0d;
		// Tries every value from min to max and keeps the one with the largest between-class
		// variance; on a tie the earliest value wins.
		for (int t = min; t <= max; t++) {
			// 前景
			double T1 = 0d;
			double w1 = 0;
			double m1;
			// 背景
			double T2 = 0d;
			double w2 = 0;
			double m2;

			// The scans stop one short of the last row and last column, so those pixels are not
			// counted.
			for (int i = 0; i < height - 1; i++) {
				for (int j = 0; j < width - 1; j++) {
					int index = j + i * width;
					if (pixels[index] < t) {
						T1 += pixels[index];
						w1++;
					}
					if (pixels[index] > t) {
						T2 += pixels[index];
						w2++;
					}
				}
			}

			// If a side is empty its mean is NaN (0 / 0), which makes the variance NaN, and the
			// comparison below is then false, so such a t is never picked. If no t beats zero the
			// method returns 0.
			m1 = T1 / w1;
			m2 = T2 / w2;
			double M = (T1 + T2) / (w1 + w2);
			tmp_v = (w1 / (w1 + w2)) * (m1 - M) * (m1 - M)
					+ (w2 / (w1 + w2)) * (m2 - M) * (m2 - M);
			if (tmp_v > variance_max) {
				variance_max = tmp_v;
				thre = t;
			}
		}
		return thre;
	}

	/**
	 * 自适应二值化的最大熵法.
	 * 
	 * @param min
	 *            the min
	 * @param max
	 *            the max
	 * @return the int
	 */
	private static int findMaxEntropyThreshold(int min, int max) {
		int thre = min;
		double variance_max = 0d;

		double w;
		// Hb 在各阈值之间持续累加，不清零
		double Hb = 0.0f, Hw;
		double pt, pij;
		// 概率分布
		int H[] = new int[max - min + 1];

		for (int t = min; t <= max; t++) {
			for (int i = 0; i < H.length; i++)
				H[i] = 0;
			int count = 0;
			for (int i = 0; i < height - 1; i++) {

				for (int j = 0; j < width - 1; j++) {

					int index = j + i * width;
					H[pixels[index] - min]++;
					count++;
				}
			}
			pt = 0.0f;
			Hw = 0.0f;
			// Because H.length - ht equals t - min + 1, bins 0 to t - min form the lower class
			// counted in pt, while the rest only add to Hb.
			int ht = max - t;
			for (int i = 0; i < H.length - ht; i++) {
				if (H[i] != 0) {
					pij = H[i];
					Hb += pij * (Math.log(pij) - Math.log(count)) / count;
					pt += pij;
				}
			}
			for (int i = H.length - ht; i < max - min + 1; i++) {
				if (H[i] != 0) {
					pij = H[i];
					Hb += pij * (Math.log(pij) - Math.log(count)) / count;
				}
			}

			// pt becomes the fraction of counted pixels at or below t.
			pt = pt / count;
			w = Math.log(pt * (1 - pt)) - Hb / pt - Hw / (1 - pt);
			if (w > variance_max) {
				variance_max = w;
				thre = t;
			}
		}
		return thre;
	}

	private static Bitmap applyThreshold(int thre) {

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int index = j + i * width;
				// Pixels below thre turn black; pixels equal to or above it turn white.
				if (pixels[index] < thre)
					pixels[index] = Color.rgb(0, 0, 0);
				else
					pixels[index] = Color.rgb(255, 255, 255);
			}
		}
		Bitmap returnBip = Bitmap
				.createBitmap(width, height, Bitmap.Config.RGB_565);
		returnBip.setPixels(pixels, 0, width, 0, 0, width, height);
		return returnBip;
	}

	private static Bitmap applyGrayThreshold(int thre) {
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int index = j + i * width;
				int gray = luminance(pixels[index]);
				// Example with thre 128: a pixel of gray 150 turns white and a pixel of gray 100
				// turns black.
				if (gray < thre)
					pixels[index] = Color.rgb(0, 0, 0);
				else
					pixels[index] = Color.rgb(255, 255, 255);
			}
		}
		Bitmap returnBip = Bitmap
				.createBitmap(width, height, Bitmap.Config.RGB_565);
		returnBip.setPixels(pixels, 0, width, 0, 0, width, height);
		return returnBip;
	}

	private static void computeMinMax(int[] mm) {
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int value = pixels[j + i * width];
				max = (value > max) ? value : max;
				min = (value < min) ? value : min;
			}
		}
		mm[0] = min;
		mm[1] = max;
	}

	private static Bitmap binarizeRgb(int[] mm) {
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int index = j + i * width;
				int value = pixels[index];
				// A pixel turns black when it is below at least two of mm[0], mm[1] and mm[2], so
				// mm needs three entries.
				if (value < mm[0] && value < mm[1] || value < mm[0]
						&& value < mm[2] || value < mm[1] && value < mm[2])
					pixels[index] = Color.rgb(0, 0, 0);
				else
					pixels[index] = Color.rgb(255, 255, 255);
			}
		}
		Bitmap returnBip = Bitmap
				.createBitmap(width, height, Bitmap.Config.RGB_565);
		returnBip.setPixels(pixels, 0, width, 0, 0, width, height);
		return returnBip;
	}

	private static int medianFilterAt(Bitmap bm, int i, int j) {
		// get 9 pixels
		int np[] = new int[9];

		// i is the x coordinate, bounded by l = width - 1, and j is y, bounded by k = height - 1,
		// matching getPixel(x, y). Neighbours beyond an edge stay 0.
		int k = bm.getHeight() - 1;
		int l = bm.getWidth() - 1;

		if (i > 0 && j > 0) {
			np[0] = toGrayColor(bm.getPixel(i - 1, j - 1));
		}
		if (j > 0) {
			np[1] = toGrayColor(bm.getPixel(i, j - 1));
		}
		if (i < l && j > 0) {
			np[2] = toGrayColor(bm.getPixel(i + 1, j - 1));
		}
		if (i > 0) {
			np[3] = toGrayColor(bm.getPixel(i - 1, j));
		}
		np[4] = toGrayColor(bm.getPixel(i, j));
		if (i < l) {
			np[5] = toGrayColor(bm.getPixel(i + 1, j));
		}
		if (i > 0 && j < k) {
			np[6] = toGrayColor(bm.getPixel(i - 1, j + 1));
		}
		if (j < k) {
			np[7] = toGrayColor(bm.getPixel(i, j + 1));
		}
		if (i < l && j < k) {
			np[8] = toGrayColor(bm.getPixel(i + 1, j + 1));
		}

		// compute max & min
		int max = 0;
		int min = 255;
		for (int s = 0; s < np.length; s++) {
			if (np[s] > max)
				max = np[s];
			if (np[s] < min)
				min = np[s];
		}

		// Every entry is at least min, so count reaches 5 at s = 4 and the method returns np[4],
		// the gray colour of pixel (i, j).
		int count = 0;
		int index = 0;
		for (int s = 0; s < 9; s++) {
			if (np[s] >= min)
				count++;
			if (count == 5) {
				index = s;
				break;
			}
		}

		return np[index];
	}

}
