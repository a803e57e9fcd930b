package app.encoding;

import d4.e_2;

import h7.a0_2;

import java.nio.charset.Charset;

import app.encoding.c_2;

public final class BytesEncoder implements e_2 {

	public static final BytesEncoder INSTANCE = new BytesEncoder();

	@Override // d4.e_2
	public final Object a(Object obj) {
		a0_2 input = (a0_2) obj;
		return c_2.a.f(input).getBytes(Charset.forName("UTF-8"));
	}
}
