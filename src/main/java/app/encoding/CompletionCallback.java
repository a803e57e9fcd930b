package app.encoding;

import d4.h_2;

import f7.e0_2;

import p6.j_2;

public final class CompletionCallback implements h_2 {

	public final j_2 callback;
	public final e0_2 request;

	@Override // d4.h_2
	public final void a(Exception exc) {
		j_2 callback = this.callback;
		e0_2 request = this.request;
		if (exc != null) {
			callback.a(exc);
		} else {
			callback.b(request);
		}
	}

	public CompletionCallback(j_2 callback, e0_2 request) {
		this.callback = callback;
		this.request = request;
	}
}
