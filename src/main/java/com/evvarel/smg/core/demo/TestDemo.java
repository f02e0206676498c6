/*
 * Round-trips a TestUser with id 10093 and a name through HessianCodec, printing the encoded byte
 * length and the decoded name.
 */
package com.evvarel.smg.core.demo;

import com.evvarel.smg.core.coder.HessianCodec;
import com.evvarel.smg.core.exception.CodecException;

public class TestDemo {

	public static void main(String[] args) throws CodecException {
		TestUser tu = new TestUser();
		tu.setId(10093);
		tu.setName("基金公司的测试");
		
		HessianCodec jc = new HessianCodec();
		byte[] b = jc.encode(tu);
		System.out.println(b.length);
		Object obj = jc.decode(b);
		TestUser u = (TestUser)obj;
		System.out.println(u.getName());
	}

}
