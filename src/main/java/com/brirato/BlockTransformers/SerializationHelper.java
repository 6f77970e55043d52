/*
 * Turns objects into bytes with Java serialization and into Base64 text, and back, so game state
 * can be stored as a string setting. Serialize and deserialize errors are logged and give null
 * instead of an exception.
 */
package com.brirato.BlockTransformers;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SerializationHelper {

	// Java 標準の直列化処理を使用してオブジェクトをシリアル化し、結果を byte
	// 配列に格納してから返します
	public static byte[] serializeObject(Object o) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutput out = new ObjectOutputStream(bos);
			out.writeObject(o);
			// Closing flushes the object stream, so the buffer is complete before toByteArray.
			out.close();

			// オブジェクトをシリアライズした配列の取得
			return bos.toByteArray();
		} catch (IOException ioe) {
			Log.e("serializeObject", "error", ioe);

			return null;
		}
	}

	// 上の serializeObject(Object) メソッドと逆の処理を実行し、配列からオブジェクトを取り出して返します
	public static Object deserializeObject(byte[] b) {
		try {
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(b));
			// Object streams need the classes to be Serializable and present at read time; a
			// missing class is logged and gives null.
			Object object = in.readObject();
			in.close();

			return object;
		} catch (ClassNotFoundException cnfe) {
			Log.e("deserializeObject", "class not found error", cnfe);

			return null;
		} catch (IOException ioe) {
			Log.e("deserializeObject", "io error", ioe);

			return null;
		}
	}

	public static String serializeObjectToString(Object o) {
		// Base64.DEFAULT wraps lines, and the decoder uses the same flag so the text reads back
		// the same.
		return Base64.encodeToString(serializeObject(o), Base64.DEFAULT);
	}

	public static Object deserializeObjectFromString(String s) {
		return deserializeObject(Base64.decode(s, Base64.DEFAULT));
	}
}
