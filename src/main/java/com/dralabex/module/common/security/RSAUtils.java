/*
 * Static RSA helpers that build PublicKey and PrivateKey objects from decimal modulus and exponent
 * strings, from X.509 or PKCS#8 bytes, or from text, and encrypt or decrypt a single block with
 * them. parsePrivateKey and parsePublicKey pass text through Base64Utils.decode and then into the
 * byte-array builders, turning checked key errors into a plain Exception with a message.
 * readKeyFromAssets strips the header, footer and blank lines from a PEM-style asset file. All
 * four builders and the two-argument cipher methods read the static algorithm field, so changing
 * it affects each of them.
 */
package com.dralabex.module.common.security;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RSAUtils {

	/**
	 * Passed to KeyFactory.getInstance by all four builders and to Cipher.getInstance by
	 * encryptByPublicKey and decryptByPrivateKey.
	 */
	public static String algorithm = "RSA";
	public static String transformation = "RSA/ECB/PKCS1Padding";

	public static byte[] decryptByPrivateKey(byte[] encrypted, PrivateKey key) {
		return decryptByPrivateKeyWith(encrypted, key,
				RSAUtils.algorithm);

	}

	/**
	 * The algorithm argument goes straight to Cipher.getInstance, so a full transformation string
	 * such as the transformation field may be passed. Any failure, including a wrong key or bad
	 * padding, returns null without logging; the single doFinal means the input must be exactly
	 * one RSA block.
	 */
	public static byte[] decryptByPrivateKeyWith(byte[] encrypted,
			PrivateKey key, String algorithm) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] result = cipher.doFinal(encrypted);
			return result;
		} catch (Exception e) {
		}
		return null;
	}

	public static byte[] encryptByPublicKey(byte[] data, PublicKey key) {
		return encryptByPublicKeyWith(data, key,
				RSAUtils.algorithm);
	}

	/**
	 * Encrypts with one doFinal, so data longer than a single RSA block allows fails; the
	 * exception is printed and null is returned.
	 */
	public static byte[] encryptByPublicKeyWith(byte[] data, PublicKey key,
			String algorithm) {
		try {
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] result = cipher.doFinal(data);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Both strings are parsed as base-10 integers, and other text throws NumberFormatException;
	 * the second number is handed to RSAPrivateKeySpec as its private exponent.
	 */
	public static PrivateKey buildPrivateKeyFromParams(String modulus,
			String publicExponent) throws NoSuchAlgorithmException,
			InvalidKeySpecException {

		BigInteger b1 = new BigInteger(modulus);

		BigInteger b2 = new BigInteger(publicExponent);

		RSAPrivateKeySpec privateSpec = new RSAPrivateKeySpec(b1, b2);

		KeyFactory kf = KeyFactory.getInstance(RSAUtils.algorithm
				);

		return (PrivateKey) kf.generatePrivate(privateSpec);
	}

	/**
	 * Expects the DER bytes of a PKCS#8 PrivateKeyInfo structure.
	 */
	public static PrivateKey buildPrivateKeyFromPkcs8(byte[] keyBytes)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		PKCS8EncodedKeySpec engKeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory kf = KeyFactory.getInstance(RSAUtils.algorithm
				);
		PrivateKey priKey = kf.generatePrivate(engKeySpec);
		return priKey;
	}

	/**
	 * Parses decimal modulus and exponent into an RSAPublicKeySpec; non-decimal text throws
	 * NumberFormatException.
	 */
	public static PublicKey buildPublicKeyFromParams(String modulus,
			String publicExponent) throws NoSuchAlgorithmException,
			InvalidKeySpecException {

		BigInteger b1 = new BigInteger(modulus);

		BigInteger b2 = new BigInteger(publicExponent);

		RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(b1, b2);

		KeyFactory kf = KeyFactory.getInstance(RSAUtils.algorithm
				);

		return (PublicKey) kf.generatePublic(publicKeySpec);
	}

	/**
	 * Expects the DER bytes of an X.509 SubjectPublicKeyInfo structure.
	 */
	public static PublicKey buildPublicKeyFromX509(byte[] keyBytes)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(RSAUtils.algorithm
				);
		PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
		return publicKey;
	}

	/**
	 * 解析得到私钥
	 * 
	 * @param prikeyvalue
	 * @return
	 * @throws Exception
	 */
	public static PrivateKey parsePrivateKey(String prikeyvalue)
			throws Exception {
		// A NullPointerException from decoding or building is reported as empty key data; other
		// runtime exceptions pass through unwrapped.
		PrivateKey key = null;
		try {
			key = RSAUtils.buildPrivateKeyFromPkcs8(Base64Utils
					.decode(prikeyvalue));
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("无此算法", e);
		} catch (InvalidKeySpecException e) {
			throw new Exception("私钥非法", e);
		} catch (NullPointerException e) {
			throw new Exception("私钥数据为空", e);
		}
		return key;
	}

	/**
	 * 解析得到公钥
	 * 
	 * @param pubkeyvalue
	 * @return
	 * @throws Exception
	 */
	public static PublicKey parsePublicKey(String pubkeyvalue) throws Exception {
		PublicKey key = null;
		try {
			key = buildPublicKeyFromX509(Base64Utils
					.decode(pubkeyvalue));
		} catch (NoSuchAlgorithmException e) {
			throw new Exception("无此算法", e);
		} catch (InvalidKeySpecException e) {
			throw new Exception("公钥非法", e);
		} catch (NullPointerException e) {
			throw new Exception("公钥数据为空", e);
		}
		return key;
	}

	/**
	 * Keeps only non-blank lines that do not start with '-', joined by newlines with no trailing
	 * one. Example: lines "-----BEGIN…", "AAA", "BBB", "-----END…" give "AAA\nBBB".
	 */
	public static String readKeyFromAssets(Context context, String keyFile) throws IOException {
		InputStream inputStream = context.getAssets().open(keyFile);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		StringBuilder sb = new StringBuilder();
		while ((line = bufferedReader.readLine()) != null) {
			// skip blank lines and PEM header/footer lines
			if (line.isEmpty() || line.charAt(0) == '-') {
				continue;
			} else {
				sb.append(line);
				sb.append('\n');
			}

		}
		// Each kept line adds a newline, so when anything was kept the last character is one;
		// deleting it leaves newlines only between lines.
		int index = sb.lastIndexOf("\n");

		if (index == sb.length() - 1) {
			sb.deleteCharAt(index);
		}
		return sb.toString();
	}

}
