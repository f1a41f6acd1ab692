package com.lanlaria.zingclubfreeapp.userhomepage.addtowallet;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/*
 * encrypts the payment params with the public key that the server sends
 * (Base64 of an X.509 key); the result is Base64 too
 * */
public class RSAUtility {

	public static String encrypt(String plainText, String key) {

		try {

			String keyText = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(keyText, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);

		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}
}
