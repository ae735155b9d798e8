/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, using a key and IV fixed as
 * constants and wrapping the ciphertext in Base64. The shared instance from getInstance builds the
 * key spec and IV once. Each operation then creates its own Cipher, so calls share no cipher
 * state.
 */
package com.dralabex.supermap.framework;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

  private static final String AES_KEY = "YOUR_AES_KEY_16B";
  private static final String AES_IV = "supermap0request";
  private static AES instance;
  private final String CIPHER_MODE_PADDING = "AES/CBC/PKCS5Padding";
  private SecretKeySpec skForAES = null;
  private IvParameterSpec IV;

  /**
   * Double-checked locking creates the instance once, on first use.
   */
  public static AES getInstance(){
    if(instance == null){
      synchronized (AES.class){
        if(instance == null){
          instance = new AES();
        }
      }
    }
    return instance;
  }

  public AES(){
    byte[] keyBytes = null;
    try {
      keyBytes = AES_KEY.getBytes("ASCII");
      skForAES = new SecretKeySpec(keyBytes, "AES");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // CBC needs a 16-byte IV. Otherwise cipher init fails and the private helpers return null.
    IV = new IvParameterSpec(AES_IV.getBytes());
  }

  public String decrypt(String content){
    byte[] binaryContent = Base64.decode(content.getBytes(), Base64.DEFAULT);
    byte[] decrypted = decrypt(CIPHER_MODE_PADDING, skForAES, IV, binaryContent);
    // A failed decryption, such as a wrong key or bad padding, surfaces here as a
    // NullPointerException.
    Objects.requireNonNull(decrypted);
    return new String(decrypted);
  }

  /**
   * Output uses Base64.DEFAULT, which wraps lines and ends with a newline; decrypt accepts that
   * form.
   */
  public String encrypt(byte[] content){
    return Base64.encodeToString(encrypt(CIPHER_MODE_PADDING, skForAES, IV, content),
      Base64.DEFAULT);
  }

  private byte[] decrypt(String transformation, SecretKey sk, IvParameterSpec IV, byte[] data) {
    try{
      Cipher cipher = Cipher.getInstance(transformation);
      cipher.init(Cipher.DECRYPT_MODE, sk, IV);
      return cipher.doFinal(data);
    } catch (Exception e){
      return null;
    }
  }

  private byte[] encrypt(String transformation, SecretKey sk, IvParameterSpec IV, byte[] data){
    try{
      Cipher cipher = Cipher.getInstance(transformation);
      cipher.init(Cipher.ENCRYPT_MODE, sk, IV);
      return cipher.doFinal(data);
    } catch (Exception e){
      return null;
    }
  }

}
