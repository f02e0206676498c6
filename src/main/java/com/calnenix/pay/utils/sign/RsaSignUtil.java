package com.calnenix.pay.utils.sign;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 与充值前置（TradeInfo.beijingFrontUrl）通讯的RSA签名（SHA1withRSA，Base64）：
 * 请求的txninfo用客户端私钥签名，返回的txninfo用前置的公钥验签。
 * 这两把密钥是本工程生成的一对测试密钥（原密钥不在工程中）。
 */
public class RsaSignUtil {
	private static final String ALGORITHM = "SHA1withRSA";
	/** 客户端私钥（PKCS#8） */
	private static final String CLIENT_PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAOhTWXxpWVxsLyj5PlbpZWpq9oR6DKK8hGg7v8cbJr5WQxZ1hEmqLTJEVRaKmfd9Mm/CVaHw5jVYu4f0NLdnx45wt9TSEt8A8MC0shy+lp971P+QxHuuYsybae+37fk8APsWe2PRamRpz2Prc2kSU4+J8xq9xlxr8qo5jOBJhIgJAgMBAAECgYBr6XMyV5i7VkDdjlAHfKevs3lH9Yzy9g+mfsJIkHMBi/3ja7iDovkVVSoUq1Jy44NO5/xwmP3FH68TqjnmSt0kiNdCzmVPwrGmNVC4fyYHhrIdZ4wOIQInA9DyYaTRxZFrRyYHxQ5ny81EpHmAwmK2op2zGCS0xyxo2UWvLv8RkQJBAPl5WzmrjnFHXv34b6q2jOJS6bqu1ryFN3grhQvcFiAxW5kkKtBIwBzbclCSVsfpJXQoWkxNXyviJ90PcPvfHW0CQQDuZyfdPpXMXAeuAUlOUX9FsQtV25psd+aLPz06wXhRoa6bAfDDp6spQvUqGo7qRZrb0jA30TumvLB/6D4gQb+NAkEAqzXHDrgXRNTXc3L5p+4ql/SRJaZyBuViIR207GO555QYKexxWYpkFingtT0JQ59VLfe3qN/8rdBCzWqYfrMrrQJBAI/e1OHhqQkA6OmLgS+wYvwt0cdolZKr8QdLjKnuo6uvxO1qiF+qydJGxCk6idC7XK8X811b+YGwEVu/Te6tfukCQEUHVjT52Et+24xG3tq6tkmUzlSQyLDGqqx2nOjIRJyqKE9Ik3fg327T+S9iPorqw7oBqhtyLUmmivjVKHe9HbE=";
	/** 前置公钥（X.509） */
	private static final String FRONT_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDl6PxLAMjwBcSVo3LYUn6B7qLLHO+POtLNIu5jy/aGiPkBRUG8hifV3FyRn8IIYQoLejvp5AgfKeTS9AlIRF/+KNyGSwCDuAKz31V8WnaTfhXdm7RwZ6Hm5mmL0ioygJWAAfR9/dtqiTyWnFffTe7JJ46aW4+xv0hy1DHGGdsx1wIDAQAB";

	/** 用客户端私钥签名，失败时返回null */
	public static String signString(String content) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(CLIENT_PRIVATE_KEY, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("RsaSignUtil", "sign", e);
			return null;
		}
	}

	/** 用前置公钥验签；签名或内容为空、格式不对时为false */
	public static boolean verifySignature(String sign, String content) {
		if (sign == null || content == null) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(FRONT_PUBLIC_KEY, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e("RsaSignUtil", "verify", e);
			return false;
		}
	}

	/** 同verifySignature */
	public static boolean verify(String sign, String content) {
		return verifySignature(sign, content);
	}
}
