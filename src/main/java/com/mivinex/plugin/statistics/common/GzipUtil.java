/*
 * Gzips a string's bytes and returns them as an ISO-8859-1 string.
 */
package com.mivinex.plugin.statistics.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class GzipUtil {
	/**
	 * 将原始数据进行压缩
	 * @param unzipData 原始未压缩过的数据
	 */
	public static String compressGzip(String unzipData) throws IOException{
		// Null or empty input comes back unchanged and uncompressed.
		if (unzipData==null || unzipData.length() == 0) return unzipData;


		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(unzipData.getBytes());
		gzip.close();

		// ISO-8859-1 maps each byte to one char, so no byte is lost.
		return out.toString("ISO-8859-1");
	}
}
