/*
 * Turns reply bytes into the result object passed to done. An exception here makes HttpClient
 * reject the request.
 */
package com.lanrovio.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 把回复内容解码成回调收到的对象；解码失败时抛出异常，请求按失败处理。
 */
public interface IContentDecoder<T> {

	T decode(byte[] content, Charset charset) throws Exception;

	/**
	 * 回复内容 → JSONObject
	 */
	public static class JSONDecoder implements IContentDecoder<JSONObject> {
		@Override
		public JSONObject decode(byte[] content, Charset charset) throws Exception {
			// Throws JSONException when the text is not a JSON object, such as a top-level array.
			return new JSONObject(new String(content, charset));
		}
	}

	/**
	 * 回复内容 → Bitmap
	 */
	public static class BitmapDecoder implements IContentDecoder<Bitmap> {
		@Override
		public Bitmap decode(byte[] content, Charset charset) throws Exception {
			Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
			// BitmapFactory returns null for bytes it cannot decode; throwing turns that into a
			// failed request instead of a null result.
			if (bitmap == null) {
				throw new IOException("not an image");
			}
			return bitmap;
		}
	}

	/**
	 * 回复内容原样返回（byte[]）
	 */
	public static class BinaryDecoder implements IContentDecoder<byte[]> {
		@Override
		public byte[] decode(byte[] content, Charset charset) {
			return content;
		}
	}

}
