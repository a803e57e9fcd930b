/*
 * Serialises a crash report to JSON through ReportJsonTransform and returns its UTF-8 bytes as the
 * transport payload. The shared INSTANCE holds no state.
 */
package app.encoding;

import com.google.android.datatransport.Transformer;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.nio.charset.Charset;

public final class BytesEncoder implements Transformer<CrashlyticsReport, byte[]> {

	public static final BytesEncoder INSTANCE = new BytesEncoder();

	@Override // com.google.android.datatransport.Transformer
	public final byte[] apply(CrashlyticsReport input) {
		return ReportJsonTransform.INSTANCE.reportToJson(input).getBytes(Charset.forName("UTF-8"));
	}
}
